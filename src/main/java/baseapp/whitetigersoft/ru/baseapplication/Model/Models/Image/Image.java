package baseapp.whitetigersoft.ru.baseapplication.Model.Models.Image;

import android.net.Uri;

/**
 * A picked image, given to BaseFragment.MediaImporterCallback.getImage.
 */
public class Image {

    public Uri uri;

    public Image(Uri uri) {
        this.uri = uri;
    }
}
