package baseapp.whitetigersoft.ru.baseapplication;

import android.app.Application;

import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;

/**
 * Creates App before any activity runs, so activities restored after process death find it.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        App.createInstance(this);
    }
}
