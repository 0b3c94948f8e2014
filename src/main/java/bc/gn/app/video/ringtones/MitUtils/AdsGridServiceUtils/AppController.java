/*
 * Application subclass that keeps a static reference to itself and lazily builds one Volley
 * request queue and one image loader, both shared by the ad classes. getInstance returns null
 * until onCreate has run.
 */
package bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {


	public static final String TAG = AppController.class.getSimpleName();

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	private static AppController instance;

	public static synchronized AppController getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	private RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}

	public final ImageLoader getImageLoader() {
	    // Called for its side effect: it ensures requestQueue is built before the ImageLoader is
	    // created from that field.
	    getRequestQueue();
	    if (imageLoader == null) {
			imageLoader = new ImageLoader(this.requestQueue,new BitmapLruCache());
	    }

	    return this.imageLoader;
	}


	public final <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

}
