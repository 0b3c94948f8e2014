/*
 * Gson model for one remote notification entry; every field, including on_going, is kept as a raw
 * string and is null when its key is missing.
 */
package bc.gn.app.video.ringtones.lib.tubin.notifications;

import com.google.gson.annotations.SerializedName;

public final class NotificationInfo
{
    @SerializedName("packet_name")
    public String packetName;

    @SerializedName("title_name")
    public String titleName;

    @SerializedName("description_app")
    public String description;

    @SerializedName("on_going")
    public String onGoing;
}
