package unnamed;

/**
 * Read before a color is built from its parts; loading the class is all it does.
 */
public final class ColorCompat {
    public static final int INIT = 0;
}
