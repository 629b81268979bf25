/*
 * Collects the calendar events and contact birthdays that fall between the start of today and a
 * set number of days ahead, and keeps them in static fields that the notification code reads.
 * loadEvents copies display preferences into static flags, then queries recurring instances,
 * single events and birthday rows in turn. Calendar rows go through addEvent, which filters them
 * by calendar name and time range, labels them with dayLabel and appends an EventItem; birthdays
 * are built inline. The shared list is sorted at the end. loadCalendars separately gathers the
 * distinct calendar display names.
 */
package app.events;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import androidx.preference.PreferenceManager;

import app.storage.SettingsDatabase;
import app.text.TextHelper;

import com.galviro.calendarnotification.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The constructor must run before loadEvents or loadCalendars, since it creates the static lists
 * they fill; a second instance replaces those lists for every reader.
 */
public class EventLoader
{
    // Initialisierung
    public static ArrayList<String> eventTitles;
    /**
     * Shared result list; NotificationBuilder reads it by index up to eventCount, so eventCount
     * must match the number of entries added here.
     */
    public static ArrayList<EventItem> events;
    /**
     * Incremented once for each EventItem appended in loadEvents and addEvent; zero makes the
     * notification show its no-events text.
     */
    public static int eventCount;
    public EventItem lastEvent;
    public Context context;
    /**
     * Recreated empty on each load that includes recurring events; nothing in this class adds rows
     * to it.
     */
    public static ArrayList<List<String>> recurrenceRows;
    public SettingsDatabase preferenceHelper;
    /**
     * addEvent keeps a calendar row only when its calendar display name equals one of these
     * strings, so an empty list drops every calendar event while birthdays still pass.
     */
    public static ArrayList<String> selectedCalendars;
    /**
     * Filled by loadCalendars with distinct display names; calendarCount tracks its size.
     */
    public static ArrayList<String> calendarNames;
    public static int calendarCount;
    /**
     * Selects the long form: a begin-end time range and the long all-day text.
     */
    public static boolean endOfEventTime;
    public static boolean wholeDayEvents;
    public static boolean recurringEvents;
    public static boolean singleEvents;
    /**
     * When false, dayLabel returns an empty string and the row layouts without a day header are
     * used.
     */
    public static boolean showDay;
    public static boolean birthdays;
    /**
     * Kept as the raw preference string and parsed with Integer.valueOf in loadEvents, so it must
     * hold a whole number.
     */
    public static String numberOfDays;
    public Boolean calendarFound;
    public static boolean showBirthdayDetail;
    public static boolean allowAutostart;

    // Konstruktor
    public EventLoader(Context context)
    {
        this.context = context;
        eventTitles = new ArrayList<>();
        events = new ArrayList<>();
        selectedCalendars = new ArrayList<>();
        calendarNames = new ArrayList<>();
        preferenceHelper = new SettingsDatabase(context);
    }

