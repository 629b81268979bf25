package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.events.EventLoader;
import app.notification.AlarmScheduler;

import c.c.c.e0.b_2;
import c.c.c.e0.d_2;
import c.c.c.j;
import c.c.c.p;
import c.c.c.q;
import c.c.c.w;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * SettingsDatabase class to save and load user settings.
 */
public class SettingsDatabase extends SQLiteOpenHelper
{
    /**
     * Holds the VALUE column in row order. loadSettings reads index 0 as the calendar list, 1 as
     * the fire time and 2 as its text, which is the order onCreate inserts them.
     */
    public ArrayList<String> cachedValues;
    public Cursor cursor;

    /**
     * Use this method to create variables required for saving settings data.
     */
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Create variables for columns.
        final String NOTIFICATION_DB = "NOTIFICATION_DB";
        final String _ID = "_id";
        final String VARIABLE = "VARIABLE";
        final String VALUE = "VALUE";

        // Create database table.
        database.execSQL("CREATE TABLE " + NOTIFICATION_DB + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + VARIABLE + " TEXT, " + VALUE + " TEXT" + ");");

        // Add values for variables.
        insertSetting(database, "selectedCalendars", "empty");
        // Keep these three inserts in this order, since loadSettings reads them by position and
        // not by VARIABLE.
        insertSetting(database, "fireTime", "empty");
        insertSetting(database, "fireTimeText", "empty");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {

    }

    /**
     * Constructor of SettingsDatabase.
     * @param context The context of the activity the Database is used on.
     */
    public SettingsDatabase(Context context)
    {
        // onCreate runs only when the database file does not exist yet, so changes to the seeded
        // rows never reach an existing database while the version stays 1.
        super(context, "database", null, 1);
    }

    /**
     * Add a setting to the default database.
     * @param database The default database.
     * @param variableName The variable ID.
     * @param value The value that is to assigned to this variable ID.
     */
    public void insertSetting(SQLiteDatabase database, String variableName, String value)
    {
        // Create variables for columns.
        final String NOTIFICATION_DB = "NOTIFICATION_DB";
        final String VARIABLE = "VARIABLE";
        final String VALUE = "VALUE";

        // Add setting to database.
        ContentValues cV = new ContentValues();
        cV.put(VARIABLE, variableName);
        cV.put(VALUE, value);
        // VARIABLE has no unique constraint, so calling this twice with one name adds a second
        // row, and updateSetting would then change both.
        database.insert(NOTIFICATION_DB, null, cV);
    }

    /**
     * Update a setting inside the default database.
     * @param database The default database.
     * @param variableName The variable ID.
     * @param value The new value that is to assigned to this variable ID.
     */
    public void updateSetting(SQLiteDatabase database, String variableName, String value)
    {
        // Create variables for columns.
        final String NOTIFICATION_DB = "NOTIFICATION_DB";
        final String VARIABLE = "VARIABLE";
        final String VALUE = "VALUE";

        // Update setting inside database.
        ContentValues cV = new ContentValues();
        cV.put(VARIABLE, variableName);
        cV.put(VALUE, value);
        // Changes every row whose VARIABLE matches. If no row matches, nothing is inserted and the
        // value is silently dropped.
        database.update(NOTIFICATION_DB, cV, VARIABLE + " = ?", new String[]{variableName});
    }

    /**
     * Use this method to save all calendars which events are supposed to be provided by the event list.
     */
    public void saveCalendars(SettingsDatabase settingsDatabase){
        SQLiteDatabase database = settingsDatabase.getWritableDatabase();

        /* Format list of selected calendars to a string so it can be saved inside the database. */
        j gson = new j();
        ArrayList<String> calendarIds = EventLoader.selectedCalendarIds;

        String json;
        if (calendarIds == null) {
            q jsonNull = q.a;
            StringWriter writer = new StringWriter();
            // Both branches write into a StringWriter so the stored text is the whole serialised
            // result. p must be unchecked, because this method declares no exception.
            try {
                gson.a(jsonNull, gson.a(writer));
            } catch (IOException e) {
                throw new p(e);
            }
            json = writer.toString();
        } else {
            // The list's runtime class is used as the type here, not a generic ArrayList<String>
            // type.
            Class<?> type = calendarIds.getClass();
            StringWriter writer = new StringWriter();
            try {
                gson.a(calendarIds, type, gson.a(writer));
            } catch (IOException e) {
                throw new p(e);
            }
            json = writer.toString();
        }

        // Save calendars to database.
        updateSetting(database, "selectedCalendars", json);
    }

