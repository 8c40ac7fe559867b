package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableUtils {

    // Closes the closeable; when cause is given, a failure to close is added to it instead of thrown.
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) return;
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
