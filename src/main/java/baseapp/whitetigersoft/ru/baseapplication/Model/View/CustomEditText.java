/*
 * A text input that picks its font when it is constructed. The two-argument constructor, used when
 * inflating from XML, reads the fontType styleable attribute and loads the Light, Regular or
 * Medium asset to match. The other two constructors always load Regular. Each construction loads
 * its font from the assets folder again, and the private setFace only forwards to setTypeface.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import baseapp.whitetigersoft.ru.baseapplication.R;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Regular.ttf");
        this.setTypeface(typeface);

    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the attributes set on this view's XML tag and in the theme are read, since both the
        // default style attribute and the default style resource are passed as 0.
        TypedArray arr =
                context.getTheme().obtainStyledAttributes(
                        attrs,
                        R.styleable.CustomEditText,
                        0, 0);
        try {
            // If fontType is absent it reads as 0, so an unstyled view gets Light. For example,
            // fontType=2 selects Medium.ttf, and any value outside 0 to 2 matches no case and
            // leaves the inherited typeface.
            int fontId = arr.getInteger(R.styleable.CustomEditText_fontType, 0);
            switch (fontId) {
                case 0: {
                    try {
                        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Light.ttf");
                        this.setFace(typeface);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case 1: {
                    try {
                        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Regular.ttf");
                        this.setFace(typeface);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case 2: {
                    try {
                        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Medium.ttf");
                        this.setFace(typeface);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
            }
        } finally {
            // The TypedArray goes back to the shared pool in finally, so it is released even if
            // reading the attribute or loading a font throws.
            arr.recycle();
        }

    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Regular.ttf");
        this.setTypeface(typeface);
    }

    private void setFace(Typeface typeface) {
        this.setTypeface(typeface);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

    }
}
