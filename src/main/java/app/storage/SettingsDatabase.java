package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.events.EventLoader;
import app.notification.AlarmScheduler;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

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
        Gson gson = new Gson();
        ArrayList<String> calendars = EventLoader.selectedCalendars;

        String json;
        if (calendars == null) {
            JsonNull jsonNull = JsonNull.INSTANCE;
            StringWriter writer = new StringWriter();
            // Both branches write into a StringWriter so the stored text is the whole serialised
            // result. JsonIOException must be unchecked, because this method declares no exception.
            try {
                gson.toJson(jsonNull, gson.newJsonWriter(writer));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            json = writer.toString();
        } else {
            // The list's runtime class is used as the type here, not a generic ArrayList<String>
            // type.
            Class<?> type = calendars.getClass();
            StringWriter writer = new StringWriter();
            try {
                gson.toJson(calendars, type, gson.newJsonWriter(writer));
            } catch (IOException e) {
                throw new JsonIOException(e);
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

            Gson gson = new Gson();

            EventLoader.selectedCalendars.clear(); // Otherwise we might get duplicate selected calendars.

            String json = cachedValues.get(0);
            Type type = new TypeToken<ArrayList<String>>() {}.getType();

            // Parse the json leniently; an empty document yields null.
            Object parsed = null;
            if (json != null) {
                StringReader stringReader = new StringReader(json);
                JsonReader jsonReader = new JsonReader(stringReader);
                // The reader's lenient value is put back in the finally block, so it is forced to true
                // only while this read runs.
                boolean lenient = jsonReader.isLenient();
                jsonReader.setLenient(lenient);
                jsonReader.setLenient(true);
                try {
                    // emptyDocument stays true only if peek() itself reaches end of input. That case
                    // leaves parsed null, while an EOF after peek() succeeded is rethrown inside JsonSyntaxException.
                    boolean emptyDocument = true;
                    try {
                        jsonReader.peek();
                        emptyDocument = false;
                        parsed = gson.getAdapter(TypeToken.get(type)).read(jsonReader);
                    } catch (EOFException e) {
                        if (!emptyDocument) {
                            throw new JsonSyntaxException(e);
                        }
                    } catch (IllegalStateException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonSyntaxException(e);
                    } catch (AssertionError e) {
                        // The message is rebuilt and the original error kept as the cause.
                        AssertionError error = new AssertionError("AssertionError (GSON 2.8.6): "
                                + e.getMessage());
                        error.initCause(e);
                        throw error;
                    }
                } finally {
                    jsonReader.setLenient(lenient);
                }

                // Make sure nothing follows the parsed value.
                if (parsed != null) {
                    try {
                        if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonIOException("JSON document was not fully consumed.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    }
                }
            }

            // Unchecked cast. A stored null or empty document leaves the cleared list in place.
            if (parsed != null) EventLoader.selectedCalendars = (ArrayList<String>) parsed;
        }

        // Load alarm time.
        if (!cachedValues.get(1).equals("empty")) {
            AlarmScheduler.alarmTimeString = cachedValues.get(1);
            AlarmScheduler.alarmText = cachedValues.get(2);
            AlarmScheduler.alarmTime = Long.valueOf(AlarmScheduler.alarmTimeString);
        }
        database.close();
        cursor.close();
    }

    /**
     * Makes sure the table and its three seeded rows exist: opening the database runs onCreate
     * when the database file does not exist yet.
     */
    public void initTables(SettingsDatabase settingsDatabase){
        settingsDatabase.getWritableDatabase();
    }

    public void saveFireTime(SettingsDatabase settingsDatabase){
        SQLiteDatabase database = settingsDatabase.getWritableDatabase();

        // The fireTime row is written only for a non-null time, but the text row is always
        // written. A null alarmText is stored as NULL.
        if(AlarmScheduler.alarmTime != null) {
            AlarmScheduler.alarmTimeString = (AlarmScheduler.alarmTime).toString();
            updateSetting(database, "fireTime", AlarmScheduler.alarmTimeString);
        }
        updateSetting(database, "fireTimeText", AlarmScheduler.alarmText);

    }
}
