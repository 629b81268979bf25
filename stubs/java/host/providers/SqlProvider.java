// Shared SQLite base of the device provider stand-ins under Robolectric.
package host.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

abstract class SqlProvider extends ContentProvider
{
    private final String[] schema;
    private SQLiteDatabase db;

    SqlProvider(String... schema)
    {
        this.schema = schema;
    }

    @Override
    public boolean onCreate()
    {
        db = SQLiteDatabase.create(null);
        for (String sql : schema)
        {
            db.execSQL(sql);
        }
        return true;
    }

    // The first path segment names the table (events, instances, data).
    private static String table(Uri uri)
    {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Update and delete always throw in this stub, whereas the device calendar and contacts
        // providers change or remove the matching rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri)
    {
        // This stub returns null for every URI, whereas the device providers report a MIME type.
        return null;
    }
}
