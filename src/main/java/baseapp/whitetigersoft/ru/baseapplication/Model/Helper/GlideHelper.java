/*
 * Loads images from URLs into ImageViews through Glide. Each method builds a fresh RequestOptions
 * with a placeholder and an error drawable, and the shaped variants add a MultiTransformation
 * whose steps run left to right before the bitmap reaches the view. The static fields sCorner and
 * sMargin are shared, mutable settings read on every call, so changing them affects all later
 * loads in the app. The corner radius is kept in dp and converted to pixels on each call by
 * UnitConverter.dpToPx with the caller's Context, while sMargin is passed through unchanged.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Helper;

import android.content.Context;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.UnitConverter;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideHelper {

    /**
     * Margin handed to RoundedCornersTransformation as it is; public and static, so a write here
     * changes every later rounded load.
     */
    public static int sMargin = 0;
    /**
     * Corner radius in dp, converted to pixels on every call, so the value 12 stays
     * density-independent across screens.
     */
    public static int sCorner = 12;
    public static int sBorder = 10;

    /**
     * Устанавливает картинку пользователя в ImageView
     */
    public static void setCircleImageUrl(String url,
                                         ImageView imageView,
                                         Context context) {

        // The same drawable covers both loading and a failed load, so a broken URL leaves the view
        // showing what it showed while loading.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_user_circle_placeholder);
        requestOptions.error(R.drawable.ic_user_circle_placeholder);
        // The steps run in order: FitCenter scales into the target, CenterCrop then fills it by
        // cropping, and CircleCrop cuts that result into a circle; CircleCrop must come last to
        // keep the output round.
        requestOptions.transform(new MultiTransformation<>(
                new FitCenter(),
                new CenterCrop(),
                new CircleCrop()));
        // Glide.with(context) ties the request to that Context's lifecycle, and into() replaces
        // any earlier request on the same ImageView, so a recycled view doesn't show a stale
        // image.
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Устанавливает картинку с круглыми краями в ImageView
     */
    public static void setCircledCornersImageUrl(String url,
                                                 ImageView imageView,
                                                 Context context) {

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_photo_placeholder);
        requestOptions.error(R.drawable.ic_photo_placeholder);
        // sMargin is the margin in pixels. CornerType.ALL rounds all four corners.
        requestOptions.transform(new MultiTransformation<>(
                        new FitCenter(),
                        new CenterCrop(),
                        new RoundedCornersTransformation(UnitConverter.dpToPx(context,
                                sCorner),
                                sMargin,
                                RoundedCornersTransformation.CornerType.ALL)
                )
        );

        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Устанавливает изображение с левым нижним углом с закругленными краями в imageView
     */
    public static void setCircledCornersOtherLeftImageUrl(String url,
                                                          ImageView imageView,
                                                          Context context) {

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_photo_placeholder);
        requestOptions.error(R.drawable.ic_photo_placeholder);
        // In this library OTHER_BOTTOM_LEFT rounds every corner except the bottom-left one, which
        // stays square.
        requestOptions.transform(new MultiTransformation<>(
                new FitCenter(),
                new CenterCrop(),
                new RoundedCornersTransformation(UnitConverter.dpToPx(context,
                        sCorner),
                        sMargin,
                        RoundedCornersTransformation.CornerType.OTHER_BOTTOM_LEFT)));

        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Устанавливает изображение с правым нижним углом с закругленными краями в imageView
     */
    public static void setCircledCornersOtherRightImageUrl(String url,
                                                           ImageView imageView,
                                                           Context context) {

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_photo_placeholder);
        requestOptions.error(R.drawable.ic_photo_placeholder);
        // OTHER_BOTTOM_RIGHT rounds every corner except the bottom-right one, which stays square.
        requestOptions.transform(new MultiTransformation<>(
                new FitCenter(),
                new CenterCrop(),
                new RoundedCornersTransformation(UnitConverter.dpToPx(context,
                        sCorner),
                        sMargin,
                        RoundedCornersTransformation.CornerType.OTHER_BOTTOM_RIGHT)));

        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Устанавливает картинку с круглыми краями в ImageView
     */
    public static void setCircledCornersImageUrl(String url,
                                                 ImageView imageView,
                                                 Context context,
                                                 int placeholder) {

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(placeholder);
        requestOptions.error(placeholder);
        // Unlike the three-argument overload, no FitCenter step runs before CenterCrop, and the
        // caller's placeholder replaces the fixed photo drawable for both loading and error.
        requestOptions.transform(new MultiTransformation<>(
                        new CenterCrop(),
                        new RoundedCornersTransformation(UnitConverter.dpToPx(context,
                                sCorner),
                                sMargin,
                                RoundedCornersTransformation.CornerType.ALL)
                )
        );

        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Устанавливает картинку
     */
    public static void setImage(String url,
                                ImageView imageView,
                                Context context) {

        // No transformation is set, so Glide applies its default handling based on the ImageView's
        // scale type.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_photo_placeholder);
        requestOptions.error(R.drawable.ic_photo_placeholder);

        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Устанавливает картинку с заданной заглушкой в ImageView
     */
    public static void setImage(String url,
                                ImageView imageView,
                                Context context,
                                int placeHolder) {

        // placeHolder must be a drawable resource id; it serves for both the loading and the error
        // state.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(placeHolder);
        requestOptions.error(placeHolder);

        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }
}
