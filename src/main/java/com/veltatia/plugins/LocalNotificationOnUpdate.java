/*
 * Posts a one-off news notification whenever this receiver gets a broadcast; the intent's own
 * contents are never read. The title, text and numeric news id come from the app's resources, so
 * each build carries one news item. A per-package player prefs file holds both an on/off flag and
 * the highest news id already shown. onReceive checks the flag, then CheckIfNewsRead, and only if
 * both pass does it build and post the notification and call SaveNewsRead.
 */
package com.veltatia.plugins;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LocalNotificationOnUpdate extends BroadcastReceiver {
    private static final String NEWS_ID_READ_KEY = "newsIdRead";
    private static final String USE_NOTIFICATION_KEY = "useNotifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        Log.v("newsplugin", "LocalNotificationOnUpdate received for " + packageName);
        String title = resources.getString(R.string.newstitle);
        String content = resources.getString(R.string.newscontent);
        int newsId = resources.getInteger(R.integer.newsid);
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName + ".v2.playerprefs", Context.MODE_PRIVATE);
        // A missing flag defaults to 1, so notifications stay on unless 0 was stored.
        if (sharedPreferences.getInt(USE_NOTIFICATION_KEY, 1) == 0) {
            Log.v("newsplugin", "LocalNotificationOnUpdate notifications disabled");
        } else if (CheckIfNewsRead(newsId, sharedPreferences)) {
            Log.v("newsplugin", "LocalNotificationOnUpdate already read");
        } else {
            Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.newsiconsmall);
            builder.setContentTitle(title);
            builder.setContentText(content);
            // Tapping opens the app's launch activity; FLAG_ONE_SHOT lets this PendingIntent fire
            // only once.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntentForPackage, PendingIntent.FLAG_ONE_SHOT));
            builder.setAutoCancel(true);
            // Timings in milliseconds: wait 0, vibrate 600, pause 400, vibrate 600.
            builder.setVibrate(new long[]{0, 600, 400, 600});
            builder.setColor(resources.getColor(R.color.newscolor));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(newsId, builder.build());
            Log.v("newsplugin", "LocalNotificationOnUpdate showing notification");
            // Recording the id only after posting keeps later broadcasts from showing the same
            // news again.
            SaveNewsRead(newsId, sharedPreferences);
        }
    }

    /**
     * Overwrites any earlier id, and apply writes to disk asynchronously.
     */
    public void SaveNewsRead(int id, SharedPreferences sharedPreferences) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(NEWS_ID_READ_KEY, id);
        edit.apply();
    }

    /**
     * Any id at or below the stored one counts as read. With nothing stored the default is 0, and
     * a stored 3 hides ids 2 and 3 but not 4.
     */
    public boolean CheckIfNewsRead(int id, SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt(NEWS_ID_READ_KEY, 0) >= id;
    }
}
