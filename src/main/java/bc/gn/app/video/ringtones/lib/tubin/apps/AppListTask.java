/*
 * Downloads a remote document's plain-text export on the AsyncTask worker thread and parses it
 * with Gson into AppListResponse. onPostExecute then hands the listApp list to the Callback on the
 * main thread. Any network or parse failure ends up as a null list, so the callback must accept
 * null.
 */
package bc.gn.app.video.ringtones.lib.tubin.apps;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

// Load app list.
public final class AppListTask extends AsyncTask<Object, Void, ArrayList<AppInfo>>
{
    /**
     * Must be non-null, because onPostExecute calls it after every run, including failed ones.
     */
    private Callback listener;
    private Context context;

    @Override
    protected final ArrayList<AppInfo> doInBackground(Object... params)
    {
        return loadApps();
    }

    @Override
    protected final void onPostExecute(ArrayList<AppInfo> result)
    {
        super.onPostExecute(result);
        listener.onAppsLoaded(result);
    }

    public AppListTask(Context context, Callback listener)
    {
        this.listener = listener;
        this.context = context;
    }

    private static ArrayList<AppInfo> loadApps()
    {
        String content = "";
        try
        {
            // The base address comes from the tubin.documents system property when it is set,
            // otherwise from a default, and the document path is appended to it.
            URL url = new URL(System.getProperty("tubin.documents", "https://docs.google.com/document/d/") + "YOUR_APP_LIST_DOCUMENT_ID/export?format=txt");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream())))
            {
                // Lines are joined with no separator between them; a failed read leaves whatever
                // text arrived before the exception, often an empty string.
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
            AppListResponse result = gson.fromJson(content, AppListResponse.class);
            // If parsing fails or yields no object, the exception, including the null dereference
            // here, is caught and null is returned.
            return result.listApp;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public interface Callback
    {
        void onAppsLoaded(ArrayList<AppInfo> result);
    }
}
