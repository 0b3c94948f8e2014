/*
 * Loads an image from a URL into an ImageView through Universal Image Loader, caching it in memory
 * and on disk and showing a placeholder while it loads.
 */
package bc.gn.app.video.ringtones.util;

import android.content.Context;
import android.widget.ImageView;

import bc.gn.app.video.ringtones.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public final class ImageLoader {

    private static DisplayImageOptions imageOptions;

    public static void display(String url, ImageView view, Context context) {
        // The shared loader is given a default configuration for this context on every call,
        // before it is used.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).build());
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // String.valueOf turns a null url into the text null instead of throwing.
        String key = String.valueOf(url);
        // Options are built on the first call and shared by all later calls.
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.bgr_holder).build();
        }
        loader.displayImage(key, new ImageViewAware(view), imageOptions, null, null, null);
    }
}
