/*
 * Restores the daily alarm after the broadcast it is registered for, since alarms set with
 * AlarmManager are cleared when the device restarts. It acts only if autostart is allowed (default
 * true) and the alarm is enabled (default false). It reloads events and settings, then schedules
 * AlertReceiver at the stored time of day.
 */
package com.galviro.calendarnotification.notificationsetup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.events.EventLoader;
import app.notification.AlarmScheduler;
import app.storage.SettingsDatabase;

import java.util.Calendar;

public class StartReveiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent bootIntent)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        EventLoader.allowAutostart = prefs.getBoolean("app.allowAutostart", true);
        AlarmScheduler.alarmActivated = prefs.getBoolean("app.alarmActivated", false);

        if(EventLoader.allowAutostart && AlarmScheduler.alarmActivated)
        {
            Context c = context.getApplicationContext();

            // Load events
            EventLoader el = new EventLoader(context);
            el.loadEvents();

            // Get current data from database
            SettingsDatabase mydb = new SettingsDatabase(c);
            // Loads stored settings, including the alarm time read below, before it is used.
            mydb.loadSettings(mydb);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(AlarmScheduler.alarmTime);
            if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DATE, 1);
            mydb.saveFireTime(mydb);

            // Create alarm
            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(c, AlertReceiver.class);
            // Same request code and target as AlertReceiver's own scheduling, so this replaces any
            // matching pending alarm instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 1, intent, 0);

            // Recomputed from the stored time. With a stored time of 07:30 today, a 09:00 start
            // schedules 07:30 tomorrow, and a 06:00 start keeps 07:30 today.
            calendar.setTimeInMillis(AlarmScheduler.alarmTime);
            if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DATE, 1);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Exact, Doze-tolerant alarms from M on, setExact from KitKat on, and plain set
                // before that.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                else am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }
}
