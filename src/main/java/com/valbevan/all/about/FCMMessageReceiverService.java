/*
 * Turns each incoming Firebase data message into a status bar notification. onMessageReceived
 * reads title, text, is_like_comment and post_id from the data payload and passes them to
 * sendNotificationPlace, which picks the screen to open and posts the notification.
 */
package com.valbevan.all.about;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class FCMMessageReceiverService extends FirebaseMessagingService
{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> params = remoteMessage.getData();
        // If any of the four keys is missing, getString throws and the message is dropped without
        // a notification.
        JSONObject object = new JSONObject(params);

        Log.w("object" , object.toString());
        try {
            String title = object.getString("title");
            String text = object.getString("text");
            String is_like_comment = object.getString("is_like_comment");
            String post_id = object.getString("post_id");
            sendNotificationPlace(text , title , post_id , is_like_comment);
        }catch (Exception e ){
        }
    }

    private void sendNotificationPlace(String messageBody , String title , String post_id , String is_like_comment)
    {
        Intent intent;
        // A value of "1", in any letter case, opens the comments for post_id; anything else opens
        // the home screen.
        if(is_like_comment.equalsIgnoreCase("1"))
        {
            intent = new Intent(this, CommentActivity.class);
            intent.putExtra("post_id" , post_id);

        } else
        {
            intent = new Intent(this, HomeActivity.class);
        }

        // Starts a new task and clears any existing one, so the opened screen stands alone in its
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 means later notifications reuse the first matching PendingIntent;
        // FLAG_UPDATE_CURRENT puts the new message's post_id into it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,   PendingIntent.FLAG_UPDATE_CURRENT  );

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true);

        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the one before it.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
