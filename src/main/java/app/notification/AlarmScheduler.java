/*
 * Schedules a single broadcast to AlertReceiver at the time held in the static alarmTime. The
 * static fields are filled elsewhere before scheduleAlarm runs; it reads alarmTime, moves it a day
 * ahead when already past and registers it with AlarmManager.
 */
package app.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.storage.SettingsDatabase;

import com.galviro.calendarnotification.notificationsetup.AlertReceiver;

import java.util.Calendar;

// Set Alarm
public class AlarmScheduler
{
    public static Long alarmTime;
    public static String alarmText;
    public static String alarmTimeString;
    public static Boolean alarmActivated;

    public void scheduleAlarm(Calendar calendar, Context context, SettingsDatabase preferenceHelper)
    {
        // Set Time
        preferenceHelper.saveFireTime(preferenceHelper);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 1 and the same receiver intent on every call, so a new schedule replaces
        // the alarm already registered instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, AlertReceiver.class), 0);

        // The passed calendar is overwritten; alarmTime must be set before this call, since a null
        // value cannot be unboxed.
        calendar.setTimeInMillis(alarmTime);

        // If the Calendar set for today is before the current time, add another day
        if (calendar.before(Calendar.getInstance()))
        {
            // Example: a 07:00 time picked at 09:00 fires at 07:00 the next day.
            calendar.add(Calendar.DATE, 1);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // More exact alrams protected against doze
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // From KitKat on, plain set may be deferred, so setExact keeps the chosen minute.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        else
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
