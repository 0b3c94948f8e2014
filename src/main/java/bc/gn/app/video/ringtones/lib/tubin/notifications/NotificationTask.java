/*
 * Follows the same fetch-then-parse flow as the app list loader, but for the noti_data array. The
 * worker thread downloads the document export, and Gson reads it through a lenient JsonReader.
 * onPostExecute passes the resulting list, or null on any failure, to the Callback on the main
 * thread. Parse errors are logged under the RemoteData tag instead of being printed.
 */
package bc.gn.app.video.ringtones.lib.tubin.notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

// Load notification list.
public final class NotificationTask extends AsyncTask<Object, Void, ArrayList<NotificationInfo>>
{
    /**
     * Invoked without a null check after every run, so it must be set.
     */
    private Callback listener;
    private Context context;

    @Override
    protected final ArrayList<NotificationInfo> doInBackground(Object... params)
    {
        return loadNotifications();
    }

    @Override
    protected final void onPostExecute(ArrayList<NotificationInfo> result)
    {
        super.onPostExecute(result);
        listener.onNotificationsLoaded(result);
    }

    public NotificationTask(Context context, Callback listener)
    {
        this.listener = listener;
        this.context = context;
    }

    private static ArrayList<NotificationInfo> loadNotifications()
    {
        String content = "";
        try
        {
            // The base address is the tubin.documents system property if set, else a default.
            URL url = new URL(System.getProperty("tubin.documents", "https://docs.google.com/document/d/") + "YOUR_NOTIFICATION_DOCUMENT_ID/export?format=txt");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream())))
            {
                // Lines are concatenated without newlines; on a network error, content keeps only
                // what was read so far.
                String line;
                while ((line = reader.readLine()) != null) content += line;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            Gson gson = new Gson();
            // Trimming drops surrounding whitespace, and lenient mode lets Gson accept some
            // non-strict JSON that a strict parse would reject.
            JsonReader jsonReader = new JsonReader(new StringReader(content.trim()));
            jsonReader.setLenient(true);
            NotificationResponse result = gson.fromJson(jsonReader, NotificationResponse.class);
            // A null result from empty input throws here and is turned into a null return by the
            // catch below.
            return result.notiData;
        }
        catch (Exception e)
        {
            Log.e("RemoteData", e.getMessage());
            return null;
        }
    }

    public interface Callback
    {
        void onNotificationsLoaded(ArrayList<NotificationInfo> result);
    }
}
