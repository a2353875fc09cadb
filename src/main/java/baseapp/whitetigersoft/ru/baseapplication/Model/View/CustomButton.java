/*
 * A button that loads the Medium font from the app's assets in each of its three constructors. The
 * font is applied right after the superclass sets up the view, so buttons inflated from XML and
 * buttons created in code look the same.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.View;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        setCustomFont(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context);
    }

    private void setCustomFont(Context context) {

        // If the asset cannot be read, the stack trace is printed and the button keeps its default
        // typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Medium.ttf");
            setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
