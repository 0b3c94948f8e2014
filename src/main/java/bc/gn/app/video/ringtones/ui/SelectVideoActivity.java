/*
 * Shows the device's videos from VideoQuery in a grid. On a tap, it stores the item's getTitle()
 * string in shared preferences and asks whether to edit or play the video. Editing opens
 * VideoEditorActivity and finishes this screen; playing sends an ACTION_VIEW intent for that
 * string, parsed as a URI with type video/mp4. Either choice first shows a loaded interstitial ad,
 * with the choice recorded in pendingAction so the ad's close handler can carry it out afterwards.
 * The banner loads only when a network is connected or connecting.
 */
package bc.gn.app.video.ringtones.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import bc.gn.app.video.ringtones.R;
import bc.gn.app.video.ringtones.media.VideoEditorActivity;
import bc.gn.app.video.ringtones.media.VideoQuery;
import bc.gn.app.video.ringtones.util.RingtoneItem;
import app.video.ringtones.grid.VideoGridAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class SelectVideoActivity extends Activity implements AdapterView.OnItemClickListener
{
    private VideoGridAdapter adapter;
    private VideoQuery videoLoader;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private ArrayList<RingtoneItem> videos;
    private GridView gridView;
    private TextView emptyView;
    Button backButton;
    AdView bannerAd;
    /**
     * Kept in a field because the ad close handler runs after onItemClick has returned.
     */
    String selectedUri = "";
    InterstitialAd interstitialAd;

    /**
     * Set by the dialog buttons before the ad is shown: 1 opens the editor, 2 plays the video, and
     * 0 means no choice yet.
     */
    int pendingAction;
    private void loadInterstitialAd()
    {
        // Called at setup and again after each close, so a fresh ad can be ready for the next tap.
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);

        bannerAd = (AdView) findViewById(R.id.banner_adView);
        ConnectivityManager conManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
        {
            bannerAd.setVisibility(View.VISIBLE);
            bannerAd.loadAd(new AdRequest.Builder().build());
        }

        interstitialAd = new InterstitialAd(this);
        // When the isAdVisible resource is false, no ad is configured or requested, so isLoaded()
        // stays false and the dialog buttons act at once.
        if (getResources().getBoolean(R.bool.isAdVisible))
        {
            interstitialAd.setAdUnitId(getString(R.string.INTERSTIAL_ID));
            interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public final void onAdLoaded() {}

                @Override
                public final void onAdClosed()
                {
                    // pendingAction is never cleared here, so it keeps the last choice until the
                    // next button press.
                    if (pendingAction == 1)
                    {
                        startActivity(new Intent(SelectVideoActivity.this, VideoEditorActivity.class));
                        SelectVideoActivity.this.finish();
                    }

                    if (pendingAction == 2)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedUri));
                        intent.setDataAndType(Uri.parse(selectedUri), "video/mp4");
                        startActivity(intent);
                    }
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        }

        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                onBackPressed();
            }
        });

        // The selection is written to this preference file under URI_VIDEO_SELECT, so any reader
        // must use the same file name and key.
        prefs = getSharedPreferences("NAME_SHAREDPRE", MODE_PRIVATE);
        editor = prefs.edit();

        videos = new ArrayList<>();
        videoLoader = new VideoQuery(this);
        // loadVideos replaces the empty list created just above.
        videos = videoLoader.loadVideos();

        gridView = (GridView) findViewById(R.id.gv_listvideo);
        emptyView = (TextView) findViewById(R.id.tv_empty);

        // With no videos, the grid stays hidden with no adapter, and the empty-state text shows
        // instead.
        if (videos.size() == 0)
        {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter = new VideoGridAdapter(this, videos);
            gridView.setAdapter(adapter);
        }

        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes videos directly, matching the list given to the adapter.
        selectedUri = videos.get(position).getTitle();
        editor.putString("URI_VIDEO_SELECT", selectedUri);
        // commit writes synchronously, so the selection is stored before either dialog button can
        // run.
        editor.commit();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Select Video");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                pendingAction = 1;
                // If no ad is ready, the action runs now; otherwise onAdClosed runs it once the ad
                // is dismissed.
                if (interstitialAd.isLoaded()) interstitialAd.show();
                else
                {
                    startActivity(new Intent(SelectVideoActivity.this, VideoEditorActivity.class));
                    SelectVideoActivity.this.finish();
                }
            }
        });
        builder.setNegativeButton("Play Video", new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                pendingAction = 2;
                if (interstitialAd.isLoaded()) interstitialAd.show();
                else
                {
                    // Same intent as the one in onAdClosed, so the two copies must be changed
                    // together.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedUri));
                    intent.setDataAndType(Uri.parse(selectedUri), "video/mp4");
                    startActivity(intent);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }
}
