/*
 * Renders StartActivity under Robolectric's native graphics against an AdsService. The test waits
 * for the ads grid and for all three icons to load. It checks one icon pixel, draws the whole
 * window to a PNG, then taps a cell and checks the store link and the adtype of the first ads
 * request.
 */
package bc.gn.app.video.ringtones;

import static bc.gn.app.video.ringtones.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import bc.gn.app.video.ringtones.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.AdsService;

/**
 * The start (the README's start command): StartActivity opens as Android opens it, fills its ads
 * grid from the ads service, with each app's icon, is drawn to a PNG, and a tap on a cell opens that app's store page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    @Test
    public void startScreenOpensAndDraws() throws Exception {
        try (AdsService service = new AdsService()) {
            // setup() runs the activity through create, start, resume and visible, so its layout
            // and ad loading begin as they would on a device.
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            GridView grid = activity.findViewById(R.id.ads_gridview);
            idleUntil(() -> grid.getVisibility() == View.VISIBLE);
            assertEquals(3, grid.getAdapter().getCount());
            // Each cell's icon is fetched from the service, so the PNG shows it.
            idleUntil(() -> grid.getChildCount() == 3 && icon(grid, 0) != null && icon(grid, 1) != null
                    && icon(grid, 2) != null);
            // The top-left pixel of the second cell's icon must equal this exact ARGB value.
            assertEquals(0xFF3B7DD8, icon(grid, 1).getPixel(0, 0));

            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the PNG covers the whole window.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and FileOutputStream
            // throws if the target directory is missing.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Start screen drawn to " + png.getAbsolutePath());

            // A tap on a cell opens that app's store page.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            assertEquals("market://details?id=com.example.quicknotes",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            assertEquals("1", service.received("getad.php").get(0).get("adtype"));
        }
    }

    /**
     * Returns the bitmap in a cell's appicon view, or null while that view holds no
     * BitmapDrawable, which is what the wait above polls on.
     */
    private static Bitmap icon(GridView grid, int position) {
        Drawable drawable = ((ImageView) grid.getChildAt(position).findViewById(R.id.appicon)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
