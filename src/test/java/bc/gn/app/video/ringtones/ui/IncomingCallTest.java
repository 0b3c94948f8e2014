/*
 * Drives an incoming call through the phone-state broadcast and ShadowTelephonyManager's call
 * state, then checks RingingCallService's overlay, read back as a view added to the WindowManager.
 * The three shadows registered in @Config replace VideoView.getDuration,
 * MediaStore.Images.Media.getBitmap and TelecomManager.endCall, so the overlay's replay timer, its
 * image fallback and its decline path can all be reached. Call details and choices reach the
 * service through the NAME_SHAREDPRE preferences: NUMBER_PHONE, URI_VIDEO, URI_BACKGROUND,
 * CHECK_FULLSCREEN and the trim keys.
 */
package bc.gn.app.video.ringtones.ui;

import static bc.gn.app.video.ringtones.TestSupport.provide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import bc.gn.app.video.ringtones.R;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** An incoming call: the receiver starts and stops the overlay, which plays the chosen video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {IncomingCallTest.ShadowPreparedVideoView.class, IncomingCallTest.ShadowStoredImages.class,
        IncomingCallTest.ShadowEndCall.class})
public class IncomingCallTest {

    /**
     * A VideoView that knows its video's length from the start: untrimmed, the overlay replays
     * every getDuration() ms, and Robolectric idles the main looper as the service is created.
     */
    @Implements(VideoView.class)
    public static class ShadowPreparedVideoView extends ShadowVideoView {
        @Implementation
        @Override
        protected int getDuration() {
            // The same 4000 ms for every VideoView, whatever video is set; the untrimmed test
            // waits exactly this long for the replay.
            return 4000;
        }
    }

    /** Reads a stored image as Android does: one that can't be opened throws. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowStoredImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // For a file that doesn't exist openInputStream throws FileNotFoundException, an
            // IOException that reaches the caller; the try also closes the stream.
            try (InputStream in = resolver.openInputStream(uri)) {
                // Bytes that are not an image decode to null rather than throw.
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** TelecomManager's endCall, which Robolectric always refuses, answering as the test sets. */
    @Implements(TelecomManager.class)
    public static class ShadowEndCall extends ShadowTelecomManager {
        /**
         * Static, so a test sets it without reaching the shadow instance; false until a test sets
         * it, and it keeps the last value set.
         */
        static boolean ends;

        @Implementation
        @Override
        public boolean endCall() {
            return ends;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("NAME_SHAREDPRE", Context.MODE_PRIVATE);
    // Setting a call state on this shadow notifies the listeners registered with the app's
    // TelephonyManager, which is how the tests report call states.
    private final ShadowTelephonyManager telephony =
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    // The broadcast must come first: the receiver it runs is what starts listening to call states,
    // and only then does setting RINGING with a number reach it, as the end of the first test
    // shows.
    private void ring() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Idling runs the queued broadcast, so the receiver has run before the state is set.
        shadowOf(Looper.getMainLooper()).idle();
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
    }

    // Lists the views added through addView, oldest first, and drops them again when they are
    // removed.
    private final ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

