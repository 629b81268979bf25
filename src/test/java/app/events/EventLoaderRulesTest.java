/*
 * Checks which rows EventLoader.loadEvents collects from the host calendar and contacts providers,
 * and how it labels them, with New York as the default time zone. Each test inserts rows through
 * Device, saves the calendar selection with select() and calls load(). load() writes setting pairs
 * to the default preferences, runs a fresh loader and flattens the static EventLoader.events into
 * "title day time" strings. Settings written by one load stay in place for later loads in the same
 * test.
 */
package app.events;

import static host.Device.at;
import static host.Device.utcMidnight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.notification.NotificationBuilder;
import app.storage.SettingsDatabase;

import com.galviro.calendarnotification.R;

import host.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventLoaderRulesTest {
    private final Context ctx = Device.context();
    /**
     * Captured when JUnit builds the test instance, before setUp changes the default, so tearDown
     * can restore the zone for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // West of UTC an all-day event's UTC midnight falls on the local day before
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Device.providers();
        select("Privat");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void rangeFollowsNumberOfDaysWithDayLabelsTimesAndOrder() {
        // Rows are inserted latest first, yet come out in begin order. at takes minutes, so Y
        // starts at 23:59 yesterday, B at 23:59 tomorrow and C at 00:00 the day after. The default
        // two-day range keeps only A and B.
        Device.event("Privat", "C", at(2, 0), at(2, 60), false, null);
        Device.event("Privat", "B", at(2, -1), at(2, 59), false, null);
        Device.event("Privat", "A", at(0, 0), at(0, 60), false, null);
        Device.event("Privat", "Y", at(0, -1), at(0, 59), false, null);

        assertEquals(Arrays.asList("| A Heute 00:00", "| B Morgen 23:59"), load());
        // numberOfDays is stored as a string. A value of 3 brings in C with a third day label, and
        // endOfEventTime adds the end time, 23:59-00:59 for B across midnight.
        assertEquals(Arrays.asList("| A Heute 00:00-01:00", "| B Morgen 23:59-00:59", "| C Übermorgen 00:00-01:00"),
                load("app.numberOfDays", "3", "app.endOfEventTime", true));
        // The three days and end times from the previous load still apply; with app.day off the
        // day column is empty, leaving two spaces.
        assertEquals(Arrays.asList("| A  00:00-01:00", "| B  23:59-00:59", "| C  00:00-01:00"), load("app.day", false));
    }

    @Test
    public void allDayEventsOnlyWithTheWholeDaySetting() {
        // In New York each all-day row's UTC midnight falls on the local evening before its UTC
        // date. Urlaub, dated today, is listed ahead of the 09:00 event, while Gestern, one day
        // earlier, is not.
        Device.event("Privat", "Urlaub", utcMidnight(0), utcMidnight(1), true, null);
        Device.event("Privat", "Gestern", utcMidnight(-1), utcMidnight(0), true, null);
        Device.event("Privat", "Termin", at(0, 540), at(0, 600), false, null);

        assertEquals(Arrays.asList("| Urlaub Heute ganzt.", "| Termin Heute 09:00"), load());
        assertEquals(Arrays.asList("| Urlaub Heute ganztägig", "| Termin Heute 09:00-10:00"), load("app.endOfEventTime", true));
        assertEquals(Arrays.asList("| Termin Heute 09:00-10:00"), load("app.wholeDayEvents", false));
    }

    @Test
    public void repeatingEventsComeFromInstancesAndSingleOnesFromEvents() {
        Device.event("Privat", "Täglich", at(0, 480), at(0, 540), false, "FREQ=DAILY");
        Device.event("Privat", "Einmal", at(0, 600), at(0, 660), false, null);
        // Extra raw rows: a second copy of Einmal in Instances, a cancelled Events row and an
        // Events row with no title. None of them adds an entry below.
        row(Instances.CONTENT_URI, "Einmal", at(0, 600), null);
        row(Events.CONTENT_URI, "Abgesagt", at(0, 700), Events.STATUS_CANCELED);
        row(Events.CONTENT_URI, null, at(0, 720), null);

        assertEquals(Arrays.asList("| Täglich Heute 08:00", "| Einmal Heute 10:00"), load());
        // Turning recurringEvents off drops the daily event; turning it back on while turning
        // singleEvents off keeps only the daily one.
        assertEquals(Arrays.asList("| Einmal Heute 10:00"), load("app.recurringEvents", false));
        assertEquals(Arrays.asList("| Täglich Heute 08:00"), load("app.recurringEvents", true, "app.singleEvents", false));
    }

    @Test
    public void onlyTheSelectedCalendarsAreShown() {
        Device.event("Arbeit", "Meeting", at(0, 600), at(0, 660), false, null);
        Device.event("Privat", "Sport", at(0, 660), at(0, 720), false, "FREQ=WEEKLY");
        Device.event("Familie", "Essen", at(1, 720), at(1, 780), false, null);

        assertEquals(Arrays.asList("| Sport Heute 11:00"), load());
        select("Familie", "Arbeit");
        // Results follow begin time, not the order in which the calendars were selected.
        assertEquals(Arrays.asList("| Meeting Heute 10:00", "| Essen Morgen 12:00"), load());
        // Saving a null selection makes every load empty, the second one too.
        EventLoader.selectedCalendars = null;
        SettingsDatabase db = new SettingsDatabase(ctx);
        db.saveCalendars(db);
        assertEquals(Arrays.asList(), load());
        assertEquals(Arrays.asList(), load());
    }

    @Test
    public void birthdaysShowTheAgeOnlyWhenTheYearIsKnownAndDetailIsOn() {
        // Formats today's month and day in the New York zone, so Anna and Ben have their birthdays
        // today and Cara in ten days, beyond the range.
        String today = new SimpleDateFormat("MM-dd").format(at(0, 0));
        Device.event("Privat", "Frühstück", at(0, 0), at(0, 60), false, null);
        Device.birthday("Anna", "1990-" + today);
        Device.birthday("Ben", "--" + today);
        Device.birthday("Cara", "1990-" + new SimpleDateFormat("MM-dd").format(at(10, 0)));
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;

        assertEquals(Arrays.asList("| Frühstück Heute 00:00"), load());
        // The birthdays setting is off by default. Once on, both of today's birthdays come before
        // the 00:00 event, and only Anna, whose year is known, shows an age; birthdaysDetail off
        // removes it.
        assertEquals(Arrays.asList("| Anna (" + age + ") Heute ganzt.", "| Ben Heute ganzt.", "| Frühstück Heute 00:00"), load("app.birthdays", true));
        assertEquals(Arrays.asList("| Anna Heute ganzt.", "| Ben Heute ganzt.", "| Frühstück Heute 00:00"), load("app.birthdaysDetail", false));
    }

    @Test
    public void earlyJanuaryBirthdaysShowAtTheEndOfDecemberWithTheComingAge() {
        Device.birthday("Dora", "1990-01-01");
        prefs().edit().putBoolean("app.birthdays", true).commit();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        new EventLoader(ctx) {
            // Today is 30 December of last year; the range still ends after today's real date
            @Override
            public Calendar startOfToday() {
                // Keeps the base start of day and changes only the date, so the loader sees 30
                // December of last year. Dora, born 1990, shows the age she turns on the coming 1
                // January: year minus 1990.
                Calendar c = super.startOfToday();
                c.set(year - 1, Calendar.DECEMBER, 30);
                return c;
            }
        }.loadEvents();
        assertEquals("| Dora (" + (year - 1990) + ")", EventLoader.events.get(0).title);
    }

    @Test
    public void rowsTakeTheCustomColoursOnlyWhenSet() {
        Device.event("Privat", "Arzt", at(0, 600), at(0, 660), false, null);
        load();
        assertNotEquals(Color.RED, title().getCurrentTextColor());
        prefs().edit().putBoolean("isCustomTextColor", true).putInt("textColorSaved", Color.RED)
                .putBoolean("isCustomBackgroundColor", true).putInt("backgroundColorSaved", Color.BLUE).commit();
        // No new load is done: the notification is rebuilt from the same events, and the colours
        // come from the preferences just written.
        TextView title = title();
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) title.getBackground()).getColor());
    }

    private static void select(String... calendars) {
        EventLoader.selectedCalendars = new ArrayList<>(Arrays.asList(calendars));
        SettingsDatabase db = new SettingsDatabase(Device.context());
        db.saveCalendars(db);
    }

    private void row(Uri uri, String title, long begin, Integer status) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_DISPLAY_NAME, "Privat");
        v.put(Events.TITLE, title);
        v.put(Events.ALL_DAY, 0);
        v.put(Events.STATUS, status);
        // The column pair depends on the URI, compared by reference, so callers pass the
        // CalendarContract constants themselves; each row lasts one hour.
        v.put(uri == Events.CONTENT_URI ? Events.DTSTART : Instances.BEGIN, begin);
        v.put(uri == Events.CONTENT_URI ? Events.DTEND : Instances.END, begin + 3600000L);
        ctx.getContentResolver().insert(uri, v);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    // Sets the given settings (kept for later loads), loads and lists "title day time" per row
    private List<String> load(Object... settings) {
        SharedPreferences.Editor editor = prefs().edit();
        // Arguments are key, value pairs. A Boolean value goes through putBoolean and anything
        // else is cast to String, so numbers such as numberOfDays are passed as strings.
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            else editor.putString((String) settings[i], (String) settings[i + 1]);
        }
        editor.commit();
        new EventLoader(ctx).loadEvents();
        List<String> rows = new ArrayList<>();
        for (EventItem e : EventLoader.events) rows.add(e.title + " " + e.day + " " + e.time);
        assertEquals(rows.size(), EventLoader.eventCount);
        return rows;
    }

    private TextView title() {
        ViewGroup rows = (ViewGroup) new NotificationBuilder(ctx).buildNotification(ctx, ctx).build().bigContentView.apply(ctx, null);
        return rows.getChildAt(0).findViewById(R.id.notification_title);
    }
}
