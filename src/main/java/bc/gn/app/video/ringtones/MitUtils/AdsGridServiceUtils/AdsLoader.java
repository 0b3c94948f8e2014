/*
 * Fetches the promoted-app list for a host Activity as soon as it is constructed, without showing
 * any UI. The constructor reads the base address from the native loader and takes the Activity as
 * listener if it implements AdsLoadListener. When AdLauncher.isOnline reports true, it reports a
 * first install once and then requests the ads. The response is parsed into AdItem objects,
 * published through AdItem.items and handed to the listener.
 */
package bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import bc.gn.app.video.ringtones.MitUtils.AdLauncher;
import bc.gn.app.video.ringtones.MitUtils.LoadMakSekure;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdsLoader {

	/**
	 * AdsLoader and TrendingAppActivity use the same preferences file (named after the package)
	 * and this same key, so only whichever of the two runs first posts the download count.
	 */
	private static String prefName="install_pref";

	private int successCode = 0;
	private String downloadResponse= "";
	private String pendingPackage = "";
	private String baseUrl = "";
	Activity activity;

	private ArrayList<AdItem> items;
	/**
	 * Set by the constructor only when the Activity implements AdsLoadListener; while it is null,
	 * parsed ads are stored but no callback is made.
	 */
	public AdsLoadListener listener;
    private LoadMakSekure loader;

	public interface AdsLoadListener {
		public void onAdsLoaded(ArrayList<AdItem> adsitems);
	}

	public AdsLoader(Activity context){
		activity = context;
		loader = new LoadMakSekure(activity);
		baseUrl = loader.MitAdsService();
		items = new ArrayList<AdItem>();
		if(activity instanceof AdsLoadListener){
			this.listener = (AdsLoadListener)activity;
		}

		if(AdLauncher.isOnline()){
			SharedPreferences installPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
			// A missing key reads as false, so a fresh install counts as not yet reported.
			boolean installed = installPref.getBoolean(prefName, false);

			if (!installed){
				// The flag is written before the count request is sent, whatever that request's
				// outcome, so the count is attempted at most once per install.
				installPref.edit().putBoolean(prefName, true).apply();
			}

			if (!installed)	{
				updateDownloadCount();
			}

			loadAds();
		}
	}

	private void loadAds(){
		try{

			String url = baseUrl + "getad.php";
			StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public final void onResponse(String response) {
					try {
						JSONObject jObj = new JSONObject(response);
						// A missing or non-numeric success field throws JSONException and jumps to
						// the catch, leaving successCode at 0.
						successCode = jObj.getInt("success");
						if (successCode == 1) {
							// Example:
							// {"success":1,"data":[{"app_name":"A","package_name":"p.a","app_icon":"u"}]}
							// yields one AdItem and a callback with a one-element list.
							JSONArray dataArray = jObj.getJSONArray("data");
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject object = dataArray.getJSONObject(i);
								String appName = object.getString("app_name");
								String packageName = object.getString("package_name");
								String iconUrl = object.getString("app_icon");

								AdItem item = new AdItem();
								item.appName = appName;
								item.packageName = packageName;
								item.iconUrl = iconUrl;
								items.add(item);

								// Runs after each item, so AdItem.items ends up referring to this
								// loader's own growing list.
								AdItem.setItems(items);
							}
						}
					} catch (JSONException e) {
						// An entry missing any of the three keys stops parsing at that entry;
						// items parsed before it are kept and still delivered if success was 1.
						e.printStackTrace();
					}

					// No callback is made for an empty list, for a success value other than 1, or
					// after a network error.
					if(successCode == 1 && items.size() > 0 && listener != null){
						listener.onAdsLoaded(items);
					}
				}
			}, new Response.ErrorListener() {

				// Called when the request fails
				@Override
				public final void onErrorResponse(VolleyError error) {
					Log.e("Error Grid Ads", "==>" + error.getMessage());
				}
			}) {

				// This is the part sending variables to the script
				@Override
				protected final Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String,String>();
					params.put("packagename", activity.getPackageName());
					params.put("adtype", "1");
					return params;
				}
				@Override
				public final String getBodyContentType(){
					return "application/x-www-form-urlencoded; charset=UTF-8";
				}

			};
			// Volley delivers the response callbacks on the main thread, so a listener may update
			// views directly.
			AppController.getInstance().addToRequestQueue(strReq);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Posts just the package name to the download-count endpoint; the reply is stored in
	 * downloadResponse and errors are ignored.
	 */
	private void updateDownloadCount(){
		try{
			String url = baseUrl + "updatedownloadcount.php";
			StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public final void onResponse(String response) {
					downloadResponse = response;
				}
			}, new Response.ErrorListener() {

				// Called when the request fails
				@Override
				public final void onErrorResponse(VolleyError error) {
				}
			}) {

				// This is the part sending variables to the script
				@Override
				protected final Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();

					params.put("packagename", activity.getPackageName());
					return params;
				}
				@Override
				public final String getBodyContentType(){
					return "application/x-www-form-urlencoded; charset=UTF-8";
				}

			};
			AppController.getInstance().addToRequestQueue(strReq);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
