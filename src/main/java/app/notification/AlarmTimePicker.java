/*
 * Shows a time picker and, when the user confirms, turns the chosen hour and minute into the
 * notification alarm. onTimeSet stores the enabled flag, writes the status text to the home screen
 * and the time into AlarmScheduler's static fields, then has a new AlarmScheduler register it.
 */
package app.notification;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import app.storage.SettingsDatabase;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.activities.MainActivity;
import com.galviro.calendarnotification.ui.home.HomeFragment;

import java.util.Calendar;

// Time Picker for Notification
public class AlarmTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
    public SettingsDatabase preferenceHelper;

    // Call notification Alarm
    public AlarmScheduler alarmScheduler;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Display time
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        // Set picker style
        return new TimePickerDialog(getActivity(), R.style.DialogTheme, this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    // Time has been set
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Did the user pick an alert time?
        AlarmScheduler.alarmActivated = true;
        preferences.edit().putBoolean("app.alarmActivated", AlarmScheduler.alarmActivated).apply();

        // Set Time
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        // Milliseconds keep the value from Calendar.getInstance, so the alarm falls within the
        // chosen minute rather than at its exact start.
        c.set(Calendar.SECOND, 0);

        // The status text shows only the time; scheduleAlarm may still move the alarm to the next
        // day.
        AlarmScheduler.alarmText = getString(R.string.notification_set) + " " + java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(c.getTime()) + getString(R.string.uhr);

        HomeFragment.statusView.setText(AlarmScheduler.alarmText);

        // Must be set before scheduleAlarm, which reads it to fill the calendar.
        AlarmScheduler.alarmTime = c.getTimeInMillis();
        // Uses MainActivity's static context rather than this fragment's, so MainActivity must
        // have set it before a time is picked.
        preferenceHelper = new SettingsDatabase(MainActivity.activityContext);

        // Set Notification Time
        alarmScheduler = new AlarmScheduler();
        alarmScheduler.scheduleAlarm(c, MainActivity.activityContext, preferenceHelper);
    }
}
