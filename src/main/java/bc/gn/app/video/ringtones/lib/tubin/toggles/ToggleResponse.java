/*
 * Gson target whose onoff_noti_data array fills onOffNotiData, which is null if absent.
 */
package bc.gn.app.video.ringtones.lib.tubin.toggles;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ToggleResponse
{
    @SerializedName("onoff_noti_data")
    public ArrayList<ToggleInfo> onOffNotiData;
}
