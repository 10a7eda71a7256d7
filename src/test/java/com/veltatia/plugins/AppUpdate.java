/*
 * Simulates an app update under Robolectric and reports the outcome on standard output instead of
 * asserting it. It may seed integer player prefs, then delivers the package-replaced broadcast and
 * drains the main looper. Last, it prints each active notification and the stored newsIdRead
 * value.
 */
package com.veltatia.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays Android's part when the app is updated. Seeds the game's player prefs from
 * -DuseNotifications and -DnewsIdRead where given, sends MY_PACKAGE_REPLACED to the app and prints
 * what was posted. Run with {@code mvn -q test -Dtest=AppUpdate}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdate {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // The prefs file name is the package name plus ".v2.playerprefs", so it follows whatever
        // application id the test runs under.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        for (String key : new String[]{"useNotifications", "newsIdRead"}) {
            if (System.getProperty(key) != null) {
                // Integer.getInteger parses the property as a decimal int, so -DnewsIdRead=5
                // stores 5. A value that does not parse makes it return null, and unboxing that
                // null ends the run with an exception.
                edit.putInt(key, Integer.getInteger(key));
            }
        }
        // commit writes synchronously, so the seeded values are in place before the receiver runs.
        edit.commit();

        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        // The broadcast is only queued on the main looper; without draining it here nothing would
        // be posted yet.
        shadowOf(Looper.getMainLooper()).idle();

        StatusBarNotification[] posted = context.getSystemService(NotificationManager.class).getActiveNotifications();
        for (StatusBarNotification each : posted) {
            Notification notification = each.getNotification();
            System.out.println("notification " + each.getId() + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (posted.length == 0) {
            System.out.println("no notification posted");
        }
        // The contains check tells an absent key apart from a stored 0.
        System.out.println("newsIdRead: " + (prefs.contains("newsIdRead") ? prefs.getInt("newsIdRead", 0) : "not stored"));
    }
}
