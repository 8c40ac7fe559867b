/*
 * Builds an insertion-ordered map; a repeated key takes the later value but keeps its first
 * position.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class MapUtils {

    public static LinkedHashMap mapOf(Pair... pairs) {
        LinkedHashMap map = new LinkedHashMap();
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
