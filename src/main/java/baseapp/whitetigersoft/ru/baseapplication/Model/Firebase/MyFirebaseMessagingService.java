/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open the splash
 * screen. onMessageReceived picks a request code from which known key the data payload carries.
 * createNotification copies the whole payload into the launch intent, wraps it in a PendingIntent
 * and posts it under a random id. getNotification makes sure the channel exists and builds the
 * notification itself.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import baseapp.whitetigersoft.ru.baseapplication.Activities.SplashActivity;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

/**
 * Сервис для обработки входящих Firebase сообщений
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Keys looked for in the message data payload; the first one found decides the request code.
     */
    public static final String BUNDLE_NOTIFICATION_KEY_CHAT = "chat";
    public static final String BUNDLE_NOTIFICATION_KEY_POST = "post";
    public static final String BUNDLE_NOTIFICATION_KEY_REQUEST = "request";
    public static final String BUNDLE_NOTIFICATION_KEY_REQUEST_TO_SPECIALIST = "requestToSpecialist";
    public static final String BUNDLE_NOTIFICATION_KEY_REQUEST_TO_SELECTED_SPECIALIST = "requestToSelectedSpecialist";
    public static final String BUNDLE_NOTIFICATION_KEY_REQUEST_TO_CLIENT = "requestToClient";

    /**
     * PendingIntent request codes: all four request-type keys share 1, posts use 2 and chats use
     * 3.
     */
    private static final int REQUEST_CODE = 1;
    private static final int POST_CODE = 2;
    private static final int CHAT_CODE = 3;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Keys are tested in a fixed order, so a payload holding both "chat" and "post" is handled
        // as a chat. A payload with none of the six keys posts nothing.
        if (remoteMessage.getData().containsKey(BUNDLE_NOTIFICATION_KEY_CHAT)){
            // The text shown comes from the message's notification part, while the full data map
            // goes along as intent extras.
            createNotification(remoteMessage.getNotification().getBody(), remoteMessage.getData(), CHAT_CODE); //Отправка уведомления в канал
        }else
        if (remoteMessage.getData().containsKey(BUNDLE_NOTIFICATION_KEY_POST)){
            createNotification(remoteMessage.getNotification().getBody(), remoteMessage.getData(), POST_CODE); //Отправка уведомления в канал
        }else
        if (remoteMessage.getData().containsKey(BUNDLE_NOTIFICATION_KEY_REQUEST)){
        createNotification(remoteMessage.getNotification().getBody(), remoteMessage.getData(), REQUEST_CODE);
        } else
        if (remoteMessage.getData().containsKey(BUNDLE_NOTIFICATION_KEY_REQUEST_TO_CLIENT)){
            createNotification(remoteMessage.getNotification().getBody(), remoteMessage.getData(), REQUEST_CODE);
        } else
            if (remoteMessage.getData().containsKey(BUNDLE_NOTIFICATION_KEY_REQUEST_TO_SELECTED_SPECIALIST)){
                createNotification(remoteMessage.getNotification().getBody(), remoteMessage.getData(), REQUEST_CODE);
            }else
                if (remoteMessage.getData().containsKey(BUNDLE_NOTIFICATION_KEY_REQUEST_TO_SPECIALIST)){
                    createNotification(remoteMessage.getNotification().getBody(), remoteMessage.getData(), REQUEST_CODE);
                }
    }

    private void createNotification(String text, Map<String, String> data, int requestCode){
        Intent newIntent = new Intent(this, SplashActivity.class);
        // With CLEAR_TOP, if SplashActivity is already in the task, the activities above it are
        // closed instead of stacking another copy on top.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every payload entry becomes a string extra, so the splash screen can read the same keys
        // the service tested.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            newIntent.putExtra(entry.getKey(), entry.getValue());
        }
        // data built from the extras keeps intents with different extras distinct
        newIntent.setData(Uri.parse(newIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Flags 0 means that if a matching PendingIntent already exists, the system returns that
        // one rather than making a new one. Matching compares the request code and the intent,
        // including its data URI.
        PendingIntent contentIntent = PendingIntent.getActivity(this, requestCode /* Request code */, newIntent,
                0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Each call draws a fresh id from 0 to Integer.MAX_VALUE - 1, so new notifications
        // normally sit beside earlier ones instead of replacing them.
        int notificationId = new Random().nextInt(Integer.MAX_VALUE);
        Notification notification = getNotification(text, contentIntent);
        notificationManager.notify(notificationId, notification);
    }

    private Notification getNotification(String text, PendingIntent contentIntent) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        // The package name is the channel id. On Android 8.0 and later, a notification posted to a
        // channel that does not exist is not shown, so the channel is created first.
        String CHANNEL_ID = getApplicationContext().getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        // From Lollipop on, the dedicated push icon is used; older versions fall back to the
        // launcher icon.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            notificationBuilder.setSmallIcon(R.drawable.ic_push);
        }else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        // Auto-cancel removes the notification once it is tapped. The default sound and priority
        // matter on versions before 8.0, where the channel does not set them.
        notificationBuilder.setContentTitle(getString(R.string.app_name))
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                .setContentText(text)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        return  notificationBuilder.build();
    }
}
