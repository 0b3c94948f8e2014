/*
 * Answers the currently ringing call with one static method, and chooses the mechanism by the
 * platform's API level.
 */
package bc.gn.app.video.ringtones.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

/**
 * Answers the ringing call.
 */
public final class CallAnswerer {

    /**
     * From API 26 through TelecomManager, which needs ANSWER_PHONE_CALLS; below it by a press of
     * the headset hook, which the phone app answers on.
     */
    public static void answer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            telecom.acceptRingingCall();
        } else {
            // DOWN is sent before UP, so receivers see a whole press of the headset hook rather
            // than a key that stays held.
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
                button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
                // An ordered broadcast goes only to receivers that hold the named permission, and
                // reaches them one at a time in priority order.
                context.sendOrderedBroadcast(button, "android.permission.CALL_PRIVILEGED");
            }
        }
    }
}
