/*
 * Robolectric tests of the ads grids in the exit dialog, the trending apps screen, a bare
 * AdsLoader and the start screen. Each test runs against an AdsService that records every form
 * posted to it by endpoint name. The tests drive the screens and wait on the main looper through
 * TestSupport, because the answers arrive from another thread. They then check the grid contents,
 * the click and download-count reports, and the store link a tap opens. The try-with-resources
 * closes the service after each test.
 */
package bc.gn.app.video.ringtones.MitUtils.AdsGridServiceUtils;

import static bc.gn.app.video.ringtones.TestSupport.idleUntil;
import static bc.gn.app.video.ringtones.TestSupport.offline;
import static bc.gn.app.video.ringtones.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import bc.gn.app.video.ringtones.R;
import bc.gn.app.video.ringtones.activity.StartActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.AdsService;

/** The exit dialog's and the trending apps' grids against the ads service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsGridTest {

    /**
     * Shared tap check. The grid is only clicked once its ads have loaded and it is visible. After
     * the click, the test waits for the click report and checks its package fields and the started
     * store intent. Position 2 is the third cell.
     */
    private static void tap(Activity activity, GridView grid, int position, AdsService service) throws Exception {
        idleUntil(() -> grid.getVisibility() == View.VISIBLE);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The click report is posted in the background, so the test waits for its first form
        // before reading it.
        idleUntil(() -> !service.received("updatecount.php").isEmpty());
        Map<String, String> click = service.received("updatecount.php").get(0);
        assertEquals("bc.gn.app.video.ringtones", click.get("frompackagename"));
        assertEquals("com.example.pocketchess", click.get("clickedpackagename"));
        assertEquals("market://details?id=com.example.pocketchess",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitDialogShowsItsGridCountsTheFirstShowAndReportsATap() throws Exception {
        try (AdsService service = new AdsService()) {
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            // Opening StartActivity reports one download count; the test waits for it so later
            // counts are compared against a known 1.
            idleUntil(() -> service.received("updatedownloadcount.php").size() == 1);
            // The first show ever, with no screen having counted the download yet.
            activity.getSharedPreferences(activity.getPackageName(), 0).edit().clear().commit();

            activity.findViewById(R.id.img_exit).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            GridView grid = dialog.findViewById(R.id.ads_gridview);
            // Tapping the exit button shows the dialog whose grid is tapped here.
            tap(activity, grid, 2, service);
            // The dialog's grid is requested with adtype 3. The test only requires that some getad
            // request carries it, because the start screen makes requests of its own.
            assertTrue(service.received("getad.php").stream().anyMatch(form -> "3".equals(form.get("adtype"))));
            assertEquals(3, grid.getAdapter().getCount());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_adstext).getVisibility());
            // Because the stored preferences were cleared, this first show sends the second
            // download count.
            assertEquals(2, service.received("updatedownloadcount.php").size());

            // The "no" button closes the dialog and leaves the activity running.
            dialog.findViewById(R.id.btn_no_backadsdialog).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(activity.isFinishing());

            // Back shows the exit dialog again.
            activity.onBackPressed();
            Dialog again = ShadowDialog.getLatestDialog();
            assertTrue(again.isShowing());
            // The test waits for four getad requests in total. settle then idles one more second,
            // so a late download count would have time to arrive before the count is checked.
            idleUntil(() -> service.received("getad.php").size() == 4);
            settle();
            // The count is still 2, so showing the dialog again sends no new download count.
            assertEquals(2, service.received("updatedownloadcount.php").size());
            // The "yes" button closes the dialog and finishes the activity.
            again.findViewById(R.id.btn_yes_backadsdialog).performClick();
            assertFalse(again.isShowing());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void trendingAppsShowsTheGridAndReportsATapAndBackFinishes() throws Exception {
        try (AdsService service = new AdsService()) {
            TrendingAppActivity activity = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
            // The network is online, so the no-internet layout stays hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.no_internet_layout).getVisibility());
            tap(activity, activity.findViewById(R.id.ads_gridview), 2, service);
            // The trending apps screen asks for adtype 4.
            assertEquals("4", service.received("getad.php").get(0).get("adtype"));

            activity.findViewById(R.id.btn_Adsback).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void offlineTrendingAppsShowsNoConnectionAndSendsNothing() throws Exception {
        try (AdsService service = new AdsService()) {
            // The network is switched off before the activity is built, so its onCreate already
            // sees it as offline.
            offline();
            TrendingAppActivity activity = Robolectric.buildActivity(TrendingAppActivity.class).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_layout).getVisibility());
            // settle gives any request a full second to be sent before the test checks that none
            // was.
            settle();
            assertTrue(service.received("getad.php").isEmpty());
            assertEquals(View.GONE, activity.findViewById(R.id.ads_gridview).getVisibility());
        }
    }

    /** A screen that doesn't listen for the ads still loads them, and their answer is dropped. */
    @Test
    public void adsLoaderWithoutAListeningScreenTakesItsAnswerQuietly() throws Exception {
        try (AdsService service = new AdsService()) {
            // Only an AdsLoader is built, for a plain Activity. The test passes if its answer
            // arrives and is handled without throwing.
            new AdsLoader(Robolectric.buildActivity(Activity.class).setup().get());
            idleUntil(() -> !service.received("getad.php").isEmpty());
            // This waits a second so the answer comes back and is processed before the service
            // closes.
            settle();
            assertEquals("1", service.received("getad.php").get(0).get("adtype"));
        }
    }

    /** Answers of success 0, and an entry without a key, on the start screen's grid. */
    @Test
    public void gridShowsOnlyTheEntriesParsedBeforeAnErrorAndNothingOnSuccessZero() throws Exception {
        // The service serves the app list from this file, so each step rewrites the file before
        // building a new screen.
        Path apps = Files.createTempFile("ads", ".json");
        try (AdsService service = new AdsService(apps)) {
            Files.writeString(apps, "[]");
            StartActivity empty = Robolectric.buildActivity(StartActivity.class).setup().get();
            // The start screen makes two getad requests. The test waits for both, then settles, so
            // the hidden state it checks is final.
            idleUntil(() -> service.received("getad.php").size() == 2);
            settle();
            assertEquals(View.GONE, empty.findViewById(R.id.ads_gridview).getVisibility());
            assertEquals(View.GONE, empty.findViewById(R.id.layout_adstext).getVisibility());

            // The second entry has no app_icon key, and only the entry before it reaches the grid,
            // as the count of 1 below shows.
            Files.writeString(apps, "[{\"app_name\":\"A\",\"package_name\":\"a.a\",\"app_icon\":\"\"},"
                    + "{\"app_name\":\"B\",\"package_name\":\"b.b\"},"
                    + "{\"app_name\":\"C\",\"package_name\":\"c.c\",\"app_icon\":\"\"}]");
            StartActivity partial = Robolectric.buildActivity(StartActivity.class).setup().get();
            GridView grid = partial.findViewById(R.id.ads_gridview);
            idleUntil(() -> grid.getVisibility() == View.VISIBLE);
            assertEquals(1, grid.getAdapter().getCount());
        }
    }
}
