/*
 * Reads every row of the external video MediaStore table through the context's ContentResolver and
 * turns each row into a RingtoneItem, closing the cursor in all cases.
 */
package bc.gn.app.video.ringtones.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import bc.gn.app.video.ringtones.util.RingtoneItem;

import java.util.ArrayList;

/**
 * Lists the device's videos from MediaStore.
 */
public final class VideoQuery {

    private Context context;

    public VideoQuery(Context context) {
        this.context = context;
    }

    /**
     * Each video as a RingtoneItem whose title is the file path and whose icon is the display
     * name. The list is empty when there are no videos or no cursor.
     */
    public ArrayList<RingtoneItem> loadVideos() {
        ArrayList<RingtoneItem> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        // A null selection and a null sort order ask for every video, in whatever order the
        // provider returns them.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // A null cursor, for example when the provider is unavailable, yields the empty list
        // instead of an error.
        if (cursor == null) {
            return videos;
        }
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection array: 0 is DATA, 1 is DISPLAY_NAME and 2
                // is DURATION.
                String path = cursor.getString(0);
                videos.add(new RingtoneItem(path, path, cursor.getLong(2), cursor.getString(1)));
            }
        } finally {
            // The cursor is closed in finally, so it is released even if building a RingtoneItem
            // throws midway through the list.
            cursor.close();
        }
        return videos;
    }
}
