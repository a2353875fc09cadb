/*
 * Converts dp to whole pixels by screen density: 3 dp at density 1.5 is 4.5, which rounds to 5.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Utils;

import android.content.Context;

public class UnitConverter {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
