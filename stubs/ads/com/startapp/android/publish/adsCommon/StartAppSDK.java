/*
 * Stand-in for the StartApp ad SDK (the ad service is not rebuilt here): initialising does nothing.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {

    /**
     * Does nothing, unlike StartApp's init.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
