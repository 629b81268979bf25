/*
 * Drives the daily notification job end to end under Robolectric. Each test seeds events in the
 * host calendar provider and, through store(), writes the alarm switch, the selected calendars and
 * the fire time. It then fires AlertReceiver, ButtonReceiver, a boot broadcast or the settings
 * test button. Results are read from notification 1, the shadow AlarmManager's next alarm and
 * settings reloaded from the database. store() also sets the static EventLoader.selectedCalendars
 * and AlarmScheduler.alarmTime that the app code reads.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.events.EventLoader;
import app.notification.AlarmScheduler;
import app.storage.SettingsDatabase;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.activities.MainActivity;
import com.galviro.calendarnotification.notificationsetup.AlertReceiver;
import com.galviro.calendarnotification.notificationsetup.ButtonReceiver;

import host.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private final Context ctx = Device.context();
    private final SettingsDatabase db = new SettingsDatabase(ctx);

    @Before
    public void setUp() {
        Device.providers();
    }

    @Test
    public void alarmPostsTheEventsAndSetsTheNextAlarmOneDayLater() {
        // Twelve events, T11 down to T0, are inserted latest first at 12:00 plus i minutes today.
        // The big view lists them from T0 at 12:00 and stops at 11 rows, while the small view
        // shows 2.
        for (int i = 11; i >= 0; i--) Device.event("Privat", "T" + i, at(0, 12) + i * 60000L, at(0, 13), false, null);
        store(true, "Privat", at(1, 7));

        new AlertReceiver().onReceive(ctx, new Intent(ctx, AlertReceiver.class));

        Notification n = posted();
        assertEquals(2, rows(n.contentView).getChildCount());
        ViewGroup big = rows(n.bigContentView);
        assertEquals(11, big.getChildCount());
        // Titles carry a "| " prefix, and the day column shows the label for today.
        assertEquals("| T0", text(big, 0, R.id.notification_title));
        assertEquals("12:00", text(big, 0, R.id.notification_time));
        assertEquals(ctx.getString(R.string.heute), text(big, 0, R.id.notification_day));
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // The stored fire time, 07:00 tomorrow, moves on one day to 07:00 the day after.
        assertEquals(at(2, 7), alarm.triggerAtTime);
        assertEquals(AlertReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Clearing the static field first means the value checked next can only come from the
        // database, which proves the receiver saved the new fire time.
        AlarmScheduler.alarmTime = null;
        db.loadSettings(db);
        assertEquals(at(2, 7), (long) AlarmScheduler.alarmTime);
    }

    @Test
    public void alarmOffPostsNothingAndNoEventsGiveTheNoEventsNotification() {
        // With the alarm off nothing is posted and no alarm is set. Once the alarm is on, the
        // event on day 5 lies outside the loaded range, so the no-events notification is posted.
        Device.event("Privat", "Later", at(5, 12), at(5, 13), false, null);
        store(false, "Privat", at(0, 7));
        new AlertReceiver().onReceive(ctx, new Intent(ctx, AlertReceiver.class));
        assertNull(nm().getNotification(1));
        assertNull(nextAlarm());

        prefs().edit().putBoolean("app.alarmActivated", true).commit();
        new AlertReceiver().onReceive(ctx, new Intent(ctx, AlertReceiver.class));
        assertEquals(ctx.getString(R.string.notification_title_noEvents), posted().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tappingARowOpensThatEventInTheCalendar() {
        Device.event("Privat", "Other", at(0, 9), at(0, 10), false, null);
        // Rows sort by begin, so Other at 09:00 today is row 0 and Arzt tomorrow is row 1.
        long id = Device.event("Privat", "Arzt", at(1, 9), at(1, 10), false, null);
        store(true, "Privat", at(0, 7));
        new AlertReceiver().onReceive(ctx, new Intent(ctx, AlertReceiver.class));

        // FLAG_NO_CREATE returns only a broadcast that already exists, here with request code 1
        // and action event1. Its saved intent is what tapping Arzt's row delivers.
        Intent row = shadowOf(PendingIntent.getBroadcast(ctx, 1, new Intent(ctx, ButtonReceiver.class).setAction("event1"), PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
        new ButtonReceiver().onReceive(ctx, row);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The opened event is Arzt's: its row id is in the view URI, and its begin and end are
        // passed as extras.
        assertEquals(CalendarContract.Events.CONTENT_URI.buildUpon().appendPath("" + id).build(), open.getData());
        assertEquals(at(1, 9), open.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(at(1, 10), open.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // There is no third row, so the action event2 starts no activity.
        new ButtonReceiver().onReceive(ctx, row.setAction("event2"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bootSetsTheAlarmAgainOnlyWithAutostartAndAlarmOn() {
        // One hour in the past, so boot has to move the stored fire time forward.
        long past = System.currentTimeMillis() - 3600000L;
        store(false, "Privat", past);
        boot();
        assertNull(nextAlarm());
        prefs().edit().putBoolean("app.alarmActivated", true).putBoolean("app.allowAutostart", false).commit();
        boot();
        assertNull(nextAlarm());

        prefs().edit().putBoolean("app.allowAutostart", true).commit();
        boot();
        // A past fire time moves on one calendar day. Calendar.add keeps the wall-clock time
        // across a daylight-saving change.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(past);
        next.add(Calendar.DATE, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(AlertReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // past plus 2 hours lies one hour ahead of now, so boot schedules it unchanged.
        store(true, "Privat", past + 7200000L);
        boot();
        assertEquals(past + 7200000L, nextAlarm().triggerAtTime);
    }

    @Test
    public void testButtonAsksForCalendarAccessThenSelectsAllCalendarsAndPosts() {
        Device.event("Arbeit", "Meeting", at(0, 9), at(0, 10), false, null);
        Device.event("Privat", "Sport", at(1, 18), at(1, 19), false, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_settings).performClick();
        Device.idle();
        MainActivity.SetupSettingsFragment settings = (MainActivity.SetupSettingsFragment) main.getSupportFragmentManager().findFragmentByTag("SetupSettingsFragment");

        settings.findPreference("app.testbutton").performClick();
        // Without the calendar permission, the test button only requests it and posts nothing.
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(nm().getNotification(1));

        Device.grant(Manifest.permission.READ_CALENDAR);
        settings.findPreference("app.testbutton").performClick();
        // Once the permission is granted, both calendars' events are posted, and the selection
        // saved to the database holds every calendar.
        assertEquals(2, rows(posted().bigContentView).getChildCount());
        new EventLoader(ctx);
        db.loadSettings(db);
        assertEquals(Arrays.asList("Arbeit", "Privat"), EventLoader.selectedCalendars);
    }

    private static long at(int days, int hour) {
        // Device.at takes minutes, so hours are multiplied by 60: at(1, 7) is Device.at(1, 420).
        return Device.at(days, hour * 60);
    }

    private void store(boolean alarmOn, String calendar, long fireTime) {
        prefs().edit().putBoolean("app.alarmActivated", alarmOn).commit();
        EventLoader.selectedCalendars = new ArrayList<>(Arrays.asList(calendar));
        db.saveCalendars(db);
        AlarmScheduler.alarmTime = fireTime;
        db.saveFireTime(db);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private void boot() {
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idle();
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    private org.robolectric.shadows.ShadowNotificationManager nm() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification posted() {
        return nm().getNotification(1);
    }

    private ViewGroup rows(RemoteViews views) {
        // Inflates the RemoteViews into a real view tree; the root's children are the notification
        // rows.
        return (ViewGroup) views.apply(ctx, null);
    }

    private static String text(ViewGroup rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }
}
