package unnamed;

import java.util.Collection;

public final class CollectionUtils {

    // The size of a collection, or a default capacity for any other iterable.
    public static int collectionSizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
