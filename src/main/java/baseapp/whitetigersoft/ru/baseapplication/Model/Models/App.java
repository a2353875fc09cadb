/*
 * Process-wide singleton that keeps the Context given at creation and builds API, AppUser and the
 * Analytics instance from it once. createInstance must run before getInstance, which returns null
 * until then. getPurchaseHelper also returns null until setAppConfig runs.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Analytics.Analytics;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.API;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Purchase.PurchaseHelper;

public class App {

    private static App instance;
    private Context context;
    private API api;
    private AppUser appUser;
    private AppConfig appConfig;
    private PurchaseHelper purchaseHelper;


    private App(Context context) {
        this.context = context;
        api = new API(context);
        appUser = new AppUser(context);
        Analytics.createInstance(context);
    }

    public static App getInstance() {
        synchronized (App.class) {
            return instance;
        }
    }

    /**
     * Once an instance exists, later calls keep it and ignore the Context they pass.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            synchronized (App.class) {
                instance = new App(context);
            }
        }
    }

    public AppUser getAppUser() {
        return appUser;
    }

    public API getApi() {
        return api;
    }

    public Context getAppContext() {
        return context;
    }

    public String getString(int stringId) {
        // Resolves against the Context given to createInstance.
        return context.getString(stringId);
    }

    public int getColor(int color) {
        return context.getResources().getColor(color);
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
        // Each call builds a new PurchaseHelper that replaces any earlier one, so the helper
        // exists only after a config has been set.
        purchaseHelper = new PurchaseHelper(context);
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public PurchaseHelper getPurchaseHelper() {
        return purchaseHelper;
    }
}
