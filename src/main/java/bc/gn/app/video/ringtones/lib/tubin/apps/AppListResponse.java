/*
 * Gson target for the whole app list document: the list_app array lands in listApp, which stays
 * null when the key is absent.
 */
package bc.gn.app.video.ringtones.lib.tubin.apps;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppListResponse
{
    @SerializedName("list_app")
    public ArrayList<AppInfo> listApp;
}
