package unnamed;

/**
 * A channel's name and the handler that answers it.
 */
public final class HandlerEntry {
    public final String name;
    public final Object handler;

    public HandlerEntry(String name, Object handler) {
        this.name = name;
        this.handler = handler;
    }
}
