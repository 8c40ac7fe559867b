package unnamed;

/**
 * What registering hands back: unregister() removes the registered entry.
 */
public interface Handle {
    void unregister();
}
