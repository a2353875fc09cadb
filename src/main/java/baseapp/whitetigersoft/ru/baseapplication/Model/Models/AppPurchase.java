/*
 * One purchasable item as in the JSON sample: a title plus separate product ids for the iOS store
 * and Google Play. There are no setters, so the fields can only be filled reflectively.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

/*
        {
            "title": "Благодарность",
            "appStoreInAppId": "APP_STORE_IN_APP_ID",
            "googlePlayInAppId": "GOOGLE_PLAY_IN_APP_ID"
        }
        */

public class AppPurchase {

    private String title;
    private String appStoreInAppId;
    private String googlePlayInAppId;

    public String getTitle() {
        return title;
    }

    public String getAppStoreInAppId() {
        return appStoreInAppId;
    }

    public String getGooglePlayInAppId() {
        return googlePlayInAppId;
    }
}
