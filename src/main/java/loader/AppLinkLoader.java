/*
 * Downloads the linked-app JSON on an AsyncTask worker thread and hands the parsed list back on
 * the main thread. loadAppLinks builds the URL from AppConfig.appUrl plus the given path. readUrl
 * fetches the body, and doInBackground saves non-exit answers, checks status, copies the two links
 * into AppConfig's static fields and passes the data array to parseAppLinks. onPostExecute casts
 * the activity to AppLinkCallback and reports the list, or null, with the isExit flag, so the
 * caller must implement that interface.
 */
package loader;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.model.AppInfo;
import app.util.AppConfig;

/**
 * Fetches a list of linked apps from the app-link service, {"status", "ac_link", "privacy_link",
 * "data": [{"name", "logo", "link"}]}, off the main thread. The answer goes back to the calling
 * activity's AppLinkCallback on the main thread, null when the request or its status failed. A
 * splash answer is saved as "splash_json" for the offline path.
 */
public class AppLinkLoader {

    public interface AppLinkCallback {
        void onAppLinksLoaded(ArrayList<AppInfo> appLinks, boolean isExitAppLinks);
    }

    /**
     * isExit decides whether the body is saved as splash_json, and it is passed back in the
     * callback so one activity can tell splash answers from exit answers.
     */
    public void loadAppLinks(final Activity activity, String path, final boolean isExit) {
        final Context context = activity.getApplicationContext();
        new AsyncTask<String, Void, ArrayList<AppInfo>>() {
            @Override
            protected ArrayList<AppInfo> doInBackground(String... urls) {
                try {
                    String body = readUrl(urls[0]);
                    JSONObject response = new JSONObject(body);
                    // The body is saved before the status check, so an answer with status false is
                    // still kept; it has already parsed as JSON, because the line above would have
                    // thrown otherwise.
                    if (!isExit) {
                        AppConfig.setStringPreference(context, "splash_json", body);
                    }
                    if (!response.getBoolean("status")) {
                        return null;
                    }
                    // optString gives "" for a missing key, so an absent or empty link leaves the
                    // earlier AppConfig value in place.
                    if (!TextUtils.isEmpty(response.optString("ac_link"))) {
                        AppConfig.acLink = response.optString("ac_link");
                    }
                    if (!TextUtils.isEmpty(response.optString("privacy_link"))) {
                        AppConfig.privacyLink = response.optString("privacy_link");
                    }
                    // getJSONArray throws when "data" is missing, which ends in the catch below
                    // and gives the callback null.
                    return parseAppLinks(response.getJSONArray("data"));
                } catch (IOException | JSONException e) {
                    // Network, HTTP-status and parse failures all end here, and the callback then
                    // gets null rather than an empty list.
                    Log.i("AppLinkLoader", "loading " + urls[0] + " failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<AppInfo> appLinks) {
                ((AppLinkCallback) activity).onAppLinksLoaded(appLinks, isExit);
            }
        }.execute(AppConfig.appUrl + path);
    }

    /**
     * Builds one AppInfo per array element, keeping their order; missing fields become "" through
     * optString, and an empty array gives an empty list.
     */
    public ArrayList<AppInfo> parseAppLinks(JSONArray data) throws JSONException {
        ArrayList<AppInfo> appLinks = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject app = data.getJSONObject(i);
            appLinks.add(new AppInfo(app.optString("name"), app.optString("logo"), app.optString("link")));
        }
        return appLinks;
    }

    private static String readUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each wait at most 10000 ms, that is 10 seconds.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // A status other than 200 becomes an IOException, so the caller treats it like a
            // network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 only after all of them are collected, so a multi-byte
            // character split across two 4096-byte reads stays whole.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            connection.disconnect();
        }
    }
}