    // Erstelle Liste mit Terminen
    public void loadEvents()
    {
        preferenceHelper.loadSettings(preferenceHelper);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        endOfEventTime = preferences.getBoolean("app.endOfEventTime", false);
        wholeDayEvents = preferences.getBoolean("app.wholeDayEvents", true);
        recurringEvents = preferences.getBoolean("app.recurringEvents", true);
        singleEvents = preferences.getBoolean("app.singleEvents", true);
        showDay = preferences.getBoolean("app.day", true);
        birthdays = preferences.getBoolean("app.birthdays", false);
        showBirthdayDetail = preferences.getBoolean("app.birthdaysDetail", true);
        // Local midnight of the current day; every range check uses it as the inclusive lower
        // bound.
        long today = startOfToday().getTimeInMillis();

        // Auslesen wie viele Tage im Voraus man die Termine haben will
        numberOfDays = PreferenceManager.getDefaultSharedPreferences(context).getString("app.numberOfDays", "2");
        Calendar calendarNoDays = Calendar.getInstance(TimeZone.getDefault());
        // Example: with "2" the calendar moves two days ahead and is cut to midnight, so
        // dayPlussDays is the start of the day after tomorrow and the range covers today and
        // tomorrow.
        calendarNoDays.add(Calendar.DATE, Integer.valueOf(numberOfDays));
        calendarNoDays.set(Calendar.HOUR_OF_DAY, 0);
        calendarNoDays.set(Calendar.MINUTE, 0);
        calendarNoDays.set(Calendar.SECOND, 0);
        calendarNoDays.set(Calendar.MILLISECOND, 0);
        long dayPlussDays = calendarNoDays.getTimeInMillis();

        // Suchbereich um je einen Tag nach vorn und hinten erweitern
        long begin = today - DateUtils.DAY_IN_MILLIS;
        // The queries use this wider window, while addEvent and the birthday check keep only
        // begins in [today, dayPlussDays); the extra day on each side lets all-day rows, stored at
        // UTC midnight, be fetched before addEvent shifts them to local midnight.
        long end = dayPlussDays + DateUtils.DAY_IN_MILLIS;

        eventTitles.clear();

        // Die Anzahl der Termine wird auf null gesetzt um bei erneutem Laden der Termine nicht die Anzahl der Termine immer weiter zu erhöhen
        eventCount = 0;

        // Wiederkehrende Termine
        if (recurringEvents)
        {
            // Column positions match the Events projection below, because addEvent reads both
            // cursors by index (0 color, 1 title, 2 calendar name, 5 begin, 6 end, 7 all-day, 13
            // id).
            String[] projection =
                    {
                            CalendarContract.Instances.DISPLAY_COLOR,
                            CalendarContract.Instances.TITLE,
                            CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
                            CalendarContract.Instances.CALENDAR_ID,
                            CalendarContract.Instances.DESCRIPTION,
                            CalendarContract.Instances.BEGIN,
                            CalendarContract.Instances.END,
                            CalendarContract.Instances.ALL_DAY,
                            CalendarContract.Instances.EVENT_LOCATION,
                            CalendarContract.Instances.RRULE,
                            CalendarContract.Instances.EVENT_TIMEZONE,
                            CalendarContract.Instances.STATUS,
                            CalendarContract.Instances.STATUS,
                            CalendarContract.Instances.EVENT_ID,
                    };

            String sortOrder = CalendarContract.Instances.BEGIN + " ASC";

            ContentResolver cr = context.getContentResolver();
            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            // The Instances URI takes the window start and end as path segments, and the provider
            // returns one row per occurrence of each recurring event in that window.
            ContentUris.appendId(builder, begin);
            ContentUris.appendId(builder, end);
            String selection = "(( " + CalendarContract.Events.DELETED + " != 1 ))";
            Cursor cur = cr.query(builder.build(), projection, selection, null, sortOrder);

            (recurrenceRows = new ArrayList<>()).clear();

            // Termine hinzufügen
            if (cur.moveToFirst())
            {
                do
                {
                    // Index 9 is RRULE; rows without a rule are left to the single-event query
                    // below, which skips any row that has one, so no event is added by both
                    // queries.
                    String recurrenceRule = cur.getString(9);

                    // Wiederkehrende Termine
                    if (recurrenceRule != null && recurrenceRule.startsWith("FREQ"))
                    {
                        // Passes the instance's own begin and end, so each occurrence becomes a
                        // separate item.
                        addEvent(cur, today, dayPlussDays);
                    }
                }
                while (cur.moveToNext());
            }
            cur.close();
        }

        // Einmalige Termine hinzufügen, welche nicht wiederkehrend sind
        // Vergleiche welche Termine wiederkehrend sind um diese nicht doppelt zu haben
        // Auslesen aller Daten die benötigt werden um die Termine anzuzeigen
        if (singleEvents)
        {
            // Projektion mit allen Daten welche benötigt werden
            String[] projection =
                    {
                            CalendarContract.Events.DISPLAY_COLOR,
                            CalendarContract.Events.TITLE,
                            CalendarContract.Events.CALENDAR_DISPLAY_NAME,
                            CalendarContract.Events.CALENDAR_ID,
                            CalendarContract.Events.DESCRIPTION,
                            CalendarContract.Events.DTSTART,
                            CalendarContract.Events.DTEND,
                            CalendarContract.Events.ALL_DAY,
                            CalendarContract.Events.EVENT_LOCATION,
                            CalendarContract.Events.RRULE,
                            CalendarContract.Events.EVENT_TIMEZONE,
                            CalendarContract.Events.STATUS,
                            CalendarContract.Events.DELETED,
                            CalendarContract.Events._ID,
                    };
            // Filters on start time in the SQL itself, because the plain Events table is not
            // limited to a window the way the Instances URI is.
            String selection = "(( " + CalendarContract.Events.DTSTART + " >= " + begin + " ) AND ( " + CalendarContract.Events.DTSTART + " <= " + end + " ) AND ( " + CalendarContract.Events.DELETED + " != 1 ))";
            ContentResolver cr = context.getContentResolver();
            String order = CalendarContract.Events.DTSTART + " ASC";
            Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, projection, selection, null, order);

            // Termine hinzufügen
            if (cursor.moveToFirst())
            {
                do
                {
                    String eventTitle = cursor.getString(1);
                    int eventStatus = cursor.getInt(11);
                    String eventReccurence = cursor.getString(9);

                    // Skips rows without a title, cancelled rows, and anything with a recurrence
                    // rule, which was already covered by the Instances query.
                    if (eventTitle != null && eventStatus != CalendarContract.Events.STATUS_CANCELED && TextUtils.isEmpty(eventReccurence))
                    {
                        addEvent(cursor, today, dayPlussDays);
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Find all birthdays
        if (birthdays)
        {
            ContentResolver cr = context.getContentResolver();
            Uri uri = ContactsContract.Data.CONTENT_URI;

            // Display name and the event start date; the date column is located by name below.
            String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Event.START_DATE};

            String[] args = new String[] { ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE };
            // Restricts Data rows to contact events of the birthday type; the MIME type is bound
            // as an argument while the type number is written into the selection.
            Cursor cur = cr.query(uri, projection, ContactsContract.Data.MIMETYPE + "= ? AND " +
                    ContactsContract.CommonDataKinds.Event.TYPE + "=" +
                    ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, args, null);

            // "data1" is the column behind Event.START_DATE, which holds the birthday text.
            int dateIndex = cur.getColumnIndex("data1");
            // Phone.DISPLAY_NAME is the "display_name" column put in the projection above.
            int nameIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            // Offset where the month starts in the stored date text.
            int monthStart;
            while (cur.moveToNext())
            {
                // Read birthday date and name
                String plain = cur.getString(dateIndex); // B-Day Date
                // Birthday titles get the same "| " prefix that addEvent gives calendar titles.
                String title = TextHelper.startBuilder("| ").append(cur.getString(nameIndex)).toString();
                String date;
                long longdate = 0;

                // Skip the year of the birthday, only month and day are used
                if (plain.length() > 7)
                {
                    // A full date in "yyyy-MM-dd" form has ten characters, so offset 5 keeps
                    // "MM-dd".
                    monthStart = 5;
                }
                else
                {
                    // A date without a year comes as "--MM-dd", seven characters, so offset 2
                    // keeps "MM-dd".
                    monthStart = 2;
                }

                // Use the current year for the birthday
                String currentYear = new SimpleDateFormat("yyyy").format(new Date(today));
                // The birthday is first placed in the year of today, for example "2024-05-17", so it can
                // be compared with the day range.
                date = TextHelper.concat(currentYear + "-", plain.substring(monthStart));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                try
                {
                    // parse to unix time-stamp
                    Date d = sdf.parse(date);
                    longdate = d.getTime();
                    // A date already past this year comes next in the following year, so a birthday
                    // on 1 January is found on 30 December.
                    if (longdate < today)
                    {
                        // date.substring(4) is the "-MM-dd" tail left after the four-digit year,
                        // so the same day is parsed in the following year.
                        longdate = sdf.parse((Long.parseLong(currentYear) + 1) + date.substring(4)).getTime();
                    }
                }
                catch (ParseException e)
                {
                    // When the first parse fails longdate stays 0, which is below today, so the
                    // range check below drops the contact.
                    e.printStackTrace();
                }

                // Only show birhdays inside the time-frame from above
                if (longdate >= today && longdate < dayPlussDays)
                {
                    String dayText;
                    if (plain.length() > 7)
                    {
                        // Only full dates carry a birth year; their first four characters are
                        // parsed as that year.
                        String original = plain.substring(0, 4);
                        long year = Long.parseLong(original);

                        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
                        // Year of the next occurrence rather than the current year, so a birthday
                        // moved into next year shows the age reached then.
                        long dateYear = Long.parseLong(sdfYear.format(new Date(longdate)));

                        if (showBirthdayDetail)
                        {
                            // Example: birth year Y with the next occurrence in year Y+30 appends
                            // " (30)".
                            title = title + " (" + (dateYear - year) + ")";
                        }
                    }

                    dayText = dayLabel(longdate);

                    String eventTime = "";
                    if (showDay)
                    {
                        if (endOfEventTime)
                        {
                            // Birthdays always count as all-day, so only the long or short all-day
                            // text is used.
                            eventTime = context.getResources().getString(R.string.ganztags_lang);
                        }
                        else
                        {
                            eventTime = context.getResources().getString(R.string.ganztags_kurz);
                        }
                    }
                    else
                    {
                        if (endOfEventTime)
                        {
                            eventTime = context.getResources().getString(R.string.ganztags_lang);
                        }
                        else
                        {
                            eventTime = context.getResources().getString(R.string.ganztags_kurz);
                        }
                    }

                    // Birthdays use id 0, color 0 and end 0, with a begin-in-millis one
                    // millisecond before the date; the true flag gives them the fixed bar color
                    // and no click action in NotificationBuilder.
                    lastEvent = new EventItem(0, longdate, 0, longdate - 1, 0, 0, title, dayText, eventTime, "", true);

                    events.add(lastEvent);
                    eventCount += 1;
                }
            }
            cur.close();
        }

        // Termine sortieren
        Collections.sort(events, EventItem.COMPARATOR);
    }

    /**
     * Returns the today, tomorrow or day-after label, or an empty string when showDay is false.
     * Only the two-digit day of month is compared: a begin whose "dd" equals today's gets the
     * today text, one equal to tomorrow's the tomorrow text, and any other date the
     * day-after-tomorrow text. Example: with today the 16th, an event on the 17th gets the
     * tomorrow text, and one on the 18th or later gets the third label.
     */
    public String dayLabel(long eventBeginInMillis)
    {
        // Format date
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        String eventDate = sdf.format(new Date(eventBeginInMillis));

        // Languages
        String todayString = context.getResources().getString(R.string.heute);
        String tomorrowString = context.getResources().getString(R.string.morgen);
        String overtomorrowString = context.getResources().getString(R.string.übermorgen);

        // Format times
        sdf = new SimpleDateFormat("dd");
        // Recomputed from startOfToday on every call, so labels follow the date at call time.
        String todaysDate = (sdf.format(new Date(startOfToday().getTimeInMillis())));
        String tomorrowsDate = (sdf.format(new Date(startOfToday().getTimeInMillis() + DateUtils.DAY_IN_MILLIS)));

        String eventDay = "";
        if (showDay)
        {
            // Day labels
            if (eventDate.equals(todaysDate))
            {
                eventDay = todayString;
            }
            else
            {
                if (eventDate.equals(tomorrowsDate))
                {
                    eventDay = tomorrowString;
                }
                else
                {
                    eventDay = overtomorrowString;
                }
            }
        }

        return eventDay;
    }

    /**
     * Turns the current cursor row into an EventItem when its calendar is selected and its
     * converted begin lies in [today, dayPlussDays). The cursor must sit on a row with the column
     * order of the projections in loadEvents; the method does not move it. Matches are appended to
     * events, eventCount is raised and lastEvent holds the newest item.
     */
    public void addEvent(Cursor cursor, long today, long dayPlussDays)
    {
        Boolean isBirthday = false;

        // Variables
        long eventColor = cursor.getLong(0);
        String eventTitle = cursor.getString(1);
        String eventCalendar = cursor.getString(2);
        // Raw provider begin and end are stored in the item as given, while the converted values
        // below drive filtering and display.
        long eventBegin = cursor.getLong(5);
        long eventEnd = cursor.getLong(6);
        long eventAllDay = cursor.getLong(7);
        long eventID = cursor.getLong(13);
        long eventBeginInMillis = 0;
        long eventEndInMillis = 0;

        // Process
        if (eventAllDay == 1)
        {
            // Bei ganztägigen Terminen
            long offsetBegin = 0L;
            long offsetEnd = 0L;

            try
            {
                // All-day rows store UTC midnight; subtracting the local offset makes Time, which
                // uses the default zone, hold local midnight of the same day. Example: at UTC+2 an
                // all-day begin at 00:00 UTC becomes 22:00 UTC of the previous day, which is 00:00
                // local on the event day.
                TimeZone timeZone = TimeZone.getDefault();

                Time timeBegin = new Time();
                offsetBegin = timeZone.getOffset(eventBegin);
                timeBegin.set(eventBegin - offsetBegin);
                // toMillis(true) ignores the daylight-saving flag while turning the fields back
                // into millis.
                eventBeginInMillis = timeBegin.toMillis(true);

                Time timeEnd = new Time();
                offsetEnd = timeZone.getOffset(eventEnd);
                timeEnd.set(eventEnd - offsetEnd);
                eventEndInMillis = timeEnd.toMillis(true);
            }

            catch (Exception e)
            {
                // On failure the converted times stay 0, below today, so the range check rejects
                // the row.
                e.printStackTrace();
            }
        }
        else
        {
            // Bei Terminen die nicht ganztags laufen
            eventBeginInMillis = eventBegin;
            eventEndInMillis = eventEnd;
        }

        // Hinzufügen der einzelnen Termine
        for (String selectedCalendar : selectedCalendars)
        {
            {
                // An event is added once for each entry in selectedCalendars that equals its
                // calendar name.
                if (eventCalendar.equals(selectedCalendar) && eventBeginInMillis >= today && eventBeginInMillis < dayPlussDays)
                {
                    // Formate
                    String eventDay = dayLabel(eventBeginInMillis);

                    // Times are formatted in the default zone as 24-hour values.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    String eventBeginS = (timeFormat.format(new Date(eventBeginInMillis)));
                    String eventEndS = (timeFormat.format(new Date(eventEndInMillis)));

                    // endOfEventTime picks begin-end or the long all-day text, otherwise begin
                    // only or the short all-day text. Example: an event from 09:00 to 10:30 shows
                    // "09:00-10:30" or "09:00".
                    String eventTime = "";
                    if (showDay)
                    {
                        if (endOfEventTime)
                        {
                            if (eventAllDay != 0)
                            {
                                eventTime = context.getResources().getString(R.string.ganztags_lang);
                            }
                            else
                            {
                                eventTime = eventBeginS + "-" + eventEndS;
                            }
                        }
                        else
                        {
                            if (eventAllDay != 0)
                            {
                                eventTime = context.getResources().getString(R.string.ganztags_kurz);
                            }
                            else
                            {
                                eventTime = eventBeginS;
                            }
                        }
                    }
                    else
                    {
                        if (endOfEventTime)
                        {
                            if (eventAllDay != 0)
                            {
                                eventTime = context.getResources().getString(R.string.ganztags_lang);
                            }
                            else
                            {
                                eventTime = eventBeginS + "-" + eventEndS;
                            }
                        }
                        else
                        {
                            if (eventAllDay != 0)
                            {
                                eventTime = context.getResources().getString(R.string.ganztags_kurz);
                            }
                            else
                            {
                                eventTime = eventBeginS;
                            }
                        }
                    }

                    String eventDetails = "";

                    eventTitle = TextHelper.concat("| ", eventTitle);

                    if (eventAllDay == 0)
                    {
                        lastEvent = new EventItem(eventID, eventBegin, eventEnd, eventBeginInMillis, eventEndInMillis, eventColor, eventTitle, eventDay, eventTime, eventDetails, isBirthday);

                        events.add(lastEvent);
                        eventCount += 1;
                    }
                    else
                    {
                        // All-day events are kept only when the wholeDayEvents preference is on;
                        // timed events are always kept.
                        if (wholeDayEvents)
                        {
                            lastEvent = new EventItem(eventID, eventBegin, eventEnd, eventBeginInMillis, eventEndInMillis, eventColor, eventTitle, eventDay, eventTime, eventDetails, isBirthday);

                            events.add(lastEvent);
                            eventCount += 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Gathers the distinct calendar display names seen in the Events table into calendarNames. The
     * linear scan over the names found so far keeps the first of each name, and a calendar with no
     * event rows does not appear.
     */
    public void loadCalendars()
    {
        preferenceHelper.loadSettings(preferenceHelper);

        String[] projection = new String[]
                {
                        CalendarContract.Events.CALENDAR_ID,
                        CalendarContract.Events.CALENDAR_DISPLAY_NAME,
                };
        ContentResolver cr = context.getContentResolver();
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, projection, selection, selectionArgs, null);

        calendarNames.clear();
        calendarCount = 0;

        if (cursor.moveToFirst())
        {
            do
            {
                // Reset for each row; becomes true once any stored name equals this row's name.
                calendarFound = false;

                for (int i = 0; i < calendarCount; i++)
                {
                    if (calendarNames.get(i).equals(cursor.getString(1)))
                    {
                        calendarFound = true;
                    }
                }

                if (!calendarFound)
                {
                    calendarNames.add(cursor.getString(1));
                    // Keeps calendarCount equal to calendarNames.size(), which the scan above
                    // relies on as its bound.
                    calendarCount += 1;
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Returns a new Calendar at 00:00:00.000 of the current day in the default zone.
     */
    public Calendar startOfToday()
    {
        Calendar start = Calendar.getInstance(TimeZone.getDefault());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }
}
