package bc.gn.app.video.ringtones.util;

import android.content.Context;
import android.widget.ImageView;

import bc.gn.app.video.ringtones.R;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;

public final class ImageLoader {

    private static c_2 imageOptions;

    /**
     * The loader is set up again with a new configuration on every call. String.valueOf turns a
     * null url into the text "null".
     */
    public static void display(String url, ImageView view, Context context) {
        d_2.a().a(new e_2.a(context).a());
        d_2 loader = d_2.a();
        String key = String.valueOf(url);
        // Display options, with the placeholder drawable, are built on the first call and reused.
        if (imageOptions == null) {
            imageOptions = new c_2.a().a(true).b(true)
                    .a(R.drawable.bgr_holder).a();
        }
        loader.a(key, new com.a.a.b.e.b(view), imageOptions, null, null, null);
    }
}
