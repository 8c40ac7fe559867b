package unnamed;

/**
 * Answers the method calls that arrive on one channel.
 */
public interface MethodHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
