package unnamed;

/**
 * The owner of the documents channel; target is the activity that opens the files.
 */
public final class DocumentOpener {
    public final Object target;

    public DocumentOpener(Object target) {
        this.target = target;
    }
}
