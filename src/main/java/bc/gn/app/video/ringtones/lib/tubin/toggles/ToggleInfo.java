/*
 * Gson model for one on/off entry; turn_noti stays a raw string.
 */
package bc.gn.app.video.ringtones.lib.tubin.toggles;

import com.google.gson.annotations.SerializedName;

public final class ToggleInfo
{
    @SerializedName("turn_noti")
    public String turnNoti;
}
