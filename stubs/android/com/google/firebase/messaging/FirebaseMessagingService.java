// Stand-in for the Firebase Cloud Messaging FirebaseMessagingService: a plain Service whose onMessageReceived
// hook the app overrides. Nothing delivers messages here; a test calls onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
