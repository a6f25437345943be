/*
 * Null-tolerant emptiness checks for collections, and a list accessor that substitutes an empty
 * list for null.
 */
package dravivik.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionUtil {

    public static boolean isExist(Collection list){
        return !isNullOrEmpty(list);
    }

    /**
     * Collectionがnull or 要素なしかチェックする
     *
     * @param list collection
     * @return boolean
     */
    public static boolean isNullOrEmpty(Collection list) {
        return list == null || list.isEmpty();
    }

    public static <T> List<T> getSafeList(List<T> list) {
        // The empty list is immutable, so callers must not add to the result when the input was
        // null.
        return list == null ? Collections.<T>emptyList() : list;
    }
}
