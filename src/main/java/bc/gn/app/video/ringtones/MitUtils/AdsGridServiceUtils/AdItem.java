/*
 * Plain data record for one promoted app, plus a static list that the ad loaders point at their
 * latest parsed list.
 */
package bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

public final class AdItem {
	
	
	String appName = "";
	String packageName = "";
	String iconUrl = "";
	
	public static ArrayList<AdItem> items=new ArrayList<AdItem>();
	
	public static void setItems(ArrayList<AdItem> newItems){
		items = newItems;
	}
	
	public final String getPackageName(){
		return packageName;
	}
}
