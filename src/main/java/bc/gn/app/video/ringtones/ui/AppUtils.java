/*
 * Two static helpers: one reports whether a given service class appears among the running services
 * listed by ActivityManager, and the other shows a short toast.
 */
package bc.gn.app.video.ringtones.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.widget.Toast;

import java.util.List;

public final class AppUtils {
	public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for as many entries as ActivityManager will list, so the loop can
		// compare each one by fully qualified class name.
		List<RunningServiceInfo> running = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo service : running) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
