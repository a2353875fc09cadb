/*
 * Treats a null list and a list with no elements alike as empty.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Helper;

import java.util.List;

public class ListHelper {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
