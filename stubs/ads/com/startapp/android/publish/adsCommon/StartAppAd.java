/*
 * Stand-in for the StartApp ad SDK's ad: no ad is ever shown.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppAd {

    /**
     * Shows nothing, unlike StartApp's.
     */
    public static void showAd(Context context) {
    }
}
