package unnamed;

/**
 * A continuation frame that keeps the continuation it completes.
 */
public abstract class BaseContinuation implements Continuation {

    public final Continuation completion;

    public BaseContinuation(Continuation completion) {
        this.completion = completion;
    }
}
