package baseapp.whitetigersoft.ru.baseapplication.Model.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {

    /**
     * Writes the picked image as a JPEG file in the cache folder, since uploads are sent as
     * image/jpeg. Returns null when the image cannot be read or written.
     */
    public static File convertImage(Context context, Uri uri) {
        if (context == null || uri == null) return null;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return saveJpeg(context, bitmap);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG file in the cache folder. Returns null for no bitmap or when the
     * file cannot be written.
     */
    public static File saveJpeg(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) return null;
        try {
            File file = File.createTempFile("image", ".jpg", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
