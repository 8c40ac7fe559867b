package unnamed;

public final class ResumableCall extends BaseContinuation {

    public int[] spilled;
    public int label;
    public final SuspendBody body;
    public SuspendBody parentFrame;
    public Object result;

    public ResumableCall(SuspendBody body, Continuation completion) {
        super(completion);
        this.body = body;
    }

    @Override
    public final Object resumeWith(Object it) {
        // Stored before the body is re-entered so it can read the value it resumed with.
        this.result = it;
        // Marks the frame as resumed so the body continues from its saved state.
        label |= Integer.MIN_VALUE;
        return this.body.invoke(null, this);
    }
}
