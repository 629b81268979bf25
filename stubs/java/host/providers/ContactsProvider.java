// Stands in for the device's contacts provider (ContactsContract.AUTHORITY) under Robolectric.
package host.providers;

import android.provider.ContactsContract.Data;

public class ContactsProvider extends SqlProvider
{
    public ContactsProvider()
    {
        super("CREATE TABLE data (" + Data._ID + " INTEGER PRIMARY KEY, " + Data.CONTACT_ID + " INTEGER, "
                + Data.DISPLAY_NAME + " TEXT, " + Data.MIMETYPE + " TEXT, " + Data.DATA1 + " TEXT, "
                + Data.DATA2 + " INTEGER)");
    }
}
