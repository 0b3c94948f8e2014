package bc.gn.app.video.ringtones.ui;

import android.content.Context;

public final class VideoUris {
    /**
     * Addresses the bundled default video as a raw resource of this package, by numeric resource
     * id.
     */
    public static String getVideoUri(Context context) {
        return "android.resource://" + context.getPackageName() + "/2131492864";
    }
}
