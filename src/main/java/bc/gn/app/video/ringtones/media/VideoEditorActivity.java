/*
 * Trims a video as an Activity that is also its own RangeSeekBar listener. onCreate reads the
 * chosen path from the NAME_SHAREDPRE preferences and wires the views. Once the VideoView is
 * prepared, the bar is sized to the video's length. Each thumb move lands in onRangeChanged, which
 * keeps the pair and shows it as text. Save then writes the path, a flag and the kept pair back to
 * the same preferences file and closes the screen, and Back closes it without writing anything.
 */
package bc.gn.app.video.ringtones.media;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import bc.gn.app.video.ringtones.R;
import bc.gn.app.video.ringtones.ui.RangeSeekBar;
import bc.gn.app.video.ringtones.util.TimeFormatter;

/**
 * Trims the video stored under URI_VIDEO_SELECT: the RangeSeekBar picks a start and an end, and
 * Save stores them (ms) with the video for RingingCallService's loop.
 */
public class VideoEditorActivity extends Activity implements RangeSeekBar.OnRangeChangeListener {

    /**
     * The same preferences file is read on start and written by Save, so the video Save stores is
     * the one that was loaded.
     */
    private SharedPreferences prefs;
    private VideoView videoView;
    private RangeSeekBar rangeSeekBar;
    private TextView startText, endText;
    private String videoPath;
    /**
     * These fields hold the last pair onRangeChanged received. Both are 0 until it is first
     * called, and Save writes whatever they hold at that moment.
     */
    private int leftDuration, rightDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        prefs = getSharedPreferences("NAME_SHAREDPRE", MODE_PRIVATE);
        videoPath = prefs.getString("URI_VIDEO_SELECT", "");

        videoView = (VideoView) findViewById(R.id.vv_editor);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.rsb_trim);
        startText = (TextView) findViewById(R.id.tv_start);
        endText = (TextView) findViewById(R.id.tv_end);
        rangeSeekBar.setOnRangeChangeListener(this);

        // The bar spans the whole video once its length is known; both thumbs start at the ends.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // getDuration is in milliseconds, so a 15 s clip gives a bar from 0 to 15000 with
                // the right thumb at 15000.
                rangeSeekBar.setMaxValue(videoView.getDuration());
                rangeSeekBar.setRightValue(videoView.getDuration());
                videoView.start();
            }
        });
        // The prepared listener is registered before the path is set, so the onPrepared callback
        // that follows the path is not missed.
        videoView.setVideoPath(videoPath);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so all four values are on disk before finish()
                // closes the screen.
                prefs.edit().putString("URI_VIDEO", videoPath)
                        .putBoolean("CHECK_DRUCATION", true)
                        .putInt("LEFT_DRUCATION", leftDuration)
                        .putInt("RIGHT_DRUCATION", rightDuration)
                        .commit();
                finish();
            }
        });
    }

    @Override
    public void onRangeChanged(int left, int right) {
        // Keeping the pair lets Save read the latest positions without querying the bar. For
        // example, left 2000 and right 9000 are stored as they are and shown through
        // TimeFormatter.
        leftDuration = left;
        rightDuration = right;
        startText.setText(TimeFormatter.formatDuration(left));
        endText.setText(TimeFormatter.formatDuration(right));
    }
}
