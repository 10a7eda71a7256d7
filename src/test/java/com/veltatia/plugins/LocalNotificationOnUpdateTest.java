/*
 * Checks under Robolectric how the app reacts to MY_PACKAGE_REPLACED. With default prefs it should
 * post one news notification built from resources and record its id as read. With notifications
 * switched off, or with that news id already read, it should post nothing. Each test first seeds
 * the shared player prefs and then calls update, which sends the broadcast, drains the looper and
 * collects what the notification manager holds.
 */
package com.veltatia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationOnUpdateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The file name is fixed here rather than built from the package name. Robolectric gives each
     * test a fresh application, so every test starts with these prefs empty.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("com.veltatia.flickheroes.v2.playerprefs", Context.MODE_PRIVATE);

    /** Delivers the update broadcast to the manifest-registered receiver and returns what was posted. */
    private List<Notification> update() {
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        // Draining the main looper runs the manifest receiver before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void updatePostsTheNewsAndMarksItRead() {
        List<Notification> posted = update();

        assertEquals(1, posted.size());
        Notification news = posted.get(0);
        assertEquals(context.getString(R.string.newstitle), news.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.newscontent), news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.newsiconsmall, news.getSmallIcon().getResId());
        assertEquals(context.getColor(R.color.newscolor), news.color);
        ShadowPendingIntent open = shadowOf(news.contentIntent);
        assertTrue(open.isActivityIntent());
        // Tapping the news must open this activity, which is checked through the intent saved in
        // the pending intent.
        assertEquals("com.unity3d.player.UnityPlayerActivity", open.getSavedIntent().getComponent().getClassName());
        int newsId = context.getResources().getInteger(R.integer.newsid);
        // The notification is looked up by the newsid resource, so it must have been posted under
        // that id.
        assertNotNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(newsId));
        assertEquals(newsId, prefs.getInt("newsIdRead", 0));
    }

    @Test
    public void notificationsOffPostsAndStoresNothing() {
        // A useNotifications value of 0 should block both posting and recording the news as read.
        prefs.edit().putInt("useNotifications", 0).commit();

        assertTrue(update().isEmpty());
        assertFalse(prefs.contains("newsIdRead"));
    }

    @Test
    public void newsAlreadyReadPostsNothing() {
        // Storing the current newsid marks this news as already shown, so the update must not post
        // it again.
        prefs.edit().putInt("newsIdRead", context.getResources().getInteger(R.integer.newsid)).commit();

        assertTrue(update().isEmpty());
    }
}
