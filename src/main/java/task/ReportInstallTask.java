/*
 * Sends one form-encoded POST to AppConfig.appUrl plus "/install/", carrying the package name
 * taken in the constructor and the first execute argument as the market. It returns true only on
 * HTTP 200. Any exception, including a missing argument, is caught and logged and gives false.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.util.AppConfig;

/**
 * Reports this install to the app-link service: a form POST of the package and the market name
 * given to execute(). The outcome is only logged.
 */
public class ReportInstallTask extends AsyncTask<String, Void, Boolean> {
    private final String packageName;

    public ReportInstallTask(Context context) {
        // The package name is read in the constructor, so the task keeps no Context.
        packageName = context.getPackageName();
    }

    @Override
    protected Boolean doInBackground(String... marketName) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.appUrl + "/install/").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // URLEncoder uses form encoding, so a market of "Navigation Key" is sent as
            // Navigation+Key.
            String form = "package=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&market=" + URLEncoder.encode(marketName[0], "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            boolean reported = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return reported;
        } catch (Exception e) {
            Log.i("ReportInstallTask", "report failed: " + e);
            return false;
        }
    }
}
