/*
 * A text label that uses the same font scheme as the edit-text view. The XML constructor maps
 * fontType 0, 1 or 2 to the Light, Regular or Medium asset, and the other two constructors load
 * Regular. Two public setters let callers switch to Medium or Regular after construction, and each
 * call loads the asset again from the given context. setText is overridden so that text
 * StringHelper judges empty is stored as an empty string.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class CustomTextView extends AppCompatTextView {

    public void setTextViewMedium(Context context) {
        // There is no try/catch here, so an unreadable asset throws to the caller.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Medium.ttf");
        this.setFace(face);
    }

    public void setTextViewRegular(Context context) {
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Regular.ttf");
        this.setFace(face);
    }

    public CustomTextView(Context context) {
        super(context);
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Regular.ttf");
        this.setTypeface(face);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr =
                context.getTheme().obtainStyledAttributes(
                        attrs,
                        R.styleable.CustomTextView,
                        0, 0);
        try {
            // If the attribute is missing it reads as 0, which gives Light, and values other than
            // 0, 1 or 2 keep the inherited typeface.
            int fontId = arr.getInteger(R.styleable.CustomTextView_fontType, 0);
            switch (fontId) {
                case 0: {
                    try {
                        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Light.ttf");
                        this.setFace(face);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 1: {
                    try {
                        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Regular.ttf");
                        this.setFace(face);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 2: {
                    try {
                        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Medium.ttf");
                        this.setFace(face);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } finally {
            // The array is recycled in finally, so the pooled TypedArray is released on every path
            // out of the try block.
            arr.recycle();
        }

    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Regular.ttf");
        this.setTypeface(face);
    }

    private void setFace(Typeface typeface) {
        this.setTypeface(typeface);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Input that StringHelper.isEmpty reports as empty, including null, is replaced by "", so
        // the superclass always receives a non-null value. The buffer type is passed through
        // unchanged.
        if (!StringHelper.isEmpty(text)) {
            super.setText(text, type);
        } else {
            super.setText("", type);
        }
    }

}
