package unnamed;

import java.io.Closeable;

public final class CloseableUtils {

    // Closes the closeable after cause was thrown; a failure to close is added to cause, not thrown.
    public static void closeFinally(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
