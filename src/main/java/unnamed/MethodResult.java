package unnamed;

/**
 * The answer to one method call, handed in by the channel's caller.
 */
public interface MethodResult {
    void success(Object result);

    void notImplemented();
}
