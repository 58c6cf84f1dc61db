/*
 * Turns each incoming Firebase Cloud Messaging data message into a notification. The message,
 * image and link entries are read from the payload, and the image is downloaded synchronously. The
 * notification shows the image large, and tapping it opens MainActivity with the link as the LINK
 * extra. The last downloaded bitmap is also kept in the image field.
 */
package app.exam.preparation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyMessagingService extends FirebaseMessagingService {
    /**
     * Holds the most recent download from onMessageReceived, or null when that download failed.
     */
    Bitmap image;
    private void showNotification(String message, Bitmap image, String link){

        /* Tapping the notification opens MainActivity with the link*/
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity, so the tap returns to
        // it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("LINK", link);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new link replace the extra in the
        // existing PendingIntent. FLAG_ONE_SHOT lets that PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle(message)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pendingIntent)
                .setChannelId("MyNotifications");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, mNotifyBuilder.build());

    }

    /**
     * Blocking HTTP read that returns null on any exception, including a null or malformed url.
     * decodeStream also yields null for data it cannot decode.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = remoteMessage.getData().get("message");
        String imageUrl = remoteMessage.getData().get("image");
        String link = remoteMessage.getData().get("link");
        // Missing payload keys come back as null. The blocking download is acceptable because the
        // messaging service calls this method off the main thread.
        showNotification(message, this.image = downloadBitmap(imageUrl), link);
    }

}
