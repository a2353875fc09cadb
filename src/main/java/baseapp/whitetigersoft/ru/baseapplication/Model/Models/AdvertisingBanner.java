/*
 * Holds the banner ad ids for Android and iOS; there are no setters, so the fields stay null
 * unless they are filled reflectively.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

public class AdvertisingBanner {
    private String androidAdvertisingBannerId;
    private String iosAdvertisingBannerId;

    public String getAndroidAdvertisingBannerId() {
        return this.androidAdvertisingBannerId;
    }

    public String getIosAdvertisingBannerId() {
        return iosAdvertisingBannerId;
    }
}
