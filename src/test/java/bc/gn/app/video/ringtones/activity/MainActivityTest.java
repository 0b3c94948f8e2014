/*
 * Robolectric tests of MainActivity, which is built fresh for each test together with its
 * NAME_SHAREDPRE preferences. Small helpers tap a row and then either press a dialog button or
 * check a toggle's stored flag and image. The tests follow each chooser through its dialog, its
 * started intents and, for the background, the pick and crop results fed back to the activity,
 * checking the stored keys and the toasts.
 */
package bc.gn.app.video.ringtones.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import bc.gn.app.video.ringtones.R;
import bc.gn.app.video.ringtones.ui.SelectVideoActivity;
import bc.gn.app.video.ringtones.ui.VideoUris;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: its toggles, and the video and background choosers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own freshly set-up
     * activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * This is the same preferences file the activity uses, so the test can read its writes and
     * prepare its state.
     */
    private final SharedPreferences prefs = activity.getSharedPreferences("NAME_SHAREDPRE", Activity.MODE_PRIVATE);

    /**
     * Taps a row, which shows an AlertDialog, presses the given button, then idles the looper so
     * work posted from the click runs before the checks.
     */
    private void choose(int row, int button) {
        activity.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int shownImage(int toggle) {
        // The shadow reports which drawable resource created the image currently shown.
        return shadowOf(((ImageView) activity.findViewById(toggle)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a toggle's row and checks that the stored flag and the toggle's image are now on or off. */
    private void tapToggle(int row, String flag, int toggle, boolean on) {
        activity.findViewById(row).performClick();
        // The default is the opposite of the expected value, so a missing flag fails the check
        // instead of passing.
        assertEquals(on, prefs.getBoolean(flag, !on));
        assertEquals(on ? R.drawable.toggle_on : R.drawable.toggle_off, shownImage(toggle));
    }

    @Test
    public void togglesFlipTheirFlagsAndImages() {
        // The video-call toggle starts on, so its first tap turns it off. The fullscreen toggle
        // starts off.
        tapToggle(R.id.rl_video_call, "CHECK_VIDEO_CALL", R.id.btn_video_call, false);
        tapToggle(R.id.rl_video_call, "CHECK_VIDEO_CALL", R.id.btn_video_call, true);
        tapToggle(R.id.rl_fullscreen, "CHECK_FULLSCREEN", R.id.btn_fullscren, true);
        tapToggle(R.id.rl_fullscreen, "CHECK_FULLSCREEN", R.id.btn_fullscren, false);

        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectVideoDefaultStoresTheBundledVideoAndGalleryOpensTheList() {
        // The flag is set to true first so the test can show that choosing the default video
        // clears it.
        prefs.edit().putBoolean("CHECK_DRUCATION", true).commit();
        choose(R.id.rl_select_video, DialogInterface.BUTTON_POSITIVE);
        assertEquals(VideoUris.getVideoUri(activity), prefs.getString("URI_VIDEO", null));
        assertEquals("android.resource://bc.gn.app.video.ringtones/" + R.raw.default_video,
                prefs.getString("URI_VIDEO", null));
        assertFalse(prefs.getBoolean("CHECK_DRUCATION", true));
        assertEquals("Change Video Default Success!", ShadowToast.getTextOfLatestToast());

        // The negative button opens SelectVideoActivity instead of storing a video.
        choose(R.id.rl_select_video, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SelectVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectBackgroundDefaultClearsItAndGalleryPicksCropsAndStoresTheImage() throws Exception {
        prefs.edit().putString("URI_BACKGROUND", "file:///old.png").commit();
        choose(R.id.rl_select_background, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", prefs.getString("URI_BACKGROUND", null));
        assertEquals("Change Background Default Success!", ShadowToast.getTextOfLatestToast());

        // A previous crop file exists and is stored under PATH, so the test can check that picking
        // a new image deletes it.
        File previousCrop = File.createTempFile("crop", ".png");
        prefs.edit().putString("PATH", previousCrop.getPath()).commit();
        choose(R.id.rl_select_background, AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The gallery pick is started for a result with request code 9162 and ACTION_GET_CONTENT.
        assertEquals(9162, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Returning RESULT_OK with the picked URI deletes the old crop and starts the crop step.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertFalse(previousCrop.exists());
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop is started with code 6709 on the picked image. Its output path is the newly
        // stored PATH, under external storage.
        assertEquals(6709, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(prefs.getString("PATH", null), output.getPath());
        assertTrue(output.getPath().startsWith(android.os.Environment.getExternalStorageDirectory().getPath()));

        // A successful crop stores the output URI as the background.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertEquals(output.toString(), prefs.getString("URI_BACKGROUND", null));
        assertEquals("Change Background Success!", ShadowToast.getTextOfLatestToast());

        // Result code 404 with an "error" extra shows that exception's message and leaves the
        // stored background unchanged.
        shadow.receiveResult(crop.intent, 404, new Intent().putExtra("error", new RuntimeException("Crop failed")));
        assertEquals("Crop failed", ShadowToast.getTextOfLatestToast());
        assertEquals(output.toString(), prefs.getString("URI_BACKGROUND", null));
    }
}
