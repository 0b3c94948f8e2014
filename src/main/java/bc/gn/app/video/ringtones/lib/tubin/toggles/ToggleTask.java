/*
 * Downloads the toggle document's text export on the AsyncTask worker thread and parses it with
 * Gson into ToggleResponse. onOffNotiData is then handed to the Callback on the main thread.
 * Unlike the other two loaders, it keeps no Context. Any download or parse failure yields a null
 * list.
 */
package bc.gn.app.video.ringtones.lib.tubin.toggles;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

// Load notification on/off settings.
public final class ToggleTask extends AsyncTask<Object, Void, ArrayList<ToggleInfo>>
{
    /**
     * Must be non-null, because onPostExecute calls it after every run.
     */
    private Callback listener;

    @Override
    protected final ArrayList<ToggleInfo> doInBackground(Object... params)
    {
        return loadToggles();
    }

    @Override
    protected final void onPostExecute(ArrayList<ToggleInfo> result)
    {
        super.onPostExecute(result);
        listener.onTogglesLoaded(result);
    }

    public ToggleTask(Callback listener)
    {
        this.listener = listener;
    }

    private static ArrayList<ToggleInfo> loadToggles()
    {
        String content = "";
        try
        {
            // The base address comes from the tubin.documents system property, with a default
            // otherwise.
            URL url = new URL(System.getProperty("tubin.documents", "https://docs.google.com/document/d/") + "YOUR_TOGGLE_DOCUMENT_ID/export?format=txt");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream())))
            {
                // Lines are joined without separators, so the JSON arrives as one line.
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
            ToggleResponse result = gson.fromJson(content, ToggleResponse.class);
            // Empty content leaves result null, so this dereference throws and the catch returns
            // null.
            return result.onOffNotiData;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public interface Callback
    {
        void onTogglesLoaded(ArrayList<ToggleInfo> result);
    }
}