    /**
     * Use this method to load the selected calendars and the alarm time.
     * @param settingsDatabase The default database.
     */
    public void loadSettings(SettingsDatabase settingsDatabase){
        // Get database.
        SQLiteDatabase database = settingsDatabase.getReadableDatabase();

        // Create array list to remember selected calendars.
        cachedValues = new ArrayList<>();

        // Create variables for columns.
        final String[] column = {"VARIABLE", "VALUE"};
        final String table = "NOTIFICATION_DB";

        // Search for settings.
        cursor = database.query(table, column, null, null, null, null, null);
        // Every row's VALUE is collected, whatever its VARIABLE. Fewer than three rows makes the
        // get calls below throw IndexOutOfBoundsException.
        while (cursor.moveToNext()) {
            cachedValues.add(cursor.getString(1));
        }

        // Load selected calendars.
        if(!cachedValues.get(0).equals("empty")) {

            j gson = new j();

            EventLoader.selectedCalendarIds.clear(); // Otherwise we might get duplicate selected calendars.

            String json = cachedValues.get(0);
            Type type = new c.c.c.d0.a_2<ArrayList<String>>() {}.b;

            // Parse the json leniently; an empty document yields null.
            Object parsed = null;
            if (json != null) {
                StringReader stringReader = new StringReader(json);
                c.c.c.e0.a_2 jsonReader = new c.c.c.e0.a_2(stringReader);
                // The value of gson.j is put back in the finally block, so c_4 is forced to true
                // only while this read runs.
                boolean lenient = gson.j;
                jsonReader.c_4 = lenient;
                jsonReader.c_4 = true;
                try {
                    // emptyDocument stays true only if r() itself reaches end of input. That case
                    // leaves parsed null, while an EOF after r() succeeded is rethrown inside w.
                    boolean emptyDocument = true;
                    try {
                        jsonReader.r();
                        emptyDocument = false;
                        parsed = gson.a(new c.c.c.d0.a_2(type)).a(jsonReader);
                    } catch (EOFException e) {
                        if (!emptyDocument) {
                            throw new w(e);
                        }
                    } catch (IllegalStateException e) {
                        throw new w(e);
                    } catch (IOException e) {
                        throw new w(e);
                    } catch (AssertionError e) {
                        // The message is rebuilt and the original error kept as the cause.
                        AssertionError error = new AssertionError("AssertionError (GSON 2.8.6): "
                                + e.getMessage());
                        error.initCause(e);
                        throw error;
                    }
                } finally {
                    jsonReader.c_4 = lenient;
                }

                // Make sure nothing follows the parsed value.
                if (parsed != null) {
                    try {
                        if (jsonReader.r() != b_2.END_DOCUMENT) {
                            throw new p("JSON document was not fully consumed.");
                        }
                    } catch (d_2 e) {
                        throw new w(e);
                    } catch (IOException e) {
                        throw new p(e);
                    }
                }
            }

            // Unchecked cast. If the stored document was empty, this sets the list to null.
            EventLoader.selectedCalendarIds = (ArrayList<String>) parsed;
        }

        // Load alarm time.
        if (!cachedValues.get(1).equals("empty")) {
            AlarmScheduler.alarmTitle = cachedValues.get(1);
            AlarmScheduler.alarmText = cachedValues.get(2);
            AlarmScheduler.alarmTime = Long.valueOf(AlarmScheduler.alarmTitle);
        }
        database.close();
        cursor.close();
    }

    public void saveFireTime(SettingsDatabase settingsDatabase){
        SQLiteDatabase database = settingsDatabase.getWritableDatabase();

        // The fireTime row is written only for a non-null time, but the text row is always
        // written. A null alarmText is stored as NULL.
        if(AlarmScheduler.alarmTime != null) {
            AlarmScheduler.alarmTitle = (AlarmScheduler.alarmTime).toString();
            updateSetting(database, "fireTime", AlarmScheduler.alarmTitle);
        }
        updateSetting(database, "fireTimeText", AlarmScheduler.alarmText);

    }
}
