/*
 * Turns incoming Firebase messages that carry a data payload into a system notification; messages
 * without data are ignored. The title, body, large icon URL and notification id all come from the
 * data map. A tap on the notification opens NotificationActivity. Any exception while building or
 * posting the notification is logged and that message produces no notification.
 */
package com.lorrolin.socialnetwork.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrolin.common.AppConfig;
import com.lorrolin.socialnetwork.R;
import com.lorrolin.socialnetwork.activity.NotificationActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage == null)
            return;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            String imageUrl="";
            try {

                // Map containing the parameters
                // of the notification

                Map<String, String> map = remoteMessage.getData();
                imageUrl = map.get("user_icon");


                Intent intent = new Intent(this, NotificationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_ONE_SHOT gives an intent that can be sent only once,
                // matching setAutoCancel below.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
                notificationBuilder.setContentTitle(map.get("title"));
                // From Lollipop on, the transparent icon is used for the small icon; older
                // versions get the regular launcher icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setSmallIcon(R.drawable.ic_launcher_transperent);
                } else {
                    notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
                }

                notificationBuilder.setContentText(map.get("body"));
                // The large icon is built from the "user_icon" URL taken from the data map above.
                notificationBuilder.setLargeIcon(AppConfig.getBitmapFromURL(imageUrl));
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // A missing or non-numeric "notId" throws NumberFormatException, which the catch
                // logs, so nothing is shown. A repeated id replaces the earlier notification with
                // that id.
                int intNotId = Integer.parseInt(map.get("notId"));
                notificationManager.notify(intNotId, notificationBuilder.build());

            } catch (Exception e) {
                Log.d(TAG, "Exception: " + e.getMessage());
            }
            // Logs the icon URL whether or not the notification was posted.
            Log.d(TAG, "Exception: =" + imageUrl);
        }

    }


}
