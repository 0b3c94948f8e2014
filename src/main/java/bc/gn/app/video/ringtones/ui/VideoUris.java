package bc.gn.app.video.ringtones.ui;

import android.content.Context;

import bc.gn.app.video.ringtones.R;

public final class VideoUris {
    /**
     * Addresses the bundled default video as a raw resource of this package, by numeric resource
     * id, which res/values/public.xml keeps fixed for stored URIs.
     */
    public static String getVideoUri(Context context) {
        return "android.resource://" + context.getPackageName() + "/" + R.raw.default_video;
    }
}
