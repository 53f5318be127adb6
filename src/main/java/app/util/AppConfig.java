/*
 * Holds process-wide static settings and helpers shared by the app: service URLs, fetched app
 * lists and links, storage paths and the currently selected image. It also offers string and
 * boolean preference access, a connectivity check and typeface loading from assets. Every
 * preference goes to one private SharedPreferences file named after the app_name string resource.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

import photo.corner.navigationkey.com.R;
import app.model.AppInfo;

public class AppConfig {
    public static String serviceUrl = "http://studio.example/cafe/service/";
    /**
     * Built once when the class loads, so assigning serviceUrl later does not change it.
     */
    public static String appUrl = serviceUrl + "Gstore/photo_corner";
    public static String defaultCode="917";

    public static String appName;
    /** Links from the app-link service (or the saved splash_json); null until one has been read. */
    public static String acLink, privacyLink;
    private static AppConfig instance = null;
    public static ArrayList<AppInfo> exitApps = new ArrayList<>();
    public static ArrayList<AppInfo> splashApps = new ArrayList<>();
    /**
     * Resolved at class load from the external storage directory; photoFolder is derived from it
     * in the same way.
     */
    public static File storageRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

    public static File photoFolder = new File(AppConfig.storageRoot, "Name Photo on Birthday Cake");
    public static String selectedImagePath, selectedPhotoName;


    /**
     * appName is refreshed from resources on every call, but only the first call creates the
     * instance.
     */
    public static AppConfig getInstance(Context context){
        appName = context.getString(R.string.app_name);
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
    /**
     * Returns an empty string both when context is null and when the key is missing, so callers
     * cannot tell these apart.
     */
    public static String getStringPreference(Context context, String key){
        if(context != null)
            return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString(key, "");
        else
            return "";
    }
    public static void setStringPreference(Context context,String key, String value){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and its success result is ignored.
        editor.commit();
    }

    public static void setBooleanPreference(Context context,String key, boolean value){
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static Typeface getRegularTypeface(Context context) {
        // A new Typeface is created from the asset on each call, so every holder constructor loads
        // the font again.
        return Typeface.createFromAsset(context.getAssets(), "JosefinSans-Regular.ttf");
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "JosefinSans-Bold.ttf");
    }
}
