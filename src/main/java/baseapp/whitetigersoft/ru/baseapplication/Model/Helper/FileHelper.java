/*
 * Empties the app's cache folder by deleting each entry in it, descending into folders first.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Helper;

import android.content.Context;

import java.io.File;

public class FileHelper {

    /**
     * Deletes everything in the app's cache folder, where ImageHelper writes its files.
     */
    public static void deleteCache(Context context) {
        if (context == null) return;
        File[] files = context.getCacheDir().listFiles();
        if (files == null) return;
        for (File file : files) {
            delete(file);
        }
    }

    /**
     * Children go before their folder because File.delete removes only empty folders; listFiles
     * returns null for a plain file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
