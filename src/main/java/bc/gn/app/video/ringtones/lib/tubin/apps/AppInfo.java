/*
 * Gson fills one element of the remote list_app array into these two string fields.
 */
package bc.gn.app.video.ringtones.lib.tubin.apps;

import com.google.gson.annotations.SerializedName;

public final class AppInfo
{
    @SerializedName("packet_name")
    public String packetName;

    @SerializedName("number")
    public String number;
}
