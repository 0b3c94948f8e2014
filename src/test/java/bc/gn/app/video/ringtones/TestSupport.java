/*
 * Static helpers for the Robolectric tests. idleUntil and settle step the paused main looper
 * together with real time, so answers produced on other threads get to run. offline removes the
 * active network. provide registers a ContentProvider that answers every query with fixed rows,
 * which it keeps in static fields.
 */
package bc.gn.app.video.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers the tests share: the main looper, the network, and content providers of given rows. */
public final class TestSupport {

    /**
     * Idles the main looper, with its clock, for answers from other threads and for drawing,
     * until the condition holds or 10 s pass.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. The method returns without failing when time
        // runs out, so callers follow it with their own assertions.
        idleUntil(condition, 200);
    }

    /** Idles the main looper for a second, for answers that change nothing one can wait for. */
    public static void settle() throws InterruptedException {
        // The condition is never true, so all 20 rounds run: 20 × 50 ms, or one second.
        idleUntil(() -> false, 20);
    }

    private static void idleUntil(BooleanSupplier condition, int rounds) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once
        // without idling.
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            // The real sleep lets background threads make progress, and idleFor then advances the
            // looper clock by the same 50 ms and runs whatever became due.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, AdLauncher.isOnline returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Registers a provider for the authority that answers every query with these rows. */
    public static void provide(String authority, String[] columns, Object[]... rows) {
        // The rows sit in static fields because Robolectric creates the provider itself. A later
        // provide call therefore changes the answers of every Rows provider already registered.
        Rows.columns = columns;
        Rows.rows = rows;
        Robolectric.buildContentProvider(Rows.class).create(authority);
    }

    public static final class Rows extends ContentProvider {
        static String[] columns;
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection, selection and sort order are ignored; every query returns the same
            // columns and all the rows.
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
