/*
 * String helpers for null-or-empty checks, phone-number digit stripping and a three-way null-aware
 * equality code.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Utils;

public class StringHelper {

    /**
     * Return codes of isEquals, meant to be compared with its result.
     */
    public static int IS_NULL = 1;
    public static int IS_EQUALS = 0;
    public static int NOT_EQUALS = 2;

    public static boolean isEmpty(String text) {
        // A string of only spaces is not empty here.
        return text == null || text.equals("");
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String normalizePhoneNumber(String phone) {
        // Keeps only ASCII digits: "+7 (900) 12-3" becomes "790012 3" without the space,
        // "7900123"; a null phone throws.
        return phone.replaceAll("[^0-9]", "");
    }

    /**
     * 0 - НЕ нулл и равны
     * 1 - нулл
     * 2 - НЕ нулл и НЕ равны
     */
    public static int isEquals(String firstStr, String secondStr) {
        // Both null also gives IS_NULL, so two null strings are never reported as equal.
        if (firstStr == null || secondStr == null) {
            return IS_NULL;
        } else {
            if (firstStr.equals(secondStr)) {
                return IS_EQUALS;
            } else {
                return NOT_EQUALS;
            }
        }
    }
}
