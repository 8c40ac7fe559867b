package unnamed;

/**
 * Stands in for the value of an attempt that threw.
 */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
