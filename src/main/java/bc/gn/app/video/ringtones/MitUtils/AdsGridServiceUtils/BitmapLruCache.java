/*
 * In-memory LRU bitmap cache keyed by URL for Volley's ImageLoader, measured in kilobytes with a
 * budget of one eighth of the heap limit.
 */
package bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public final class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache() {
		this((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
	}

	private BitmapLruCache(int sizeInKiloBytes) {
		super(sizeInKiloBytes);
	}

	@Override
	protected final int sizeOf(String key, Bitmap value) {
		// Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, and 400*100/1024 rounds down to
		// 39 KB.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

    @Override
    public final Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

}
