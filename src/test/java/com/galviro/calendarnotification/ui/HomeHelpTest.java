/*
 * Exercises MainActivity's home list and help tab under Robolectric, with the first start marked
 * done. row(i) clicks list entry i: 0 activates the daily alarm through a time picker, 1 opens the
 * calendar choice dialog, 2 the battery screen, 3 deactivates and 4 starts the upgrade purchase.
 * Alarms are read from the shadow AlarmManager. newProcess() clears AlarmScheduler's static fields
 * to mimic a restarted process, and the purchase flag in AppStore is reset after each test.
 */
package com.galviro.calendarnotification.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.events.EventItem;
import app.events.EventLoader;
import app.notification.AlarmScheduler;
import app.notification.AlarmTimePicker;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.activities.BatteryManagement;
import com.galviro.calendarnotification.activities.MainActivity;
import com.galviro.calendarnotification.notificationsetup.AlertReceiver;
import com.galviro.calendarnotification.notificationsetup.StartReveiver;

import host.Device;
import host.store.AppStore;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeHelpTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Device.providers();
        // With firstStart false, MainActivity does not open the intro that StartTest sees on a
        // first start.
        prefs().edit().putBoolean("firstStart", false).apply();
    }

    @After
    public void tearDown() {
        // The bought flag set through AppStore outlives a single test, so it is cleared here to
        // keep a purchase from carrying into the next one.
        AppStore.setBoughtForTest(ProVersion.PRODUCT_ID, false);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Device.context());
    }

    private MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        return main;
    }

    private void row(int i) {
        ListView list = main.findViewById(R.id.listMain);
        // getView builds the row so performItemClick has a view to pass; the position and the id
        // are both i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Device.idle();
    }

    private String status() {
        return ((TextView) main.findViewById(R.id.textView)).getText().toString();
    }

    private static List<ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    // Row 0 with the permission granted, then the picker's choice of now + minutes; returns the expected alarm time
    private Calendar activate(int minutes) {
        row(0);
        // Runs the pending platform fragment transaction so the time picker fragment can be found
        // by its tag.
        main.getFragmentManager().executePendingTransactions();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        int h = at.get(Calendar.HOUR_OF_DAY), m = at.get(Calendar.MINUTE);
        ((AlarmTimePicker) main.getFragmentManager().findFragmentByTag("time picker")).onTimeSet(null, h, m);
        at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, h);
        at.set(Calendar.MINUTE, m);
        at.set(Calendar.SECOND, 0);
        // Expected rule: a time already past today fires tomorrow. With minutes -2 the time is two
        // minutes ago, so it lands tomorrow. At 23:59 with minutes 2 the time is 00:01, which is
        // also before now and so lands tomorrow.
        if (at.before(Calendar.getInstance())) at.add(Calendar.DATE, 1);
        return at;
    }

    private static void assertAlarmAt(Calendar at, List<ScheduledAlarm> alarms) {
        // Exactly one alarm, aimed at AlertReceiver, that wakes the device (RTC_WAKEUP) and is
        // exact, with a zero-length window.
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlertReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(0, alarm.getWindowLengthMs());
        // The milliseconds are not zeroed, so a 1.5 s tolerance absorbs them and the test's
        // running time.
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime, 1500);
    }

    private static void newProcess() {
        // Clearing both static fields forces later code to read the alarm text and time back from
        // storage, as after a process restart.
        AlarmScheduler.alarmText = null;
        AlarmScheduler.alarmTime = null;
    }

    private static long event(String calendar, String title) {
        // Starts one hour from now and lasts one hour, so it falls within the loaded range; it has
        // no repeat rule.
        long begin = System.currentTimeMillis() + 3600000;
        return Device.event(calendar, title, begin, begin + 3600000, false, null);
    }

    @Test
    public void activateAsksForCalendarsThenSetsAlarmThatSurvivesBoot() {
        start();
        row(0);
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Without the calendar permission, row 0 only requests it and opens no time picker.
        assertNull(main.getFragmentManager().findFragmentByTag("time picker"));

        Device.grant(Manifest.permission.READ_CALENDAR);
        event("Arbeit", "A");
        event("Privat", "P");
        // A time 2 minutes ago is already past, so the alarm lands tomorrow; activating also
        // selects every calendar.
        Calendar at = activate(-2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        assertEquals(Arrays.asList("Arbeit", "Privat"), EventLoader.selectedCalendars);
        // The status joins the set text, the short local time and the suffix Uhr.
        assertEquals(main.getString(R.string.notification_set) + " "
                + DateFormat.getTimeInstance(DateFormat.SHORT).format(at.getTime()) + " Uhr", status());
        assertTrue(prefs().getBoolean("app.alarmActivated", false));
        assertAlarmAt(at, alarms(main));

        newProcess();
        // StartReveiver is called directly after newProcess, so the same alarm and the full
        // selection must come back from storage.
        new StartReveiver().onReceive(Device.context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAlarmAt(at, alarms(Device.context()));
        assertEquals(Arrays.asList("Arbeit", "Privat"), EventLoader.selectedCalendars);
    }

    @Test
    public void chooseCalendarsConfirmKeepsCheckedSetCancelKeepsEarlier() {
        Device.grant(Manifest.permission.READ_CALENDAR);
        event("Arbeit", "A");
        event("Privat", "P");
        start();
        // Both calendars start checked; clicking position 1 unchecks Privat.
        ListView list = openCalendars(true, true);
        list.performItemClick(null, 1, 1);
        // button2 closes the dialog without saving: on reopening, both rows are checked again.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        list = openCalendars(true, true);

        list.performItemClick(null, 1, 1);
        // button1 saves the change, and a restarted activity reopens the dialog with only Arbeit
        // checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        start();
        openCalendars(true, false);

        prefs().edit().putBoolean("app.alarmActivated", true).apply();
        AlarmScheduler.alarmTime = System.currentTimeMillis();
        // With the alarm on, the receiver's load holds only Arbeit's event, so the saved choice
        // drives the notification.
        new AlertReceiver().onReceive(Device.context(), new Intent());
        List<String> titles = new ArrayList<>();
        for (EventItem e : EventLoader.events) titles.add(e.title);
        assertEquals(Arrays.asList("| A"), titles);
    }

    private ListView openCalendars(boolean... checked) {
        row(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.list);
        assertEquals(Arrays.asList("Arbeit", "Privat"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        for (int i = 0; i < checked.length; i++) assertEquals(checked[i], list.isItemChecked(i));
        return list;
    }

    @Test
    public void batteryRowOpensScreenWhoseButtonsOpenSettingsAndUpLeaves() {
        start();
        row(2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BatteryManagement.class.getName(), intent.getComponent().getClassName());
        BatteryManagement battery = Robolectric.buildActivity(BatteryManagement.class, intent).setup().get();
        // The battery screen's content root holds its buttons in order: 0 opens the system
        // settings, 1 a chooser for the battery optimisation list.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) battery.findViewById(android.R.id.content)).getChildAt(0);

        buttons.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(battery).getNextStartedActivity().getAction());
        buttons.getChildAt(1).performClick();
        Intent chooser = shadowOf(battery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // checkActivities(true) makes unresolvable intents throw ActivityNotFoundException; the
        // screen then shows a toast instead of finishing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        buttons.getChildAt(1).performClick();
        assertEquals("ACTIVITY_NOT_FOUND_EXCEPTION", ShadowToast.getTextOfLatestToast());

        assertFalse(battery.isFinishing());
        shadowOf(battery).clickMenuItem(android.R.id.home);
        assertTrue(battery.isFinishing());
    }

    @Test
    public void deactivateCancelsAlarmSavesOffAndBootSetsNoAlarm() {
        Device.grant(Manifest.permission.READ_CALENDAR);
        start();
        activate(5);
        row(3);
        String off = main.getString(R.string.notification_off);
        assertEquals(off, status());
        // Row 3 cancels the alarm, saves the switch as off and shows the off status; all three
        // survive a restart and a boot.
        assertTrue(alarms(main).isEmpty());
        assertFalse(prefs().getBoolean("app.alarmActivated", true));

        newProcess();
        new StartReveiver().onReceive(Device.context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarms(Device.context()).isEmpty());
        start();
        assertEquals(off, status());
    }

    @Test
    public void upgradeRowStartsPurchaseAndAppStaysUnpaid() {
        AppStore.startedPurchases.clear();
        start();
        row(4);
        // startedPurchases was cleared at the start, so exactly one purchase of the product was
        // started. With nothing bought, the upgrade row stays.
        assertEquals(Arrays.asList(ProVersion.PRODUCT_ID), AppStore.startedPurchases);
        assertFalse(new ProVersion().isProVersion(main));
        assertEquals(5, ((ListView) start().findViewById(R.id.listMain)).getCount());
    }

    @Test
    public void homeStatusIsOffWithoutFireTimeElseTheStoredText() {
        Device.grant(Manifest.permission.READ_CALENDAR);
        // A leftover text with no fire time still shows off; the text only counts once a fire time
        // exists.
        AlarmScheduler.alarmText = "stale";
        start();
        assertEquals(main.getString(R.string.notification_off), status());

        activate(5);
        String set = status();
        newProcess();
        start();
        // After a simulated restart, the status is restored from storage and matches the one shown
        // right after activation.
        assertEquals(set, status());
    }

    @Test
    public void helpButtonsOpenMailChooserAndPrivacyPageOrToast() {
        start();
        main.findViewById(R.id.navigation_help).performClick();
        Device.idle();
        // With checkActivities(true) neither intent resolves, so both buttons show a toast and
        // MainActivity stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.emailbutton).performClick();
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.datenschutz).performClick();
        assertEquals("There is no browser installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        main.findViewById(R.id.datenschutz).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://privacy.example/policy", page.getDataString());
        main.findViewById(R.id.emailbutton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Once both intents have started, MainActivity is finishing, unlike in the toast case.
        assertTrue(main.isFinishing());
    }

    @Test
    public void chooseCalendarsWithoutPermissionOnlyAsks() {
        start();
        row(1);
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void paidVersionShowsNoUpgradeRow() {
        AppStore.setBoughtForTest(ProVersion.PRODUCT_ID, true);
        assertEquals(4, ((ListView) start().findViewById(R.id.listMain)).getCount());
    }

    @Test
    public void laterTimeIsSetForTodayAndReplacesTheEarlierAlarm() {
        Device.grant(Manifest.permission.READ_CALENDAR);
        start();
        activate(-2);
        // The later time today replaces the alarm set for tomorrow, since assertAlarmAt requires
        // exactly one alarm.
        assertAlarmAt(activate(2), alarms(main));
    }
}
