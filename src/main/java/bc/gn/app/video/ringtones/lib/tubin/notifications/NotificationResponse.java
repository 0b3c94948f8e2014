/*
 * Gson target for the notification document: noti_data maps to notiData, which is null when that
 * key is missing.
 */
package bc.gn.app.video.ringtones.lib.tubin.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationResponse
{
    @SerializedName("noti_data")
    public ArrayList<NotificationInfo> notiData;
}