    /** Creates the service as Android does and returns its overlay, the window added last. */
    private View overlay() {
        Robolectric.buildService(RingingCallService.class).create();
        // Takes the last window, since a test may create a second service while the first one's
        // window still stands.
        return windows.getViews().get(windows.getViews().size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void ringingStartsTheOverlayOnceAndIdleOrOffHookStopsIt() {
        ring();
        assertEquals(RingingCallService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The number given with the ringing state is stored for the overlay to show.
        assertEquals("5550100", prefs.getString("NUMBER_PHONE", null));
        // A second RINGING for the same call starts nothing more.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertNull(shadowOf(app).getNextStartedService());

        // Makes ActivityManager list the service as running, as it would be after the start above.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RingingCallService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // Each state in turn must stop the service; getNextStoppedService takes one stop off the
        // queue, so each pass checks its own.
        for (int state : new int[]{TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE}) {
            telephony.setCallState(state);
            assertEquals(RingingCallService.class.getName(),
                    shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
        // The ended call's listener is gone: a later ring starts nothing without its broadcast.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withTheVideoCallToggleOffRingingStartsNothing() {
        prefs.edit().putBoolean("CHECK_VIDEO_CALL", false).commit();
        ring();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void overlayPlaysTheDefaultVideoWithTheContactsNameAndAnswersOrDeclines() throws Exception {
        // One contact row, so the caller's number resolves to Alice.
        provide(ContactsContract.AUTHORITY, new String[]{"_id", "display_name"}, new Object[]{7, "Alice"});
        // URI_VIDEO names a file that does not exist, so the overlay falls back to the default
        // video checked below.
        prefs.edit().putString("NUMBER_PHONE", "5550100").putString("URI_VIDEO", "/sdcard/missing.mp4").commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volumes are set before the service starts, so the test can see the ring muted while it
        // runs and both restored when it ends.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ServiceController<RingingCallService> controller = Robolectric.buildService(RingingCallService.class).create();
        // The only window, since this test creates one service.
        View root = windows.getViews().get(0);
        VideoView player = root.findViewById(R.id.vv_ringring_no_fullscreen);
        ShadowVideoView video = shadowOf(player);

        assertEquals("Alice", text(root, R.id.tv_phone_name));
        assertEquals("Mobile", text(root, R.id.tv_type_phone));
        // CHECK_FULLSCREEN is unset, so the small player shows.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_video_no_fullscreen).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.rl_video_fullscreen).getVisibility());
        assertEquals(VideoUris.getVideoUri(app), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Masking leaves only the two lock-screen bits, so other flags in the overlay's parameters
        // don't matter.
        int overLockScreen = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        assertEquals(overLockScreen, ((WindowManager.LayoutParams) root.getLayoutParams()).flags & overLockScreen);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));

        // Untrimmed, the video starts again from 0 after its whole length.
        player.seekTo(3000);
        // 4000 ms is the shadow's duration, so one replay has run by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0, player.getCurrentPosition());

        root.findViewById(R.id.btn_accept).performClick();
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        // Decline closes the overlay only once the call has ended.
        ShadowEndCall.ends = false;
        root.findViewById(R.id.btn_decline).performClick();
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        ShadowEndCall.ends = true;
        root.findViewById(R.id.btn_decline).performClick();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Destroying the service removes its window and restores both volumes.
        controller.destroy();
        assertTrue(windows.getViews().isEmpty());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Nothing replays the video once the overlay is gone.
        player.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(3000, player.getCurrentPosition());
    }

    @Test
    public void fullscreenLoopsTheTrimmedRangeOfTheChosenVideoForAnUnknownNumber() throws Exception {
        // A temp file that exists, unlike the path of the test above, so this one is played
        // instead of the default.
        File chosen = File.createTempFile("chosen", ".mp4");
        // No contact row is provided, so the number shows where the name would be and the type is
        // Unknown.
        prefs.edit().putString("NUMBER_PHONE", "5550199").putString("URI_VIDEO", chosen.getPath())
                .putBoolean("CHECK_FULLSCREEN", true).putBoolean("CHECK_DRUCATION", true)
                .putInt("LEFT_DRUCATION", 2000).putInt("RIGHT_DRUCATION", 5000).commit();
        View root = overlay();
        VideoView player = root.findViewById(R.id.vv_ringring_fullscreen);
        ShadowVideoView video = shadowOf(player);

        assertEquals("5550199", text(root, R.id.tv_phone_name));
        assertEquals("Unknown", text(root, R.id.tv_type_phone));
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_video_fullscreen).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.rl_video_no_fullscreen).getVisibility());
        assertEquals(chosen.getPath(), video.getVideoURIString());
        // Playback starts at LEFT_DRUCATION, 2000 ms.
        assertEquals(2000, player.getCurrentPosition());

        // It replays from the start, and then every end minus start ms.
        player.seekTo(4900);
        // Runs just the first queued task, which already seeks back to 2000.
        shadowOf(Looper.getMainLooper()).runToNextTask();
        assertEquals(2000, player.getCurrentPosition());
        player.seekTo(4900);
        // RIGHT 5000 − LEFT 2000 = 3000 ms: at 2999 ms the seek to 4900 still holds, and one more
        // ms brings the replay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(4900, player.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2000, player.getCurrentPosition());
    }

    @Test
    public void backgroundIsTheChosenImageOrBgrMainWhenItCannotBeOpened() throws Exception {
        // A real 20 × 30 PNG, so getBitmap through the shadow above decodes it.
        File image = File.createTempFile("background", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putString("URI_BACKGROUND", Uri.fromFile(image).toString()).commit();
        ImageView background = overlay().findViewById(R.id.img_background);
        assertTrue(background.getDrawable() instanceof BitmapDrawable);
        // A readable image also gets color_background behind it.
        assertEquals(app.getColor(R.color.color_background), ((ColorDrawable) background.getBackground()).getColor());

        // Appending .gone names a file that doesn't exist, so getBitmap throws in the shadow
        // above.
        prefs.edit().putString("URI_BACKGROUND", Uri.fromFile(new File(image + ".gone")).toString()).commit();
        ImageView fallback = overlay().findViewById(R.id.img_background);
        // Glide sets the fallback later, not during create, so the test waits for it.
        bc.gn.app.video.ringtones.TestSupport.idleUntil(() -> fallback.getDrawable() != null);
        // Glide's drawable of bgr_main, with no background colour set.
        assertTrue(fallback.getDrawable() instanceof GlideBitmapDrawable);
        assertNull(fallback.getBackground());
    }
}
