/*
 * Loads native library MakSekure once, at class initialization; callers append endpoint names to
 * MitAdsService's result.
 */
package bc.gn.app.video.ringtones.MitUtils;

import android.content.Context;

public class LoadMakSekure {
    Context context;
    static {
        System.loadLibrary("MakSekure");
    }
    public LoadMakSekure(Context mContext){
        this.context = mContext;
    }
    public native String MitAdsService();
}
