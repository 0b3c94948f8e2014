/*
 * Settings screen that shows a banner ad when a network is connected and keeps two on/off switches
 * in the NAME_SHAREDPRE preferences. It also lets the user choose a video or a background image.
 * All row clicks go through onClick. The two picker rows set pickVideo and open one dialog, whose
 * listeners read that flag to choose the video or background branch. A gallery background passes
 * through the Crop library in two activity results, ending with the cropped image's URI stored
 * under URI_BACKGROUND. Every preference write uses the single editor created in onCreate.
 */
package bc.gn.app.video.ringtones.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bc.gn.app.video.ringtones.R;
import bc.gn.app.video.ringtones.media.VideoQuery;
import bc.gn.app.video.ringtones.ui.AppUtils;
import bc.gn.app.video.ringtones.ui.SelectVideoActivity;
import bc.gn.app.video.ringtones.ui.VideoUris;

import com.soundcloud.android.crop.Crop;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    Button backButton;
    AdView adView;
    private RelativeLayout videoLayout, fullscreenLayout, backgroundLayout, videoCallLayout;
    private ImageView videoCallToggle, fullscreenToggle;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private boolean pickVideo = true;
    private int clickCount = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adView = (AdView) findViewById(R.id.banner_adView);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connectivity is checked once, at creation. When offline, no ad is requested and the
        // banner keeps its layout visibility.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        }

        // editor is reused for every write in this activity, and each change is committed
        // synchronously.
        prefs = getSharedPreferences("NAME_SHAREDPRE", MODE_PRIVATE);
        editor = prefs.edit();
        VideoQuery v = new VideoQuery(this);
        v.loadVideos();

        videoCallLayout = (RelativeLayout) findViewById(R.id.rl_video_call);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_select_video);
        fullscreenLayout = (RelativeLayout) findViewById(R.id.rl_fullscreen);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_select_background);

        videoCallToggle = (ImageView) findViewById(R.id.btn_video_call);
        fullscreenToggle = (ImageView) findViewById(R.id.btn_fullscren);

        videoCallLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        fullscreenLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);

        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                onBackPressed();
            }
        });

        // These defaults must match those in onClick: with nothing stored, the video-call switch
        // starts on and full screen starts off.
        if (prefs.getBoolean("CHECK_VIDEO_CALL", true)) {
            videoCallToggle.setImageResource(R.drawable.toggle_on);
        } else {
            videoCallToggle.setImageResource(R.drawable.toggle_off);
        }

        if (prefs.getBoolean("CHECK_FULLSCREEN", false)) {
            fullscreenToggle.setImageResource(R.drawable.toggle_on);
        } else {
            fullscreenToggle.setImageResource(R.drawable.toggle_off);
        }
    }

    @Override
    public void onClick(View view) {
        clickCount++;
        switch (view.getId()) {
            case R.id.rl_video_call:
                // The switch flips from the stored value, not from its icon. For example, stored
                // true becomes false and shows toggle_off.
                if (prefs.getBoolean("CHECK_VIDEO_CALL", true)) {
                    editor.putBoolean("CHECK_VIDEO_CALL", false);
                    editor.commit();
                    videoCallToggle.setImageResource(R.drawable.toggle_off);
                } else {
                    editor.putBoolean("CHECK_VIDEO_CALL", true);
                    editor.commit();
                    videoCallToggle.setImageResource(R.drawable.toggle_on);
                }

                break;
            case R.id.rl_select_background:
                // pickVideo is set before the dialog opens because the dialog listeners read it
                // later, when the user chooses.
                pickVideo = false;
                showSourceDialog();
                break;
            case R.id.rl_select_video:
                pickVideo = true;
                showSourceDialog();
                break;
            case R.id.rl_fullscreen:
                if (prefs.getBoolean("CHECK_FULLSCREEN", false)) {
                    editor.putBoolean("CHECK_FULLSCREEN", false);
                    editor.commit();
                    fullscreenToggle.setImageResource(R.drawable.toggle_off);
                } else {
                    editor.putBoolean("CHECK_FULLSCREEN", true);
                    editor.commit();
                    fullscreenToggle.setImageResource(R.drawable.toggle_on);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Default is the positive button and Gallery the negative. Dismissing the dialog some other
     * way changes no setting.
     */
    private void showSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select . . .");

        builder.setPositiveButton("Default", new DefaultChoiceListener());
        builder.setNegativeButton("Gallery", new GalleryChoiceListener());

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Resets the chosen target. A video goes back to the URI from VideoUris and CHECK_DRUCATION
     * becomes false, while a background gets an empty URI_BACKGROUND.
     */
    final class DefaultChoiceListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (pickVideo) {
                editor.putString(
                        "URI_VIDEO",
                        VideoUris.getVideoUri(getApplicationContext()));
                editor.putBoolean("CHECK_DRUCATION", false);
                editor.commit();
                AppUtils.showToast(MainActivity.this, "Change Video Default Success!");
            } else {
                editor.putString("URI_BACKGROUND", "");
                editor.commit();
                AppUtils.showToast(MainActivity.this, "Change Background Default Success!");
            }

        }
    }

    /**
     * For a video, Gallery hands off to SelectVideoActivity. For a background, it starts the image
     * picker, whose result arrives in onActivityResult.
     */
    final class GalleryChoiceListener implements android.content.DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (pickVideo) {
                startActivity(new Intent(MainActivity.this, SelectVideoActivity.class));
            } else {
                // The request code must match the check in onActivityResult.
                Crop.pickImage(MainActivity.this, Crop.REQUEST_PICK);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Two-step background flow: the REQUEST_PICK result gives the picked image, which is sent
        // to crop under REQUEST_CROP, and the REQUEST_CROP result stores the cropped image's URI.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {

            Uri source = result.getData();

            // The previous crop target is deleted before a new one is made, so at most one cropped
            // file stays on storage.
            final File oldFile = new File(prefs.getString("PATH", ""));
            if (oldFile.exists()) {
                oldFile.delete();
            }

            // The target name is the package name followed by the current time in milliseconds,
            // e.g. the package name then 12345. It is saved under PATH so the next pick can delete
            // it.
            File f = new File(Environment.getExternalStorageDirectory(), getPackageName() + Calendar.getInstance().getTimeInMillis());
            editor.putString("PATH", f.getPath());
            editor.commit();

            // Crop writes a square image into that file and reports back under REQUEST_CROP.
            startActivityForResult(Crop.of(source, Uri.fromFile(f)).asSquare()
                    .getIntent(this), Crop.REQUEST_CROP);
        } else if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                // The stored URI comes from the crop result's output extra, not from PATH.
                Uri uri = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                editor.putString("URI_BACKGROUND", uri.toString());
                editor.commit();
                AppUtils.showToast(MainActivity.this, "Change Background Success!");
            } else if (resultCode == Crop.RESULT_ERROR) {
                // On failure, the crop library puts a Throwable under the error extra and its
                // message is shown. Other result codes do nothing.
                Toast.makeText(this, ((Throwable) result.getSerializableExtra("error")).getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The layout's back button calls this too, so both act like the system back key.
        super.onBackPressed();

    }

}
