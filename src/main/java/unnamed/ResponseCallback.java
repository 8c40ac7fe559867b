package unnamed;

/**
 * Told whether the other side handled a key event.
 */
public interface ResponseCallback {
    void onResponse(boolean handled);
}
