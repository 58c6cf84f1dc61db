/*
 * Checks the notifications the app posts, under Robolectric. It covers the daily alarm delivered
 * straight to AlarmReceiver and a push message handed to MyMessagingService. Each case reads the
 * posted notification back from the shadow NotificationManager by its id. It then asserts the
 * title and text extras, the channel, the flags and the Intent saved in the content PendingIntent.
 * The alarm is read under id 100 and the push message under id 0. A later post under the same id
 * replaces the earlier one, and the last test relies on that.
 */
package app.exam.preparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Robolectric's application context. The receiver, the service and every NotificationManager
     * lookup here share it, so the shadow manager sees what they post.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // The daily alarm as MainActivity schedules it, delivered to the receiver.
    private Notification alarm(int seq) {
        new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("NotificationSeq", seq));
        // Every sequence is read back under the same id 100, so each call returns the newest alarm
        // post.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(100);
    }

    private static String text(Notification notification, String key) {
        // Title and text are CharSequence extras, so toString lets them be compared with plain
        // strings. A missing key throws a NullPointerException here instead of failing an
        // assertion.
        return notification.extras.getCharSequence(key).toString();
    }

    private static Intent tap(Notification notification) {
        // The shadow PendingIntent keeps the Intent it was built from, so the tap target and its
        // extras can be checked without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dailyAlarmPostsItsSequencesNotification() {
        Notification morning = alarm(1);
        assertEquals("BOOST YOUR GENERAL KNOWLEDGE", text(morning, Notification.EXTRA_TITLE));
        assertTrue(text(morning, Notification.EXTRA_TEXT).endsWith("\n\nExam Starter: Start now!"));
        assertEquals("MyNotifications", morning.getChannelId());
        assertTrue((morning.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(), tap(morning).getComponent().getClassName());

        // Sequence 10 differs from sequence 1 in its tap: it opens ArticleActivity with a page URL
        // and title instead of MainActivity.
        Notification quiz = alarm(10);
        assertEquals("SCORE UP: ONLINE GK QUIZ", text(quiz, Notification.EXTRA_TITLE));
        assertTrue(text(quiz, Notification.EXTRA_TEXT).endsWith("\n\nOnline GK Quiz: Test your performance."));
        Intent article = tap(quiz);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://quiz.example/p/score-up-gk-quiz.html?m=1", article.getStringExtra("mUrl"));
        assertEquals("SCORE UP ONLINE GK QUIZ", article.getStringExtra("mTitle"));
    }

    @Test
    public void unknownSequenceGivesTheDefaultText() {
        // 42 has no text of its own, so the receiver falls back to the app's default title and
        // text.
        Notification notification = alarm(42);

        assertEquals("Exam Starter: PSC & SSC CGL Exam Preparation App(GK)", text(notification, Notification.EXTRA_TITLE));
        assertTrue(text(notification, Notification.EXTRA_TEXT).startsWith("Learn through MCQ."));
        assertEquals(MainActivity.class.getName(), tap(notification).getComponent().getClassName());
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheLink() {
        Bundle data = new Bundle();
        data.putString("message", "New GK quiz is live");
        // The image file does not exist, and the test expects no large icon and no big picture. A
        // failed image load must still leave the notification posted.
        data.putString("image", "file:///nonexistent/picture.png");
        data.putString("link", "https://exam.quizmasters.example/p/new-quiz.html");

        // setupService creates the service so onMessageReceived runs with a context. The
        // RemoteMessage carries the bundle as its data.
        Robolectric.setupService(MyMessagingService.class).onMessageReceived(new RemoteMessage(data));

        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("New GK quiz is live", text(notification, Notification.EXTRA_TITLE));
        assertEquals("MyNotifications", notification.getChannelId());
        assertNull(notification.getLargeIcon());
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        Intent main = tap(notification);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://exam.quizmasters.example/p/new-quiz.html", main.getStringExtra("LINK"));

        // A second message replaces the notification, and its tap opens the new link.
        data.putString("link", "https://exam.quizmasters.example/p/next-quiz.html");
        // A fresh service instance posts under the same id 0, so the first notification is
        // overwritten rather than joined by a second one.
        Robolectric.setupService(MyMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Intent next = tap(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0));
        assertEquals("https://exam.quizmasters.example/p/next-quiz.html", next.getStringExtra("LINK"));
    }
}
