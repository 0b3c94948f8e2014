/*
 * Reacts to a phone-state broadcast for a ringing call by registering a PhoneStateListener. Its
 * callbacks start the ringing overlay service on the first ring and stop it when the call is
 * answered or goes idle. The receiver and its inner listener share the context, preferences,
 * editor, handled flag and last state. onReceive must run first, because the listener does nothing
 * while the context is null. The caller's number reaches the service through the shared
 * preferences.
 */
package bc.gn.app.video.ringtones.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateReceiver extends BroadcastReceiver {
	private String phoneNumber;
	private boolean callHandled = false;
	private int lastState = -1;
	private Context context;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action.equalsIgnoreCase("android.intent.action.PHONE_STATE")
				&& intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
						TelephonyManager.EXTRA_STATE_RINGING)
				&& !intent.getAction().equals(
						"android.intent.action.NEW_OUTGOING_CALL")) {
			try {
				this.context = context;
				// This is the same preferences file RingingCallService reads, so the number
				// written below is visible to it.
				prefs = context.getSharedPreferences("NAME_SHAREDPRE",
						Context.MODE_PRIVATE);
				editor = prefs.edit();
				callHandled = false;
				phoneNumber = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				TelephonyManager telephony = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				telephony.listen(new CallStateListener(),
						PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Exception e) {
				return;
			}
		}
	}

	private final class CallStateListener extends PhoneStateListener {
		@Override
		public final void onCallStateChanged(int state, String number) {
			if (context != null) {
				if (state == TelephonyManager.CALL_STATE_RINGING
						&& (lastState != TelephonyManager.CALL_STATE_RINGING)
						&& (!callHandled)) {
					phoneNumber = number;
					callHandled = true;

					// CHECK_VIDEO_CALL defaults to true, so the overlay is shown unless the
					// setting has been stored as false.
					boolean checkStatus = prefs.getBoolean("CHECK_VIDEO_CALL",
							true);
					if (checkStatus) {
						context.startService(new Intent(context,
								RingingCallService.class));
						editor.putString("NUMBER_PHONE", phoneNumber);
						editor.apply();
					}

				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					callHandled = false;
					// The call is over, so this listener goes; the next ring registers its own.
					((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
							.listen(this, PhoneStateListener.LISTEN_NONE);
					boolean isRunning = AppUtils.isServiceRunning(
							RingingCallService.class, context);
					if (isRunning) {
						Intent intent = new Intent(context,
								RingingCallService.class);
						context.stopService(intent);
					}
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					// Answering closes the overlay too, but the listener stays registered until
					// the IDLE branch removes it.
					callHandled = false;
					boolean isRunning = AppUtils.isServiceRunning(
							RingingCallService.class, context);
					if (isRunning) {
						Intent intent = new Intent(context,
								RingingCallService.class);
						context.stopService(intent);
					}
				}
				// Stored after every branch, so the next callback can tell a new ring from a
				// repeated one.
				lastState = state;
			}
		}
	}
}
