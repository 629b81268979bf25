/*
 * Runs when the daily alarm fires. If the alarm is enabled, it reloads events, posts the
 * notification, moves the stored alarm time forward one day and schedules itself again. For pro
 * users with the wake lock option, a lock is held around that work. Afterwards it logs the user's
 * display flags to Firebase Analytics. It shares static state with AlarmScheduler (alarmActivated,
 * alarmTime) and EventLoader, so the order in which settings are loaded and read matters.
 */
package com.galviro.calendarnotification.notificationsetup;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import app.events.EventLoader;
import app.notification.AlarmScheduler;
import app.notification.NotificationBuilder;
import app.storage.SettingsDatabase;

import com.galviro.calendarnotification.ui.ProVersion;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;

public class AlertReceiver extends BroadcastReceiver
{
    // The wake lock held while the notification is built; released at the end of onReceive.
    public static PowerManager.WakeLock heldWakeLock;

    @Override
    public void onReceive(Context context, Intent alarmIntent)
    {
        ProVersion premiumVersion = new ProVersion();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Get current data from shared preferences
        AlarmScheduler.alarmActivated = prefs.getBoolean("app.alarmActivated", false);
        boolean wakeLock = prefs.getBoolean("app.wakeLock", false);

        // For pro users with the wake lock option, a lock is held across the work below. Any lock
        // still stored in heldWakeLock from an earlier run is released first.
        if (wakeLock && premiumVersion.isProVersion(context)) {
            if (heldWakeLock != null) heldWakeLock.release();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen bright, ACQUIRE_CAUSES_WAKEUP turns it on, and
            // ON_AFTER_RELEASE keeps it lit briefly after release. acquire has no timeout, so the
            // lock is held until the release further down.
            heldWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, "MyApp:MyLock");
            heldWakeLock.acquire();
        }
        if(AlarmScheduler.alarmActivated) {
            // The application context is used for the database and AlarmManager because it
            // outlives this single receiver call.
            Context c = context.getApplicationContext();

            // Load events
            EventLoader el = new EventLoader(context);
            el.loadEvents();

            // Show the notification
            NotificationBuilder nb = new NotificationBuilder(context);
            NotificationCompat.Builder builder = nb.buildNotification(c, context);
            Notification notification = builder.build();
            nb.getNotificationManager().notify(1, notification);

            // Save new alarm time in the database
            // The alarm is recreated here
            SettingsDatabase mydb = new SettingsDatabase(c);
            // Loads stored settings before AlarmScheduler.alarmTime is read, so the advance starts
            // from the saved fire time.
            mydb.loadSettings(mydb);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(AlarmScheduler.alarmTime);
            // Calendar.add keeps the wall-clock time across month ends and clock changes. For
            // example, 07:30 on the 31st becomes 07:30 on the 1st of the next month.
            calendar.add(Calendar.DATE, 1);
            AlarmScheduler.alarmTime = calendar.getTimeInMillis();
            // Saved before the past-time check below, so any extra day added there is scheduled
            // but not stored.
            mydb.saveFireTime(mydb);

            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(c, AlertReceiver.class);
            // Request code 1 with an explicit intent to this receiver is the same pair
            // StartReveiver uses. Both resolve to one PendingIntent, and each new schedule
            // replaces the pending alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 1, intent, 0);
            calendar.setTimeInMillis(AlarmScheduler.alarmTime);
            // If the device missed several days, the advanced time can still be in the past. For
            // example, stored Monday 07:30 becomes Tuesday 07:30; if it is now Wednesday, one more
            // day gives Wednesday 07:30.
            if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DATE, 1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From M on, this alarm fires even in Doze. KitKat uses setExact because plain set
                // may be batched from KitKat on.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
            else am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

        // The same condition as the acquire, so only a lock taken in this run is released.
        // Analytics logging below runs without the lock.
        if (wakeLock && premiumVersion.isProVersion(context)) {
            if (heldWakeLock != null) heldWakeLock.release();
            heldWakeLock = null;
        }

        boolean customTextColor = prefs.getBoolean("isCustomTextColor", false);
        boolean customBackgroundColor = prefs.getBoolean("isCustomBackgroundColor", false);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        bundle.putString("isCustomTextColor", Boolean.toString(customTextColor));
        bundle.putString("isCustomBackgroundColor", Boolean.toString(customBackgroundColor));
        // The EventLoader flags reflect the last load. When the alarm is disabled, loadEvents was
        // not called in this run.
        bundle.putString("dayOfEvent", Boolean.toString(EventLoader.showDay));
        bundle.putString("endOfEventTime", Boolean.toString(EventLoader.endOfEventTime));
        bundle.putString("wholeDayEvents", Boolean.toString(EventLoader.wholeDayEvents));
        bundle.putString("recurringEvents", Boolean.toString(EventLoader.recurringEvents));
        bundle.putString("singleEvents", Boolean.toString(EventLoader.singleEvents));
        bundle.putString("birthdays", Boolean.toString(EventLoader.birthdays));
        bundle.putString("birthdaysDetail", Boolean.toString(EventLoader.showBirthdayDetail));

        // Every value is logged as the string "true" or "false" under the standard "view_item"
        // event.
        firebaseAnalytics.logEvent("view_item", bundle);
    }
}
