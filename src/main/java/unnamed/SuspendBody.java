package unnamed;

/**
 * The body of a suspendable call, entered again with its frame each time it resumes.
 */
public interface SuspendBody {
    Object invoke(Object receiver, Continuation continuation);
}
