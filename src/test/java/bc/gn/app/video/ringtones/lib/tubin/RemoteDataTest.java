package bc.gn.app.video.ringtones.lib.tubin;

import static bc.gn.app.video.ringtones.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import bc.gn.app.video.ringtones.R;
import bc.gn.app.video.ringtones.lib.tubin.apps.AppInfo;
import bc.gn.app.video.ringtones.lib.tubin.apps.AppListTask;
import bc.gn.app.video.ringtones.lib.tubin.notifications.NotificationInfo;
import bc.gn.app.video.ringtones.lib.tubin.notifications.NotificationTask;
import bc.gn.app.video.ringtones.lib.tubin.toggles.ToggleInfo;
import bc.gn.app.video.ringtones.lib.tubin.toggles.ToggleTask;
import bc.gn.app.video.ringtones.util.ImageLoader;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** lib.tubin's loaders against documents served on this machine, and util.ImageLoader. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Read on every request, so a test may change it after the server has started.
     */
    private String document = "";

    /** Each loader's answer, once its callback has run: the list, or null. */
    private final List<List<?>> results = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = document.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The context "/" matches any path, so whatever name a loader appends to this address gets
        // the same document.
        System.setProperty("tubin.documents", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Clears earlier answers first, since one test calls this twice and the list is shared; the
     * final assert checks that exactly three answers arrived.
     */
    private List<List<?>> loadAll() throws InterruptedException {
        results.clear();
        new AppListTask(context, results::add).execute();
        new NotificationTask(context, results::add).execute();
        new ToggleTask(results::add).execute();
        idleUntil(() -> results.size() == 3);
        assertEquals(3, results.size());
        return results;
    }

    @Test
    public void eachLoaderHandsOnItsParsedList() throws Exception {
        document = "{\"list_app\":[{\"packet_name\":\"com.example.a\",\"number\":\"2\"}],"
                + "\"noti_data\":[{\"packet_name\":\"com.example.b\",\"title_name\":\"New\","
                + "\"description_app\":\"Try it\",\"on_going\":\"1\"}],"
                + "\"onoff_noti_data\":[{\"turn_noti\":\"on\"}]}";
        // The loop can't tell which loader gave which list, so it picks by the first item's class;
        // a null list throws here and fails the test.
        for (List<?> list : loadAll()) {
            Object item = list.get(0);
            if (item instanceof AppInfo) assertEquals("2", ((AppInfo) item).number);
            else if (item instanceof NotificationInfo) assertEquals("Try it", ((NotificationInfo) item).description);
            else assertEquals("on", ((ToggleInfo) item).turnNoti);
        }
    }

    @Test
    public void eachLoaderHandsOnNullForTextThatIsNotItsJsonOrWithNoServer() throws Exception {
        // Plain text, not JSON: every loader must answer null, not an empty list.
        document = "Document not found";
        for (List<?> list : loadAll()) assertNull(list);
        // With the server stopped the property still names its port, so every fetch fails to
        // connect and must again give null.
        server.stop(0);
        for (List<?> list : loadAll()) assertNull(list);
    }

    @Test
    public void displayShowsTheHolderThenTheImage() throws Exception {
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(context);
        ImageLoader.display("file://" + file.getPath(), view, context);
        // Checked before any idling: display sets the placeholder resource at once, and the image
        // only later.
        assertEquals(R.drawable.bgr_holder, shadowOf(view.getDrawable()).getCreatedFromResId());
        idleUntil(() -> shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.bgr_holder);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        // Robolectric gives -1 for a drawable not made from a resource, so this is the decoded
        // bitmap.
        assertEquals(-1, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
