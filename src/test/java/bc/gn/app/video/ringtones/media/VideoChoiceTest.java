/*
 * Checks how a video is chosen from the rows that provide serves for the media authority, how
 * SelectVideoActivity plays or edits it, and how VideoEditorActivity trims it. The two activities
 * share their state through the NAME_SHAREDPRE preferences: the chooser stores the picked path
 * under URI_VIDEO_SELECT, and the editor plays that path and, on save, writes URI_VIDEO,
 * CHECK_DRUCATION and the LEFT_ and RIGHT_DRUCATION bounds in ms. RangeSeekBar and TimeFormatter
 * are also checked on their own, with worked numbers.
 */
package bc.gn.app.video.ringtones.media;

import static bc.gn.app.video.ringtones.TestSupport.provide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import bc.gn.app.video.ringtones.R;
import bc.gn.app.video.ringtones.ui.RangeSeekBar;
import bc.gn.app.video.ringtones.ui.SelectVideoActivity;
import bc.gn.app.video.ringtones.util.TimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Choosing a video from the device's videos, and trimming it in the editor. */
@RunWith(RobolectricTestRunner.class)
public class VideoChoiceTest {

    /**
     * The MediaStore video columns for path, display name and length in ms; each row given to
     * provide lists them in this order.
     */
    private static final String[] COLUMNS = {"_data", "_display_name", "duration"};
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("NAME_SHAREDPRE", Context.MODE_PRIVATE);

    /**
     * A straight horizontal drag at y = 10: down at from, then move and up at to, all with one
     * timestamp.
     */
    private static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to},
                {MotionEvent.ACTION_UP, to}}) {
            view.onTouchEvent(MotionEvent.obtain(now, now, (int) step[0], step[1], 10, 0));
        }
    }

    /**
     * Taps the second video, presses the given button of the dialog that tap opens, then idles the
     * main looper so the work the click posts has run.
     */
    private static void answer(SelectVideoActivity activity, GridView grid, int button) {
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListShowsTheVideosAndATapPlaysOrEditsTheChosenOne() {
        provide("media", COLUMNS, new Object[]{"/sdcard/Movies/beach.mp4", "beach.mp4", 30000L},
                new Object[]{"/sdcard/Movies/party.mp4", "party.mp4", 12000L});
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_listvideo);
        assertEquals(2, grid.getAdapter().getCount());
        // Rows are shown in the order the provider returns them, so position 1 is party.mp4.
        assertEquals("party.mp4", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // The negative button stores the pick and opens it in a viewer as video/mp4.
        answer(activity, grid, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("/sdcard/Movies/party.mp4", prefs.getString("URI_VIDEO_SELECT", null));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals("/sdcard/Movies/party.mp4", play.getDataString());

        answer(activity, grid, DialogInterface.BUTTON_POSITIVE);
        // This is the positive answer's intent: getNextStartedActivity takes intents off a queue,
        // and the play intent was already taken above.
        assertEquals(VideoEditorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoVideosTheEmptyTextShows() {
        provide("media", COLUMNS);
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gv_listvideo).getVisibility());
    }

    @Test
    public void theEditorPlaysTheVideoAndSavesTheTrimmedRange() {
        prefs.edit().putString("URI_VIDEO_SELECT", "/sdcard/Movies/party.mp4").commit();
        VideoEditorActivity activity = Robolectric.buildActivity(VideoEditorActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.vv_editor));
        assertEquals("/sdcard/Movies/party.mp4", video.getVideoPath());
        // ShadowVideoView never prepares by itself, so the test sets the length and fires the
        // prepared listener.
        video.setDuration(30000);
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        TextView start = activity.findViewById(R.id.tv_start);
        TextView end = activity.findViewById(R.id.tv_end);
        assertEquals("00:00:00", start.getText().toString());
        assertEquals("00:00:30", end.getText().toString());
        RangeSeekBar bar = activity.findViewById(R.id.rsb_trim);
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.margin_5);
        // The track is inset by margin_5 on both sides, so half the bar's width is half the track:
        // 15 of 30 s.
        drag(bar, padding, bar.getWidth() / 2f);
        assertEquals("00:00:15", start.getText().toString());

        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("/sdcard/Movies/party.mp4", prefs.getString("URI_VIDEO", null));
        assertTrue(prefs.getBoolean("CHECK_DRUCATION", false));
        // Only the left thumb moved, so the right bound stays the full 30000 ms.
        assertEquals(15000, prefs.getInt("LEFT_DRUCATION", 0));
        assertEquals(30000, prefs.getInt("RIGHT_DRUCATION", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesTheEditorWithoutStoring() {
        VideoEditorActivity activity = Robolectric.buildActivity(VideoEditorActivity.class).setup().get();
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
        // No URI_VIDEO_SELECT was set here; back must leave both result keys unwritten.
        assertFalse(prefs.contains("URI_VIDEO"));
        assertFalse(prefs.contains("CHECK_DRUCATION"));
    }

    /**
     * Values come from the thumbs' positions in whole seconds; the right thumb keeps its gap, and
     * hidden thumbs stay put.
     */
    @Test
    public void rangeSeekBarValuesFollowTheThumbsAndKeepTheMinimumGap() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication());
        int padding = bar.getResources().getDimensionPixelOffset(R.dimen.margin_5);
        // Laid out by hand so the track is exactly 300 px; with a 60000 ms maximum each pixel is
        // 200 ms.
        bar.layout(0, 0, 2 * padding + 300, 100);
        int[] range = new int[2];
        bar.setOnRangeChangeListener((left, right) -> { range[0] = left; range[1] = right; });
        bar.setMaxValue(60000);
        bar.setRightValue(60000);
        assertEquals(60000, range[1]);

        // 99 px × 200 ms = 19800 ms, reported as 19000: values are cut down to whole seconds.
        drag(bar, padding, padding + 99);
        assertEquals(19000, range[0]);
        // 19010 lies within the minimum gap of the left value 19000, so it is refused and 60000
        // stays.
        bar.setRightValue(19010);
        assertEquals(60000, bar.getRightValue());
        bar.setRightValue(45000);
        assertEquals(45000, bar.getRightValue());
        // The press lands at the track's end, right of the right thumb at 225 px, yet still moves
        // it: 250 px × 200 ms = 50000.
        drag(bar, padding + 300, padding + 250);
        assertEquals(50000, range[1]);
        // Hidden thumbs can't be dragged.
        bar.showThumbs(false);
        drag(bar, padding + 250, padding + 100);
        assertEquals(50000, range[1]);
    }

    @Test
    public void timesShowHoursPastADay() {
        // 3725999 ms is 1 h 2 min 5.999 s: the spare ms are cut, not rounded.
        assertEquals("01:02:05", TimeFormatter.formatDuration(3725999));
        // 90000000 ms is 25 h; hours don't wrap at 24.
        assertEquals("25:00:00", TimeFormatter.formatDuration(90000000));
    }
}
