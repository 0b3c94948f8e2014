package bc.gn.app.video.ringtones;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import bc.gn.app.video.ringtones.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.AdsService;

/** The start: StartActivity opens as Android opens it, fills its ads grid, and is drawn to a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    @Test
    public void startScreenOpensAndDraws() throws Exception {
        try (AdsService service = new AdsService()) {
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            GridView grid = activity.findViewById(R.id.ads_gridview);
            idleUntil(() -> grid.getVisibility() == View.VISIBLE);
            assertEquals(3, grid.getAdapter().getCount());

            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Start screen drawn to " + png.getAbsolutePath());
        }
    }

    /** Idles the main looper, for Volley's answers, until the condition holds or 10 s pass. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
