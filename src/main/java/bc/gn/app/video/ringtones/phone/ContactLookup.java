/*
 * Looks up a phone number with the contacts PhoneLookup filter URI and wraps the first matching
 * row in a VideoItem. The cursor is always closed, and null is returned when nothing is found.
 */
package bc.gn.app.video.ringtones.phone;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.video.ringtones.grid.VideoItem;

/**
 * Finds the contact saved under a phone number.
 */
public final class ContactLookup {

    private Context context;

    public ContactLookup(Context context) {
        this.context = context;
    }

    /**
     * The first contact that matches the number, as a VideoItem whose getThumbnailUrl() is the
     * contact's display name; null when none matches or there is no cursor.
     */
    public VideoItem findContactGroup(String number) {
        // Uri.encode keeps characters such as '+', '#' or spaces in the number inside a single
        // path segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // A number with no match gives an empty cursor, so this returns null, and the finally
            // block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            String name = cursor.getString(1);
            // Indexes follow the projection: 0 is _ID and 1 is DISPLAY_NAME. The name fills two of
            // the VideoItem's arguments, and the queried number is passed along unchanged.
            return new VideoItem(cursor.getInt(0), name, name, null, true, number, 0, null);
        } finally {
            cursor.close();
        }
    }
}
