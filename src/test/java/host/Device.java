/*
 * Static helpers that play the device in tests. They register fake calendar and contacts
 * providers, insert rows into them through the application's ContentResolver, grant permissions,
 * compute local and UTC day boundaries and run the main looper. event() and birthday() insert
 * through the resolver, so providers() has to be called first for the authorities to resolve.
 * Every helper works on Robolectric's application, so the state lives only for the current test.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;

import host.providers.CalendarProvider;
import host.providers.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/** The device's part in the tests: its providers, their rows and the user's permission grants. */
public final class Device {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Device() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void providers() {
        // Registered under the real authorities, so the app's CalendarContract and
        // ContactsContract queries reach these fakes.
        Robolectric.setupContentProvider(CalendarProvider.class, android.provider.CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** A single event, or with a rule a repeating one whose occurrence [begin, end) is an instance. */
    public static long event(String calendar, String title, long begin, long end, boolean allDay, String rrule) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_DISPLAY_NAME, calendar);
        values.put(Events.TITLE, title);
        values.put(Events.DISPLAY_COLOR, 0xFF039BE5);
        values.put(Events.ALL_DAY, allDay ? 1 : 0);
        values.put(Events.RRULE, rrule);
        values.put(Events.DTSTART, begin);
        values.put(Events.DTEND, end);
        // The new row id is parsed from the last path segment of the returned URI. A null URI
        // makes this line throw.
        long id = Long.parseLong(context().getContentResolver().insert(Events.CONTENT_URI, values).getLastPathSegment());
        // For a repeating event, the same values are reused for a single Instances row. DTSTART
        // and DTEND are swapped for the event id, BEGIN and END. No further occurrences are
        // generated, so a daily rule yields only the one given occurrence.
        if (rrule != null) {
            values.remove(Events.DTSTART);
            values.remove(Events.DTEND);
            values.put(Instances.EVENT_ID, id);
            values.put(Instances.BEGIN, begin);
            values.put(Instances.END, end);
            context().getContentResolver().insert(Instances.CONTENT_URI, values);
        }
        return id;
    }

    public static Uri birthday(String name, String date) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.DISPLAY_NAME, name);
        // Every birthday row is filed under contact id 1.
        values.put(ContactsContract.Data.CONTACT_ID, 1);
        values.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        values.put(Event.START_DATE, date);
        return context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    public static void grant(String... permissions) {
        // The grants are held on the application's shadow, so permission checks from any activity
        // see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Local midnight plus days and minutes. */
    public static long at(int days, int minutes) {
        Calendar c = Calendar.getInstance();
        // The time is set to midnight before days and minutes are added. For example, at(1, 90) is
        // tomorrow at 01:30 local time. Calendar.add carries over, so 1500 minutes lands at 01:00
        // on the following day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        c.add(Calendar.MINUTE, minutes);
        return c.getTimeInMillis();
    }

    /** How the calendar stores an all-day event: UTC midnight of the local date days ahead. */
    public static long utcMidnight(int days) {
        Calendar local = Calendar.getInstance();
        local.add(Calendar.DATE, days);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, so only the local year, month and date are copied. For a
        // local date D the result is 00:00 UTC on D, whatever the local zone.
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE));
        return utc.getTimeInMillis();
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock. Delayed tasks
        // need idleFor, as the sound test uses.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
