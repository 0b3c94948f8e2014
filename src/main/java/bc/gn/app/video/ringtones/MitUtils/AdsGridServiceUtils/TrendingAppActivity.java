/*
 * Full-screen screen that shows the promoted-app grid and records installs and clicks with the ads
 * service. onCreate reads the base address from the native loader. Online, it reports a first
 * install once and then requests the ad list; offline, it only shows the no-connection layout.
 * When the list arrives, the grid and its heading are shown with an AdsGridAdapter over that same
 * list. Tapping a cell posts a click count and then hands the package name to AdLauncher.openApp.
 */
package bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bc.gn.app.video.ringtones.MitUtils.AdLauncher;
import bc.gn.app.video.ringtones.MitUtils.LoadMakSekure;
import bc.gn.app.video.ringtones.R;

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

public class TrendingAppActivity extends AppCompatActivity {

	Activity activity;
	private int successFlag = 0;
	private String lastResponse = "";
	private String adsBaseUrl = "";
	private LoadMakSekure mitLoader;

	/**
	 * Same preferences file and key as AdsLoader, so the install is reported only by whichever of
	 * the two runs first.
	 */
	private static String prefName="install_pref";

	private GridView adsGrid;
	LinearLayout layoutAdsText;

	ArrayList<AdItem> adItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_trendind_app);
		activity = this;

		mitLoader = new LoadMakSekure(activity);
		adsBaseUrl = mitLoader.MitAdsService();

		ImageView btnBack = (ImageView) findViewById(R.id.btn_Adsback);
		final RelativeLayout noConnection = (RelativeLayout) findViewById(R.id.no_internet_layout);

		adsGrid = (GridView) findViewById(R.id.ads_gridview);
		layoutAdsText = (LinearLayout) findViewById(R.id.layout_adstext);

		// Filled by loadAds and shared with the adapter, so a grid position indexes straight into
		// this list.
		adItems = new ArrayList<AdItem>();

		// Offline, no request is made and the install flag stays unset, so a later online launch
		// still reports the install.
		if(AdLauncher.isOnline()){
			noConnection.setVisibility(View.GONE);

			SharedPreferences installPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
			boolean installed = installPref.getBoolean(prefName, false);

			if (!installed){
				// The flag is written before the count request is sent, whatever that request's
				// outcome, so the count is attempted at most once.
				installPref.edit().putBoolean(prefName, true).apply();
			}

			if (!installed)	{
				updateDownloadCount();
			}
			loadAds();
		}
		else {
			noConnection.setVisibility(View.VISIBLE);
		}

		 btnBack.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v)
			 {
				 TrendingAppActivity.this.finish()	;
			 }
		 });
	}

	private void loadAds(){
		try{
			String url = adsBaseUrl + "getad.php";
			StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public final void onResponse(String response) {
					try {
						JSONObject jObj = new JSONObject(response);
						// A missing or non-numeric success field throws and jumps to the catch
						// with successFlag still 0, so the grid is never filled.
						successFlag = jObj.getInt("success");
						if (successFlag == 1) {
							JSONArray dataArray = jObj.getJSONArray("data");
							// Example: a data array of three objects yields three AdItems appended
							// in order, which become grid positions 0 to 2.
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject object = dataArray.getJSONObject(i);

								String appName = object.getString("app_name");
								String packageName = object.getString("package_name");
								String iconUrl = object.getString("app_icon");

								AdItem item = new AdItem();
								item.appName = appName;
								item.packageName = packageName;
								item.iconUrl = iconUrl;
								adItems.add(item);

								// Repeated for each item, so AdItem.items ends up referring to
								// adItems itself.
								AdItem.setItems(adItems);
							}
						}
					} catch (JSONException e) {
						// A malformed entry stops the loop; entries parsed before it are still
						// shown if success was 1.
						e.printStackTrace();
					}

					// Volley delivers this callback on the main thread, so views may be changed
					// here; when success is not 1 or the list is empty, the views are left
					// untouched.
					if(successFlag==1 && adItems.size() > 0){
						if(adsGrid != null){
							adsGrid.setVisibility(View.VISIBLE);
							layoutAdsText.setVisibility(View.VISIBLE);
							AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_griditem, adItems);
							adsGrid.setAdapter(adapter);

							adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

									// The position indexes adItems directly because the adapter
									// wraps that same list.
									String packageName = adItems.get(position).getPackageName();
									// The click count is only queued, not awaited, so the app
									// opens whether or not the count succeeds.
									trackClick(packageName);
									AdLauncher.openApp(activity, packageName);

								}
							});
						}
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
					Map<String, String> params = new HashMap<String, String>();

					params.put("packagename", activity.getPackageName());
					params.put("adtype", "4");

					return params;
				}

				@Override
				public final String getBodyContentType(){
					return "application/x-www-form-urlencoded; charset=UTF-8";
				}

			};
			// Any exception while building or queueing the request is only printed, and the grid
			// is left unchanged.
			AppController.getInstance().addToRequestQueue(strReq);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Posts just the package name; the reply goes into lastResponse and failures are ignored.
	 */
	private void updateDownloadCount(){
		try{
			String url = adsBaseUrl + "updatedownloadcount.php";
			StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public final void onResponse(String response) {
					lastResponse = response;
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

	/**
	 * Posts this app's package as the source and the tapped package as the target. Replies
	 * overwrite lastResponse, which updateDownloadCount also writes, and errors are ignored.
	 */
	public final void trackClick(String clickedPackage){
		try{
			String url = adsBaseUrl + "updatecount.php";
			StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
				@Override
				public final void onResponse(String response) {
					lastResponse = response;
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
					Map<String, String> params = new HashMap<String,String>();
					params.put("frompackagename", activity.getPackageName());
					params.put("clickedpackagename", clickedPackage);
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
