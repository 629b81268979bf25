/*
 * Robolectric tests of the Settings tab. Each test starts MainActivity, taps the settings tab and
 * opens a sub-screen by clicking the overview entry whose fragment name matches. It then changes
 * preferences through set(), which runs the change listener before storing, as a user's change
 * would. Results are read from the default SharedPreferences, the action bar, the fragment back
 * stack, AppStore's recorded purchases, permission requests, the posted notification, dialogs and
 * media players. Setup and teardown clear AppCompat's static activity list and reset the static
 * purchase state and the process-wide night mode, because these outlive a single test.
 */
package com.galviro.calendarnotification.ui;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.READ_CONTACTS;
import static android.content.res.Configuration.UI_MODE_NIGHT_MASK;
import static android.content.res.Configuration.UI_MODE_NIGHT_YES;
import static androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.preference.*;

import app.events.EventItem;
import app.events.EventLoader;
import app.storage.SettingsDatabase;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.activities.MainActivity;
import com.galviro.calendarnotification.ui.preferencefragments.*;

import host.Device;
import host.store.AppStore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Milliseconds in one day. It steps from tomorrow's start to the day after.
     */
    private static final long DAY = 86400000L;
    /**
     * Product id that AppStore's purchase flag and its startedPurchases list are keyed by.
     */
    private static final String PRO = ProVersion.PRODUCT_ID;
    /**
     * Kept so the dark-mode tests can reach the activity after recreation and drive its lifecycle.
     */
    private ActivityController<MainActivity> ctl;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        appCompatForgetsActivities();
        // startedPurchases is static, so purchases started by an earlier test are dropped first.
        AppStore.startedPurchases.clear();
        // Marks the first start as done, the state in which MainActivity does not ask for the
        // intro.
        prefs().edit().putBoolean("firstStart", false).commit();
    }

    @After
    public void unpaid() throws Exception {
        // The bought flag is static in AppStore, so it is reset for the next test.
        AppStore.setBoughtForTest(PRO, false);
        appCompatForgetsActivities();
        // The default night mode is process-wide, so a dark-mode test would otherwise leak into
        // later ones.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    // A night-mode change recreates every activity AppCompat knows, those of earlier tests too.
    private static void appCompatForgetsActivities() throws Exception {
        // A private static field read by reflection. If AppCompat renames it, getDeclaredField
        // throws and every test fails in setup.
        Field f = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        f.setAccessible(true);
        ((Collection<?>) f.get(null)).clear();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Device.context());
    }

    // Starts the app and clicks the Settings tab.
    private void launch() {
        // setup() runs create, start and resume. The controller is kept in ctl for later lifecycle
        // calls.
        main = (ctl = Robolectric.buildActivity(MainActivity.class).setup()).get();
        main.findViewById(R.id.navigation_settings).performClick();
        Device.idle();
    }

    private FragmentManager fm() {
        return main.getSupportFragmentManager();
    }

    // Clicks the overview entry naming this screen and returns the screen shown.
    private PreferenceFragmentCompat open(Class<?> screen) {
        // The overview is tagged "SetupSettingsFragment", and every sub-screen is looked up by the
        // shared tag "PreferenceFragment". An entry is clicked only when its fragment name equals
        // the class name, so entries without a fragment are never clicked.
        PreferenceScreen s = ((PreferenceFragmentCompat) fm().findFragmentByTag("SetupSettingsFragment")).getPreferenceScreen();
        for (int n = 0; n < s.getPreferenceCount(); n++)
            if (screen.getName().equals(s.getPreference(n).getFragment())) s.getPreference(n).performClick();
        Device.idle();
        return (PreferenceFragmentCompat) fm().findFragmentByTag("PreferenceFragment");
    }

    private void back() {
        // Goes through the activity's own back handling, which the tests check for popping a
        // screen, leaving settings and finishing.
        main.onBackPressed();
        Device.idle();
    }

    // Changes a setting as the user does: the listener decides, then the preference persists.
    private static void set(Preference p, Object v) {
        // A false return means the listener rejected the value, so nothing is stored. Only
        // two-state and list preferences are written here. For other types, such as the colour
        // pickers, only what the listener itself stores remains.
        if (!p.callChangeListener(v)) return;
        if (p instanceof TwoStatePreference) ((TwoStatePreference) p).setChecked((Boolean) v);
        if (p instanceof ListPreference) ((ListPreference) p).setValue((String) v);
    }

    private String title() {
        return main.getSupportActionBar().getTitle().toString();
    }

    private boolean up() {
        // The up arrow is shown exactly when the DISPLAY_HOME_AS_UP bit is set in the display
        // options.
        return (main.getSupportActionBar().getDisplayOptions() & DISPLAY_HOME_AS_UP) != 0;
    }

    private static long tomorrow() {
        // Events placed at hour offsets from this value, such as 12 * 3600000L for noon, fall on
        // tomorrow's date.
        return new EventLoader(Device.context()).startOfToday().getTimeInMillis() + DAY;
    }

    private String loaded() {
        // loadEvents fills the static EventLoader.events list, which is read right after. Titles
        // are joined with commas, and the result is an empty string when nothing loads.
        new EventLoader(main).loadEvents();
        List<String> t = new ArrayList<>();
        for (EventItem e : EventLoader.events) t.add(e.title);
        return String.join(",", t);
    }

    // The first notification row as the test button posts it.
    private TextView row() {
        // The test button sits on the overview, so the sub-screen is left first. Its post appears
        // under notification id 1.
        back();
        ((PreferenceFragmentCompat) fm().findFragmentByTag("SetupSettingsFragment")).findPreference("app.testbutton").performClick();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        // The expanded RemoteViews are inflated into a throwaway FrameLayout, so the title view's
        // colours can be read.
        return shadowOf(nm).getNotification(1).bigContentView.apply(Device.context(), new FrameLayout(Device.context())).findViewById(R.id.notification_title);
    }

    @Test
    public void everyEntryOpensItsScreenWithTitleAndUpArrowAndBackReturnsToTheOverview() {
        launch();
        assertEquals("Einstellungen", title());
        // Each pair holds a screen class and the header string expected as the action bar title.
        Object[][] screens = {{FragmentFilter.class, R.string.first_header}, {FragmentDetails.class, R.string.second_header},
                {FragmentBirthday.class, R.string.fourth_header}, {FragmentDesign.class, R.string.fifth_header},
                {FragmentSound.class, R.string.sixth_header}, {FragmentAppSettings.class, R.string.third_header}};
        for (Object[] s : screens) {
            PreferenceFragmentCompat f = open((Class<?>) s[0]);
            assertSame(s[0], f.getClass());
            // Every sub-screen must be placed in the R.id.settings container.
            assertEquals(R.id.settings, f.getId());
            assertEquals(main.getString((int) s[1]), title());
            assertTrue(up());
            back();
            assertEquals("Einstellungen", title());
            assertFalse(up());
            assertTrue(fm().findFragmentByTag("SetupSettingsFragment").isVisible());
        }
    }

    @Test
    public void upGoesBackAnUnnamedEntryStaysTheOverviewLeavesSettingsAndAnEmptyStackFinishes() {
        launch();
        open(FragmentDetails.class);
        // The home item must be handled, returning true, and act like back.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Device.idle();
        assertEquals("Einstellungen", title());
        // Pushes an empty, unnamed back-stack entry, so back with it on top must keep the overview
        // and leave two entries.
        fm().beginTransaction().addToBackStack(null).commit();
        Device.idle();
        back();
        assertEquals(2, fm().getBackStackEntryCount());
        fm().popBackStackImmediate();
        back();
        // Once that entry is popped by hand, back leaves settings and empties the stack. Only a
        // further back, with nothing left, finishes the activity.
        assertEquals(0, fm().getBackStackEntryCount());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void filterDayCountAndSwitchesChangeWhatEventLoaderLoads() {
        // Registers the fake providers the Device.event inserts and EventLoader's queries go to.
        Device.providers();
        long d = tomorrow();
        // The all-day event runs from UTC midnight of tomorrow's local date to that of the day
        // after, as the calendar stores it.
        Device.event("Privat", "Ganztags", Device.utcMidnight(1), Device.utcMidnight(2), true, null);
        Device.event("Privat", "Einzeln", d + 12 * 3600000L, d + 13 * 3600000L, false, null);
        // Repeats daily, but Device.event stores only tomorrow's 14:00 to 15:00 occurrence as an
        // instance row.
        Device.event("Privat", "Serie", d + 14 * 3600000L, d + 15 * 3600000L, false, "FREQ=DAILY");
        // Noon of the day after tomorrow, so it loads only once the day count is raised.
        Device.event("Privat", "Danach", d + DAY + 12 * 3600000L, d + DAY + 13 * 3600000L, false, null);
        // Selects the calendar by display name and saves the selection through SettingsDatabase,
        // so loadEvents reads only this calendar.
        new EventLoader(Device.context()).selectedCalendars.add("Privat");
        SettingsDatabase db = new SettingsDatabase(Device.context());
        db.saveCalendars(db);
        launch();
        PreferenceFragmentCompat f = open(FragmentFilter.class);
        ListPreference days = f.findPreference("app.numberOfDays");
        // Without the purchase, the entries come from the plain number_of_days arrays.
        assertArrayEquals(main.getResources().getTextArray(R.array.number_of_days_data), days.getEntryValues());
        assertArrayEquals(main.getResources().getTextArray(R.array.number_of_days), days.getEntries());
        // With the default day count, the three events up to tomorrow load and the one after them
        // does not.
        assertEquals("| Ganztags,| Einzeln,| Serie", loaded());
        set(days, "3");
        // With the day count set to "3" just above, the event on the day after tomorrow is
        // included.
        assertEquals("| Ganztags,| Einzeln,| Serie,| Danach", loaded());
        set(f.findPreference("app.wholeDayEvents"), false);
        // Turning whole-day events off drops only the all-day event. Each following switch drops
        // one more kind until nothing loads.
        assertEquals("| Einzeln,| Serie,| Danach", loaded());
        set(f.findPreference("app.recurringEvents"), false);
        assertEquals("| Einzeln,| Danach", loaded());
        set(f.findPreference("app.singleEvents"), false);
        assertEquals("", loaded());
    }

    @Test
    public void paidFilterOffersTheProDayCounts() {
        AppStore.setBoughtForTest(PRO, true);
        launch();
        ListPreference days = open(FragmentFilter.class).findPreference("app.numberOfDays");
        // After the purchase, the same preference offers the _pro arrays instead.
        assertArrayEquals(main.getResources().getTextArray(R.array.number_of_days_data_pro), days.getEntryValues());
        assertArrayEquals(main.getResources().getTextArray(R.array.number_of_days_pro), days.getEntries());
    }

    @Test
    public void birthdaysAskForContactsARefusalTurnsThemOffAndTheUnpaidIconStartsTheUpgrade() {
        launch();
        PreferenceFragmentCompat f = open(FragmentBirthday.class);
        set(f.findPreference("app.birthdays"), true);
        // Switching birthdays on without the contacts grant requests READ_CONTACTS with code 1,
        // while the switch itself is already stored on.
        PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {READ_CONTACTS}, r.requestedPermissions);
        assertEquals(1, r.requestCode);
        assertTrue(prefs().getBoolean("app.birthdays", false));
        // -1 is PackageManager.PERMISSION_DENIED. Refusing under code 1 turns the birthday switch
        // back off.
        main.onRequestPermissionsResult(1, r.requestedPermissions, new int[] {-1});
        assertFalse(prefs().getBoolean("app.birthdays", true));
        set(f.findPreference("app.birthdaysIcon"), true);
        // Without the purchase, the icon switch starts the PRO purchase instead of taking effect.
        assertEquals(List.of(PRO), AppStore.startedPurchases);
    }

    @Test
    public void grantedOrPaidBirthdaysAskNothingTheIconFollowsTheSwitchAndOnlyRefusalsOfCode1TurnOff() {
        Device.grant(READ_CONTACTS);
        AppStore.setBoughtForTest(PRO, true);
        launch();
        PreferenceFragmentCompat f = open(FragmentBirthday.class);
        Preference icon = f.findPreference("app.birthdaysIcon");
        // The icon preference stays disabled while birthdays are off and becomes enabled once the
        // switch is on.
        assertFalse(icon.isEnabled());
        set(f.findPreference("app.birthdays"), true);
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertTrue(icon.isEnabled());
        set(icon, true);
        assertTrue(AppStore.startedPurchases.isEmpty());
        String[] p = {READ_CONTACTS};
        // A denial under any code other than 1 is ignored, and a grant (0) under code 1 keeps the
        // switch on.
        main.onRequestPermissionsResult(0, p, new int[] {-1});
        main.onRequestPermissionsResult(1, p, new int[] {0});
        assertTrue(prefs().getBoolean("app.birthdays", false));
        // An empty result array under code 1 counts as a refusal and turns birthdays off.
        main.onRequestPermissionsResult(1, p, new int[0]);
        assertFalse(prefs().getBoolean("app.birthdays", true));
    }

    @Test
    public void customColoursShowTheirPickersAndTheNotificationRowsUseThem() {
        Device.providers();
        Device.grant(READ_CALENDAR);
        // One event at noon tomorrow gives the test notification a row whose colours can be read.
        Device.event("Privat", "Termin", tomorrow() + 12 * 3600000L, tomorrow() + 13 * 3600000L, false, null);
        launch();
        PreferenceFragmentCompat f = open(FragmentDesign.class);
        // The two pickers are absent until their "custom" choice is made.
        assertNull(f.findPreference("app.text_color_picker"));
        assertNull(f.findPreference("app.background_color_picker"));
        set(f.findPreference("app.is_custom_text_color"), "isCustomTextColor");
        set(f.findPreference("app.text_color_picker"), 0xFF112233);
        set(f.findPreference("app.is_custom_background_color"), "isCustomBackgroundColor");
        set(f.findPreference("app.background_color_picker"), 0xFF445566);
        // The chosen text colour is stored as an int under "textColorSaved".
        assertEquals(0xFF112233, prefs().getInt("textColorSaved", 0));
        TextView row = row();
        assertEquals(0xFF112233, row.getCurrentTextColor());
        assertEquals(0xFF445566, ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void reopenedPickersStillStoreAndStandardHidesThemAndDropsTheColours() {
        Device.providers();
        Device.grant(READ_CALENDAR);
        Device.event("Privat", "Termin", tomorrow() + 12 * 3600000L, tomorrow() + 13 * 3600000L, false, null);
        // Both custom flags are preset, so the pickers already exist when the screen opens.
        prefs().edit().putBoolean("isCustomTextColor", true).putBoolean("isCustomBackgroundColor", true).commit();
        launch();
        PreferenceFragmentCompat f = open(FragmentDesign.class);
        set(f.findPreference("app.text_color_picker"), 0xFF010203);
        set(f.findPreference("app.background_color_picker"), 0xFF040506);
        assertEquals(0xFF010203, prefs().getInt("textColorSaved", 0));
        assertEquals(0xFF040506, prefs().getInt("backgroundColorSaved", 0));
        set(f.findPreference("app.is_custom_text_color"), "standard");
        set(f.findPreference("app.is_custom_background_color"), "standard");
        // Choosing "standard" removes the pickers again.
        assertNull(f.findPreference("app.text_color_picker"));
        assertNull(f.findPreference("app.background_color_picker"));
        TextView row = row();
        // After "standard", the stored colours are no longer applied, and the row has no
        // background drawable.
        assertNotEquals(0xFF010203, row.getCurrentTextColor());
        assertNull(row.getBackground());
    }

    private Dialog dialog(Preference sound) {
        sound.performClick();
        // Returns null when the click showed no dialog, which the unpaid test relies on.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void paidSoundDialogPlaysTheTappedSoundAndConfirmSavesItForTheChannel() {
        List<DataSource> played = new ArrayList<>();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each player's shadow so its state can be checked after playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Supplies media info for any data source, so the shadow player accepts it, and records
        // each source played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo();
        });
        AppStore.setBoughtForTest(PRO, true);
        launch();
        Preference sound = open(FragmentSound.class).findPreference("app.sound");
        Dialog d = dialog(sound);
        assertTrue(d.isShowing());
        // With no sound stored, the standard choice is preselected.
        assertEquals(R.id.standard, ((RadioGroup) d.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        d.findViewById(R.id.eule).performClick();
        assertEquals(1, played.size());
        // After one second of looper time the player has reached END, the state that follows
        // release().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // button2 confirms. It stores the sound name and the button id and updates the summary.
        d.findViewById(R.id.button2).performClick();
        assertFalse(d.isShowing());
        assertEquals("eule", prefs().getString("sound", null));
        assertEquals(R.id.eule, prefs().getInt("soundID", 0));
        assertEquals("eule", sound.getSummary().toString());
        // Building a NotificationBuilder creates a channel named after the stored sound, whose
        // sound URI points at that raw resource.
        new app.notification.NotificationBuilder(main);
        assertEquals("android.resource://" + main.getPackageName() + "/" + R.raw.eule,
                main.getSystemService(NotificationManager.class).getNotificationChannel("eule").getSound().toString());
    }

    @Test
    public void unpaidSoundStartsTheUpgradeAndCancelSavesNothing() {
        prefs().edit().putString("sound", "glocke").putInt("soundID", R.id.glocke).commit();
        launch();
        Preference sound = open(FragmentSound.class).findPreference("app.sound");
        // Without the purchase, the click shows no dialog and starts the PRO purchase.
        assertNull(dialog(sound));
        assertEquals(List.of(PRO), AppStore.startedPurchases);
        AppStore.setBoughtForTest(PRO, true);
        back();
        sound = open(FragmentSound.class).findPreference("app.sound");
        assertEquals("glocke", sound.getSummary().toString());
        Dialog d = dialog(sound);
        // The stored sound is preselected on reopening.
        assertEquals(R.id.glocke, ((RadioGroup) d.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        d.findViewById(R.id.standard).performClick();
        // button1 closes without saving, so the previously stored sound, its id and the summary
        // stay unchanged.
        d.findViewById(R.id.button1).performClick();
        assertFalse(d.isShowing());
        assertEquals("glocke", prefs().getString("sound", null));
        assertEquals(R.id.glocke, prefs().getInt("soundID", 0));
        assertEquals("glocke", sound.getSummary().toString());
    }

    private boolean night() {
        // The night flag is kept in its own named preferences file, not in the default one that
        // prefs() reads.
        return main.getSharedPreferences("com.example.calendarnotification", Context.MODE_PRIVATE).getBoolean("IsNightMode", false);
    }

    private boolean nightShown() {
        // Reads through ctl.get() because a night-mode change recreates the activity, and main
        // would still point at the old one.
        return (ctl.get().getResources().getConfiguration().uiMode & UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES;
    }

    @Test
    public void darkModeFlipsAndAppliesBatteryOpensItsSettingsAndUnpaidWakeLockStartsTheUpgrade() throws Exception {
        launch();
        PreferenceFragmentCompat f = open(FragmentAppSettings.class);
        f.findPreference("app.batterySaverOff").performClick();
        // The battery entry starts the system screen for ignoring battery optimisations.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        set(f.findPreference("app.wakeLock"), true);
        assertEquals(List.of(PRO), AppStore.startedPurchases);
        assertFalse(nightShown());
        set(f.findPreference("app.darkmode"), true);
        // Idling lets the recreation caused by the night-mode change run.
        Device.idle();
        assertTrue(night());
        assertTrue(nightShown());
        assertTrue(ctl.get().getSupportFragmentManager().findFragmentByTag("PreferenceFragment") instanceof FragmentAppSettings);
        // The recreated activity restores the app-settings screen with two back-stack entries.
        assertEquals(2, ctl.get().getSupportFragmentManager().getBackStackEntryCount());
        ctl.pause().stop().destroy();
        // The default mode is reset to day before a fresh start, so MODE_NIGHT_YES afterwards
        // comes from the stored flag.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        Device.idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(nightShown());
    }

    @Test
    public void darkModeFlipsBackAndPaidWakeLockAsksNothing() {
        AppStore.setBoughtForTest(PRO, true);
        launch();
        PreferenceFragmentCompat f = open(FragmentAppSettings.class);
        set(f.findPreference("app.wakeLock"), true);
        assertTrue(AppStore.startedPurchases.isEmpty());
        // With the purchase, the wake-lock switch is stored on and no purchase is started.
        assertTrue(prefs().getBoolean("app.wakeLock", false));
        set(f.findPreference("app.darkmode"), true);
        set(f.findPreference("app.darkmode"), false);
        Device.idle();
        assertFalse(night());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Turning dark mode off clears the flag, sets the default mode to day and shows the day
        // configuration.
        assertFalse(nightShown());
    }
}
