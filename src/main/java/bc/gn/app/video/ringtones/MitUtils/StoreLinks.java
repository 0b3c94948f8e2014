/*
 * Holds two public, mutable static strings: a developer page address and a created-via credit
 * line.
 */
package bc.gn.app.video.ringtones.MitUtils;

public final class StoreLinks {

	public static String developerUrl = "https://play.google.com/store/apps/developer?id=Example+Studio";
	
	public static String createdVia = "Created via - https://play.google.com/store/apps/details?id=bc.gn.app.video.ringtones";

	
}
