/*
 * Formats a count followed by a Russian noun: the public methods pass the singular, few and many
 * forms to one shared rule that picks a form from the last one and two digits.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Utils;

/**
 * Counts followed by a noun in the matching Russian plural form, e.g. "1 заявка", "2 заявки",
 * "5 заявок".
 */
public class TextHelper {

    public static String generateRequestsString(Integer count) {
        return plural(count, "заявка", "заявки", "заявок");
    }

    public static String generateCompletedRequestsString(Integer count) {
        return plural(count, "выполненная заявка", "выполненные заявки", "выполненных заявок");
    }

    public static String generateResponsesReviews(int count) {
        return plural(count, "отклик", "отклика", "откликов");
    }

    /**
     * A null count reads as 0.
     */
    private static String plural(Integer count, String one, String few, String many) {
        int n = count == null ? 0 : count;
        // Math.abs lets a negative count pick the same form as its size, e.g. -2 takes the few
        // form.
        int mod10 = Math.abs(n) % 10;
        int mod100 = Math.abs(n) % 100;
        String noun;
        // 21 gives the singular; 11 fails the mod100 test and drops through to many.
        if (mod10 == 1 && mod100 != 11) {
            noun = one;
        } else if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) {
            noun = few;
        } else {
            noun = many;
        }
        return n + " " + noun;
    }
}
