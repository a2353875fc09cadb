/*
 * Overlay for a photo viewer. It inflates view_image_overlay into itself, shows a counter built
 * from the current position and the total, and forwards taps on the exit image to an
 * ImageOverlayViewListener. Only the three-argument constructor sets the item count and the
 * listener, which updatePosition and the close click both read.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.ImagePreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

/**
 * Класс отображения счетчика количества фотографий и кнопки закрытия
 */
public class ImageOverlayView extends RelativeLayout {

    private CustomTextView textViewPhotosCount;
    private ImageView imageViewCloseButton;
    /**
     * Boxed, so it stays null unless the count constructor set it; updatePosition needs it set and
     * non-zero.
     */
    private Integer itemsCount;
    private Integer currentPosition;
    private ImageOverlayViewListener imageOverlayViewListener;

    public ImageOverlayView(Context context) {
        super(context);
        init();
    }

    public ImageOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageOverlayView(Context context, int count, ImageOverlayViewListener imageOverlayViewListener) {
        super(context);
        itemsCount = count;
        this.imageOverlayViewListener = imageOverlayViewListener;
        init();
    }

    public ImageOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Defaults the position to 0 when no constructor has set it.
        if (currentPosition == null) {
            currentPosition = 0;
        }
        // Inflating with this view as root attaches the layout as children, so the findViewById
        // calls below search inside it.
        View view = inflate(getContext(), R.layout.view_image_overlay, this);
        textViewPhotosCount = view.findViewById(R.id.text_view_photos_count);
        imageViewCloseButton = view.findViewById(R.id.image_view_exit);

        imageViewCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field at click time, so the listener passed to the count constructor
                // is the one that gets called.
                imageOverlayViewListener.onButtonClose();
            }
        });
    }

    public void updatePosition(int position) {
        // The position wraps with modulo and becomes 1-based: with 5 items, position 7 gives 7 % 5
        // + 1 = 3 and position 4 gives 5. The string resource receives that value and the total,
        // and it is read through the App singleton, so App.createInstance must have run.
        String text = String.format(
                App.getInstance().getString(R.string.string_photos_count), (position % itemsCount) + 1, itemsCount);
        textViewPhotosCount.setText(text);
    }
}
