// Stands in for the device's calendar provider (CalendarContract.AUTHORITY) under Robolectric.
package host.providers;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import java.util.List;

public class CalendarProvider extends SqlProvider
{
    // Columns that events and instances share
    private static final String COLUMNS = Events.DISPLAY_COLOR + " INTEGER, " + Events.TITLE + " TEXT, "
            + Events.CALENDAR_DISPLAY_NAME + " TEXT, " + Events.CALENDAR_ID + " INTEGER, "
            + Events.DESCRIPTION + " TEXT, " + Events.ALL_DAY + " INTEGER, " + Events.EVENT_LOCATION + " TEXT, "
            + Events.RRULE + " TEXT, " + Events.EVENT_TIMEZONE + " TEXT, " + Events.STATUS + " INTEGER, "
            + Events.DELETED + " INTEGER DEFAULT 0)";

    public CalendarProvider()
    {
        super("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY, " + Events.DTSTART + " INTEGER, "
                        + Events.DTEND + " INTEGER, " + COLUMNS,
                "CREATE TABLE instances (" + Instances._ID + " INTEGER PRIMARY KEY, " + Instances.EVENT_ID + " INTEGER, "
                        + Instances.BEGIN + " INTEGER, " + Instances.END + " INTEGER, " + COLUMNS);
    }

    // instances/when/<begin>/<end>: only rows overlapping that range
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        List<String> path = uri.getPathSegments();
        // Rows come only from the stored instances table, whereas the device calendar provider
        // builds instances from events and expands recurring ones; this stub never does.
        if (path.size() == 4)
        {
            selection = DatabaseUtils.concatenateWhere(selection, Instances.BEGIN + " < ? AND " + Instances.END + " > ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {path.get(3), path.get(2)});
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
