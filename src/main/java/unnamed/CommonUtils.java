/*
 * Null-tolerant equality, where two nulls are equal, and a list of an array's non-null elements in
 * their order, for example {a, null, b} gives [a, b].
 */
package unnamed;

import java.util.ArrayList;

public final class CommonUtils {

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static ArrayList filterNotNull(Object[] elements) {
        ArrayList kept = new ArrayList();
        for (Object element : elements) {
            if (element != null) kept.add(element);
        }
        return kept;
    }
}
