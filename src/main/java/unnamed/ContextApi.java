package unnamed;

/**
 * Read before a context call that needs API 23; loading the class is all it does.
 */
public final class ContextApi {
    public static final int INIT = 0;
}
