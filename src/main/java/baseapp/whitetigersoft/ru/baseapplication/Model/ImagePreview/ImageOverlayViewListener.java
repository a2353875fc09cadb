/*
 * Callback base whose methods are empty no-ops, so callers override only the events they need.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.ImagePreview;

public class ImageOverlayViewListener {
    public void onButtonClose() {
    }

    public void onSavePhoto() {
    }
}
