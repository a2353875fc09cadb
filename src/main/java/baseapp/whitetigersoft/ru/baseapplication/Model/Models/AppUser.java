/*
 * Session state for the signed-in user. The access token, push token and current push topic live
 * in shared preferences through Utils, while the User object is kept in memory only. switchTopic
 * and logout keep the Firebase Messaging subscription in step with the stored topic.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.content.Context;

import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.Utils;

import com.google.firebase.messaging.FirebaseMessaging;

public class AppUser {

    private Boolean isLoaded = false;
    private User user;
    private String topic;

    private Context context;

    public AppUser(Context context) {
        this.context = context;
    }

    public void setAccessToken(String accessToken) {
        Utils.setStringToSharedPreferences("accessToken", accessToken, context);
    }

    public String getAccessToken() {
        return Utils.getStringFromSharedPreferences("accessToken", context);
    }

    public String getTopic() {
        return Utils.getStringFromSharedPreferences("topic", context);
    }

    public void setTopic(String topic) {
        Utils.setStringToSharedPreferences("topic", topic, context);
    }

    public void setPushToken(String pushToken) {
        Utils.setStringToSharedPreferences("pushToken", pushToken, context);
    }

    public String getPushToken() {
        return Utils.getStringFromSharedPreferences("pushToken", context);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Boolean isAuthorized() {
        // Authorized means the stored token is not empty; logout writes an empty string, which
        // turns this false.
        return !getAccessToken().isEmpty();
    }

    public Boolean isUserLoaded() {
        return user != null;
    }

    public void switchTopic(String topicName) {
        String topic = getTopic();
        // Acts only when the topic changes: the old topic is dropped when it isn't empty, the new
        // one is subscribed, and then it is persisted so the next call compares against it.
        // Example: with "a" stored, switchTopic("b") unsubscribes "a" and subscribes "b", and a
        // second call with "b" does nothing.
        if (!topic.equals(topicName)) {
            if (!StringHelper.isEmpty(topic))
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            FirebaseMessaging.getInstance().subscribeToTopic(topicName);
            setTopic(topicName);
        }
    }

    public void logout() {
        setAccessToken("");
        setPushToken("");
        setUser(null);
        // Unsubscribes before the topic is cleared, because getTopic reads the stored value;
        // swapping these two lines would unsubscribe from an empty name.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(getTopic());
        setTopic("");
    }
}
