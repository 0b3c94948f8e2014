/*
 * Home screen activity that wires seven image buttons to one click handler, starts the StartApp
 * SDK with an ad, and builds an ads loader and an exit dialog of ads. The start button checks a
 * fixed set of storage, contact, call log and phone permissions, requests the missing ones under
 * code 200, and reaches MainActivity through onPermissionGranted once all are held; on API 23 and
 * up it also opens the overlay permission screen. Back press and the exit button both show the
 * exit dialog rather than closing. onAdsLoaded, the AdsLoader callback, fills a grid of promoted
 * apps whose taps pass the app's package name to AdLauncher.openApp.
 */
package bc.gn.app.video.ringtones.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bc.gn.app.video.ringtones.MitUtils.AdLauncher;
import bc.gn.app.video.ringtones.MitUtils.StoreLinks;
import bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils.AdItem;
import bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils.AdsLoader;
import bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import bc.gn.app.video.ringtones.R;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseActivity implements View.OnClickListener, AdsLoader.AdsLoadListener {

    ImageView startImage, trendingAppsImage, moreAppImage, privacyPolicyImage, rateUsImage, exitImage, shareAppImage;
    GridView adsGridView;
    LinearLayout adsTextLayout;
    Activity activity;

    AdsGridDialog exitAds;
    AdsLoader adsLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // requestWindowFeature must run before setContentView, or Android throws when the window's
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        adsTextLayout = (LinearLayout) findViewById(R.id.layout_adstext);
        adsGridView = (GridView) findViewById(R.id.ads_gridview);
        startImage = (ImageView) findViewById(R.id.img_start);
        trendingAppsImage = (ImageView) findViewById(R.id.img_trendingApps);
        moreAppImage = (ImageView) findViewById(R.id.img_more_app);
        rateUsImage = (ImageView) findViewById(R.id.img_rate_us);
        privacyPolicyImage = (ImageView) findViewById(R.id.img_privacy_policy);
        exitImage = (ImageView) findViewById(R.id.img_exit);
        shareAppImage = (ImageView) findViewById(R.id.img_shareApp);
        startImage.setOnClickListener(this);
        trendingAppsImage.setOnClickListener(this);
        moreAppImage.setOnClickListener(this);
        rateUsImage.setOnClickListener(this);
        privacyPolicyImage.setOnClickListener(this);
        exitImage.setOnClickListener(this);
        shareAppImage.setOnClickListener(this);

        // The SDK is initialised before showAd is called, so the ad request runs against a
        // configured SDK.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.showAd(this);

        // Stored as a field so the anonymous item listener and the click handler can pass it where
        // a Context or Activity is needed.
        activity = this;

        adsLoader = new AdsLoader(activity);
        exitAds = new AdsGridDialog(activity);
        adsLoader = new AdsLoader(activity);

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back press never finishes this activity itself; it only shows the exit dialog, and does
        // nothing if that dialog is null.
        if (exitAds != null) {
            exitAds.show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_start:
                String[] permissions =
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS,
                                Manifest.permission.READ_CALL_LOG,Manifest.permission.WRITE_CALL_LOG,
                                Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE,};
                List<String> listPermissionsNeeded = new ArrayList<>();
                int i;
                // Only permissions not yet held are collected; for example, with both storage
                // permissions already granted, six names remain.
                for (i = 0; i < permissions.length; i++)
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), permissions[i])
                            != PackageManager.PERMISSION_GRANTED)
                        listPermissionsNeeded.add(permissions[i]);
                String[] permission_string_array = new String[listPermissionsNeeded.size()];
                permission_string_array = listPermissionsNeeded.toArray(permission_string_array);
                // A non-empty array means at least one permission is still missing.
                if (permission_string_array.length != 0) {
                    boolean neverAskChecked = true;
                    boolean permissionDenied = false;

                    // Every name here already failed the check above, so permissionDenied ends
                    // true unless a grant arrived in between; the OR with a single bar evaluates
                    // both sides each time.
                    for (String perm : permission_string_array) {
                        permissionDenied = permissionDenied
                                | ContextCompat.checkSelfPermission(this, perm)
                                != PackageManager.PERMISSION_GRANTED;
                        neverAskChecked = neverAskChecked && !ActivityCompat.shouldShowRequestPermissionRationale(this, perm);
                    }
                    // Code 200 ties this request to onPermissionGranted, which BaseActivity calls
                    // only when every permission in the array is granted.
                    if (permissionDenied)
                        ActivityCompat.requestPermissions(this, permission_string_array, 200);
                    else
                        onPermissionGranted(200);
                } else {
                    // Nothing is missing, so the flow continues as if the request had just
                    // succeeded.
                    onPermissionGranted(200);
                }

                // Settings.canDrawOverlays exists only from API 23, hence the version guard; this
                // check runs right after the permission step, whatever that step's outcome.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(getApplicationContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        // Code 501 is the value onActivityResult matches for the return from this
                        // screen.
                        startActivityForResult(intent, 501);
                    }
                }


                break;
            case R.id.img_more_app:
                // Each network-bound action instead shows a short "No Internet Connection" toast
                // when AdLauncher.isOnline reports no connection.
                if (AdLauncher.isOnline()) {
                    // A failure to start the viewer, such as no installed app able to handle the
                    // URL, is logged and the tap has no effect.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.developerUrl)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_rate_us:
                if (AdLauncher.isOnline()) {
                    AdLauncher.openApp(activity, activity.getPackageName());
                } else {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.img_privacy_policy:
                if (AdLauncher.isOnline()) {
                    String url = getString(R.string.privacy_url);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_trendingApps:
                startActivity(new Intent(getApplicationContext(), TrendingAppActivity.class));
                break;
            case R.id.img_exit:
                if (exitAds != null) {
                    exitAds.show();
                }
                break;
            case R.id.img_shareApp:
                // The chooser lets the user pick which app receives StoreLinks.createdVia as plain
                // text; any failure to start it is only logged.
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, StoreLinks.createdVia);
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public final void onAdsLoaded(final ArrayList<AdItem> items) {
        // A null list leaves the grid, its label and any existing adapter untouched.
        if (items != null) {
            adsGridView.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);
            AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_griditem, items);
            adsGridView.setAdapter(adapter);
            // The listener captures the same final items list the adapter shows, so the tapped
            // position indexes the matching AdItem.
            adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    final String packageName = items.get(position).getPackageName();
                    AdLauncher.openApp(activity, packageName);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 501) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }
    }

    @Override
    public final void onPermissionGranted(int requestCode) {
        // Only request code 200 opens MainActivity; any other code reaching here does nothing.
        if (requestCode == 200) {
            StartActivity.this.startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
    }
}
