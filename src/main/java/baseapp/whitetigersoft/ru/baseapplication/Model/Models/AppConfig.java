/*
 * Configuration model holding the work mode (FREE_MODE or PAY_MODE), the banner ad ids and the
 * list of premium in-app purchases; App keeps it through setAppConfig.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import java.util.List;

public class AppConfig extends BaseModel {

    public static final int FREE_MODE = 1;
    public static final int PAY_MODE = 2;
    /**
     * Holds FREE_MODE (1) or PAY_MODE (2); an unset int reads as 0, which matches neither.
     */
    private int currentWorkMode;
    private AdvertisingBanner advertisingBannerIds;
    private List<AppPurchase> premiumInAppPurchases;

    public int getCurrentWorkMode() {
        return currentWorkMode;
    }

    public AdvertisingBanner getAdvertisingBannerIds() {
        return advertisingBannerIds;
    }

    public List<AppPurchase> getPremiumInAppPurchases() {
        return premiumInAppPurchases;
    }

    public void setPremiumInAppPurchases(List<AppPurchase> premiumInAppPurchases) {
        this.premiumInAppPurchases = premiumInAppPurchases;
    }

    public void setCurrentWorkMode(int currentWorkMode) {
        this.currentWorkMode = currentWorkMode;
    }
}
