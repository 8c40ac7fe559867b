package unnamed;

/**
 * A suspended computation that goes on with the value it is resumed with.
 */
public interface Continuation {
    Object resumeWith(Object result);
}
