/*
 * Robolectric tests of StartActivity's menu. Each test sets the app's permissions, the overlay
 * setting, the resolvable activities or the network through shadows before or after building the
 * screen. It then clicks a menu view or feeds in a permission result, and reads the next started
 * intent, the permission request, the snackbar or the latest toast.
 */
package bc.gn.app.video.ringtones.activity;

import static bc.gn.app.video.ringtones.TestSupport.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import bc.gn.app.video.ringtones.MitUtils.StoreLinks;
import bc.gn.app.video.ringtones.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The start screen's menu: Start with its permissions, the links, and Share app. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * These are the eight permissions the Start button checks. Their order fixes which entry in a
     * results array belongs to which permission.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE};

    private final Application app = RuntimeEnvironment.getApplication();

    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Clicks a view and returns the next intent the activity started, or null if it started none.
     */
    private Intent click(StartActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startWithEveryPermissionOpensSettingsThenAsksForTheOverlay() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With every permission granted but overlays not allowed, the test expects no permission
        // request and two results-based starts.
        ShadowSettings.setCanDrawOverlays(false);
        StartActivity activity = start();
        activity.findViewById(R.id.img_start).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertNull(shadow.getLastRequestedPermission());
        // The overlay settings screen is started first, with request code 501, and MainActivity is
        // started for a result after it.
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(501, overlay.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void startAsksForTheMissingPermissionsAndOpensSettingsWhenAllAreGranted() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Two permissions are denied, so the request made with code 200 names only those two.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        StartActivity activity = start();
        activity.findViewById(R.id.img_start).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        int granted = PackageManager.PERMISSION_GRANTED;
        // Granting both in the result opens MainActivity.
        activity.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{granted, granted});
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedPermissionShowsTheSnackbarWhoseSettingOpensThisAppsSettings() {
        StartActivity activity = start();
        // The third result, -1, is PERMISSION_DENIED, for READ_CONTACTS. One denial is enough to
        // show the snackbar instead of starting anything.
        activity.onRequestPermissionsResult(200, PERMISSIONS.clone(), new int[]{0, 0, -1, 0, 0, 0, 0, 0});
        // Idling the looper lets the snackbar be laid out before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertEquals("Please enable all permissions from app settings.", text.getText().toString());
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The snackbar's action opens this app's details in the system settings, through a
        // package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void linksOpenTheirAddressesAndShareSendsTheAppLink() {
        StartActivity activity = start();
        assertEquals(StoreLinks.developerUrl, click(activity, R.id.img_more_app).getDataString());
        assertEquals("market://details?id=bc.gn.app.video.ringtones",
                click(activity, R.id.img_rate_us).getDataString());
        assertEquals(activity.getString(R.string.privacy_url),
                click(activity, R.id.img_privacy_policy).getDataString());

        // Share app starts a chooser that wraps a SEND intent whose text is StoreLinks.createdVia.
        Intent chooser = click(activity, R.id.img_shareApp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(StoreLinks.createdVia, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateUsFallsBackToTheWebPageWithoutAStoreApp() {
        // checkActivities makes startActivity throw when nothing resolves the intent. Only the web
        // page has a resolver here, so the market link fails and rate us falls back to the web
        // page.
        shadowOf(app).checkActivities(true);
        String page = "https://play.google.com/store/apps/details?id=bc.gn.app.video.ringtones";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        StartActivity activity = start();
        assertEquals(page, click(activity, R.id.img_rate_us).getDataString());
    }

    @Test
    public void offlineTheLinksOnlySayNoInternet() {
        StartActivity activity = start();
        // The network is cut after the screen is built, so only the clicks see it as offline.
        offline();
        for (int id : new int[]{R.id.img_more_app, R.id.img_rate_us, R.id.img_privacy_policy}) {
            // Toasts are reset on every pass, so each link must show the message itself and start
            // nothing.
            ShadowToast.reset();
            assertNull(click(activity, id));
            assertTrue(ShadowToast.showedToast("No Internet Connection"));
        }
    }
}
