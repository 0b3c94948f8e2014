/*
 * Stand-in for the native library MakSekure behind LoadMakSekure, which can't be had here: a
 * Robolectric shadow (registered in robolectric.properties), so Robolectric instruments the class
 * and its System.loadLibrary call does nothing. MitAdsService() hands out the ads service's
 * address from the system property ads.service.url, which AdsService sets to this machine.
 */
package stubs;

import bc.gn.app.video.ringtones.MitUtils.LoadMakSekure;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LoadMakSekure.class)
public class ShadowLoadMakSekure {

    @Implementation
    protected String MitAdsService() {
        return System.getProperty("ads.service.url", "http://127.0.0.1/");
    }
}
