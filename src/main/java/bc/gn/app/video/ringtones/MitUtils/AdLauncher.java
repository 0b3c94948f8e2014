/*
 * Two stateless helpers. isOnline asks the system ConnectivityManager, reached through
 * AppController's instance, whether a network is active. openApp starts a VIEW intent on a
 * package's store link, and falls back to the web link when no activity accepts the first one.
 */
package bc.gn.app.video.ringtones.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils.AppController;

/**
 * The network check that the ads screens and the start menu share, and the opening of a promoted
 * app's store page.
 */
public final class AdLauncher {

    /**
     * True while the active network is connected or connecting, read through the application
     * context, so AppController must be the running Application.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that case into false instead of a NullPointerException.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Opens the app's page in the store app; without one, ActivityNotFoundException falls back to
     * the web page for the same package.
     */
    public static void openApp(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            // Only ActivityNotFoundException from the first start is caught, so a failure to start
            // this second intent propagates out of openApp.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
