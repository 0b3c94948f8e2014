/*
 * Shows a dialog that cannot be cancelled: one button closes it, the other also finishes the
 * activity. When the device is online, it fetches a list of promoted apps over HTTP with Volley
 * and fills a grid with them. show builds the dialog and starts the requests. loadGridAds parses
 * the JSON reply into the ads list, which both the adapter and the item click listener read. A
 * click sends a report through reportClick and opens the app through AdLauncher. Every endpoint is
 * baseUrl plus a script name, and every reply arrives later on a Volley callback.
 */
package bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class AdsGridDialog {

    Activity activity;
    LinearLayout adsTextLayout;
    /**
     * Preference key for the download-count flag. It is stored in the preferences file named after
     * the app's package, not in a file named by this string.
     */
    private static String prefName = "install_pref";
    ArrayList<AdItem> ads;
    private GridView adsGrid;
    /**
     * Last success value parsed from a grid reply. It starts at 0 and keeps its old value if a
     * later reply fails to parse before this field is read.
     */
    private int status = 0;
    private String lastResponse = "";
    private LoadMakSekure mitLoader;
    /**
     * Set once in the constructor from LoadMakSekure; each request appends a script name such as
     * getad.php to it.
     */
    private String baseUrl = "";

    public AdsGridDialog(Activity activity) {
        this.activity = activity;
        mitLoader = new LoadMakSekure(this.activity);
        baseUrl = mitLoader.MitAdsService();
    }

    public final void show() {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_onbackdialog, null);

        ImageView btnNo = (ImageView) view.findViewById(R.id.btn_no_backadsdialog);
        ImageView btnYes = (ImageView) view.findViewById(R.id.btn_yes_backadsdialog);

        adsTextLayout = (LinearLayout) view.findViewById(R.id.layout_adstext);

        adsGrid = (GridView) view.findViewById(R.id.ads_gridview);

        dialog.setContentView(view);
        // Back presses and touches outside are both disabled, so the dialog closes only through
        // its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // Width and height are changed on a copy of the shown window's current attributes, so the
        // dialog spans the screen width while its other window settings stay as they were.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // A fresh list for each show. loadGridAds appends to it, and the adapter and click
        // listener read this same instance.
        ads = new ArrayList<AdItem>();

        if (AdLauncher.isOnline()) {

            // The flag is written before countDownload queues its request. So the count is sent at
            // most once while the preference lasts, even if that request fails, and later shows
            // skip it.
            SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            boolean installed = sharedPref.getBoolean(prefName, false);
            if (!installed) {
                sharedPref.edit().putBoolean(prefName, true).apply();
            }

            if (!installed) {
                countDownload();
            }

            // Offline, no request is made and the list stays empty, so the grid is never filled.
            loadGridAds();
        }

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Yes closes the dialog and finishes the host activity, while No only closes the dialog.
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    private void loadGridAds() {
        try {
            String getAdUrl = baseUrl + "getad.php";

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    getAdUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);

                        // getInt throws if success is missing or not numeric; the catch below then
                        // skips the data loop entirely.
                        status = jObj.getInt("success");

                        if (status == 1) {
                            // Each entry needs app_name, package_name and app_icon. A missing key
                            // throws and ends the loop, but the items already added are kept.
                            JSONArray jArray = jObj.getJSONArray("data");
                            String appName, packageName, appIcon;
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);
                                appName = object.getString("app_name");
                                packageName = object.getString("package_name");
                                appIcon = object.getString("app_icon");

                                AdItem item = new AdItem();
                                item.appName = appName;
                                item.packageName = packageName;
                                item.iconUrl = appIcon;

                                ads.add(item);
                                AdItem.setItems(ads);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The grid is filled only when the server reported success and at least one
                    // item parsed. For example, success 1 with an empty data array leaves the grid
                    // untouched.
                    boolean hasResult = status == 1 && ads.size() > 0;


                    if (hasResult) {
                        if (adsGrid != null) {

                            adsGrid.setVisibility(View.VISIBLE);
                            // adsTextLayout is assigned in show together with adsGrid, so the null
                            // check on the grid also covers it.
                            adsTextLayout.setVisibility(View.VISIBLE);

                            AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_griditem, ads);
                            adsGrid.setAdapter(adapter);

                            adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The position indexes ads directly because the adapter was
                                    // built over that same list.
                                    AdItem item = ads.get(position);
                                    String packageName = item.packageName;
                                    // The report is queued before the app opens, and its
                                    // asynchronous reply does not hold up the opening.
                                    reportClick(packageName);
                                    AdLauncher.openApp(activity, packageName);
                                }
                            });
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures are only logged, and the dialog stays usable
                    // without the grid.
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // POST parameters of the ad request
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packagename", activity.getPackageName());
                    params.put("adtype", "3");

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    // Declares the body that Volley builds from getParams as form fields in UTF-8.
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            // Exceptions while building or queuing the request are printed and swallowed, so show
            // carries on.
            e.printStackTrace();
        }
    }

    /**
     * Posts this app's package name to the download counter endpoint. The reply goes into
     * lastResponse and errors are ignored.
     */
    private void countDownload() {
        try {
            String getDwnCntUrl = baseUrl + "updatedownloadcount.php";

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    getDwnCntUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    lastResponse = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packagename", activity.getPackageName());

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each report sends the package of its own click, whenever its parameter map is built.
     */
    public final void reportClick(String packageName) {
        try {
            String url = baseUrl + "updatecount.php";

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    lastResponse = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // frompackagename is the host app, while clickedpackagename is the promoted
                    // app that was tapped.
                    params.put("frompackagename", activity.getPackageName());
                    params.put("clickedpackagename", packageName);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
