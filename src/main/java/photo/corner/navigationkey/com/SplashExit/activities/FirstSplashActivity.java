/*
 * Runs the first full-screen launch screen: a three-column grid of promoted apps, plus buttons
 * that open the second splash screen, the store rating page or a link from AppConfig. onCreate
 * records a one-time install report through the "gm" preference, asks for storage permissions on
 * API 23 and up, and prepares an interstitial ad. App lists reach showApps either through
 * onAppLinksLoaded, called back by AppLinkLoader, or offline from cached JSON in loadSplashJson.
 * refreshAppList picks between these paths. Lists and links live in static AppConfig fields, so
 * other screens see them too.
 */
package photo.corner.navigationkey.com.SplashExit.activities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.AppListAdapter2;
import app.util.AppConfig;
import loader.AppLinkLoader;
import app.model.AppInfo;
import photo.corner.navigationkey.com.R;
import photo.corner.navigationkey.com.SplashExit.Receiver.NetworkChangeReceiver;
import task.ReportInstallTask;

public class FirstSplashActivity extends AppCompatActivity implements View.OnClickListener, AppLinkLoader.AppLinkCallback {

    /**
     * Created in onCreate; the load and parse helpers dereference it, so they must not run before
     * onCreate.
     */
    private AppLinkLoader appLinkLoader;
    private RecyclerView appList;
    /**
     * reportInstall seeds the "gm" flag only while this is 0.
     */
    private int launchCount;
    private InterstitialAd interstitialAd;
    private AppListAdapter2 appAdapter;

    /**
     * Static, so it is shared by every instance; reportInstall reassigns it on each call before
     * reading it.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

    /**
     * Mirrors the "gm" preference: "" means not seeded, "0" means seeded but not yet reported, "1"
     * means the report task was started.
     */
    String gmValue;
    /**
     * A new receiver is made on each onResume, and onPause unregisters that same instance, so
     * pause must follow a resume.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Only builds and configures the ad; requestAd does the loading. Reloading in onAdClosed keeps
     * a fresh ad ready for the next showInterstitialAd.
     */
    private void loadInterstitial(Context context) {
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load is only logged, with no retry, so the ad stays unloaded until
                // requestAd runs again.
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // load the next interstitial
                FirstSplashActivity.this.requestAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    // Runs the report task only once, tracked by the "gm" preference flag
    private void reportInstall(String marketName) {
        // The file is named after the package.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        this.gmValue = prefs.getString("gm", "");
        // On first run the flag is written synchronously with commit and read back, so gmValue
        // becomes "0". Offline, it stays "0" and the report is tried again on a later launch that
        // has network.
        if (this.launchCount == 0 && this.gmValue.equals("")) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("gm", "0");
            prefsEditor.commit();
            this.gmValue = prefs.getString("gm", "");
        }
        if (AppConfig.isNetworkAvailable(this)) {
            try {
                if (this.gmValue.equals("0")) {
                    // The task starts before "1" is written, so if execute throws, the write is
                    // skipped and the flag stays "0".
                    new ReportInstallTask(getApplicationContext()).execute(marketName);
                    // Assigns the static editor field, not the local editor declared above.
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a new adapter on every call rather than updating the old one.
     */
    private void showApps(ArrayList<AppInfo> apps) {
        this.appList.setVisibility(View.VISIBLE);
        appAdapter = new AppListAdapter2(this, apps);
        this.appList.setAdapter(appAdapter);
    }

    /**
     * Returns true when granted or below API 23. Otherwise it adds the permission to
     * permissionsList and returns whether a rationale should be shown. Any missing permission is
     * therefore requested, even when this method returns true.
     */
    private boolean checkPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        permissionsList.add(permission);
        if (shouldShowRequestPermissionRationale(permission)) {
            return true;
        }
        return false;
    }

    private void requestStoragePermissions() {
        String permission_Storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsNeeded = new ArrayList();
            List<String> permissionsList = new ArrayList();
            if (!checkPermission(permissionsList, "android.permission.READ_EXTERNAL_STORAGE")) {
                permissionsNeeded.add("Read Storage");
            }
            if (!checkPermission(permissionsList, permission_Storage)) {
                permissionsNeeded.add("Write Storage");
            }
            if (permissionsList.size() > 0) {
                // Request code 111 is the one onRequestPermissionsResult handles itself.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 111);
            }
        }
    }

    private void loadSplashLinks() {
        // The false flag makes onAppLinksLoaded treat the result as splash links; loadExitLinks
        // passes true.
        this.appLinkLoader.loadAppLinks(this, "/app_link/photo_corner_splash/", false);
    }

    private void loadExitLinks() {
        this.appLinkLoader.loadAppLinks(this, "/app_link/photo_corner_exit/", true);
    }

    /**
     * Offline fallback that reads the cached response stored under "splash_json". If "status" or
     * "data" is missing, a JSONException is caught and nothing is shown, though link fields
     * already copied stay set.
     */
    private void loadSplashJson() {
        String splashRecord = AppConfig.getStringPreference(this, "splash_json");
        if (!TextUtils.isEmpty(splashRecord)) {
            try {
                JSONObject response = new JSONObject(splashRecord);
                if (response.getBoolean("status")) {
                    // optString returns "" for a missing key, so the emptiness test decides, and
                    // an existing AppConfig link is never cleared.
                    if (!(response.optString("ac_link") == null || TextUtils.isEmpty(response.optString("ac_link")))) {
                        AppConfig.acLink = response.optString("ac_link");
                    }
                    if (!(response.optString("privacy_link") == null || TextUtils.isEmpty(response.optString("privacy_link")))) {
                        AppConfig.privacyLink = response.optString("privacy_link");
                    }
                    JSONArray jsonArray = response.getJSONArray("data");
                    if (jsonArray.length() != 0) {
                        showApps(this.appLinkLoader.parseAppLinks(jsonArray));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until loadInterstitial has created the ad.
     */
    private void requestAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * If no ad has loaded yet, nothing is shown and the flow continues without one.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * A missing link and a failed startActivity both show the same toast.
     */
    private void openAcLink() {
        try {
            if (AppConfig.acLink == null || AppConfig.acLink.equals("")) {
                Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.acLink));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAppLinksLoaded(ArrayList<AppInfo> appLinks, boolean isExitAppLinks) {
        // Null or empty results become a fresh empty list, so the AppConfig lists are non-null
        // after this callback. Only splash links are shown; exit links are just stored.
        if (isExitAppLinks) {
            AppConfig.exitApps = (appLinks == null || appLinks.size() <= 0) ? new ArrayList() : appLinks;
        } else {
            if (appLinks == null || appLinks.size() <= 0) {
                AppConfig.splashApps = new ArrayList();
                appLinks = AppConfig.splashApps;
            } else {
                AppConfig.splashApps = appLinks;
            }
            showApps(appLinks);
        }
    }

    /**
     * Online: requests splash links, requests exit links only when none are cached, then shows
     * cached splash apps at once or requests them again. Offline: falls back to loadSplashJson.
     * AppConfig.exitApps and splashApps must be non-null here, because size() is called on them.
     */
    public void refreshAppList() {
        if (AppConfig.isNetworkAvailable(this)) {
            loadSplashLinks();
            if (AppConfig.exitApps.size() <= 0) {
                loadExitLinks();
            }
            if (AppConfig.splashApps.size() > 0) {
                showApps(AppConfig.splashApps);
                return;
            } else {
                loadSplashLinks();
                return;
            }
        }
        loadSplashJson();
    }

    public void openRateUs() {
        // The market: URI needs a store app; without one, ActivityNotFoundException leads to the
        // toast.
        Intent rateIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SecondSplashActivity returns RESULT_OK when the user exits or finishes the home flow,
        // and this screen then closes too.
        if ((requestCode == 1020 && resultCode == RESULT_OK) || (requestCode == 1023 && resultCode == RESULT_OK)) {
            finish();
        }
    }

    /**
     * Back is ignored, so this screen closes only through finish in onActivityResult or after
     * permission denial.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_getstart:
                // Request code 1020 is what onActivityResult matches. The interstitial, if loaded,
                // shows after the next screen has been launched.
                startActivityForResult(new Intent(this, SecondSplashActivity.class), 1020);
                showInterstitialAd();
                return;
            case R.id.ll_rateus:
                openRateUs();
                return;
            case R.id.ll_showmore:
                if (AppConfig.isNetworkAvailable(this)) {
                    openAcLink();
                    return;
                } else {
                    Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first_splash);
        this.appLinkLoader = new AppLinkLoader();
        // The app name is what reportInstall passes to the report task.
        reportInstall(getResources().getString(R.string.app_name));
        /*request storage permissions*/
        if (Build.VERSION.SDK_INT >= 23) {
            requestStoragePermissions();
        }

        // The ad must exist before requestAd, which is a no-op otherwise.
        loadInterstitial(this);
        requestAd();

        TextView txt_account_name = (TextView) findViewById(R.id.txt_account_name);
        txt_account_name.setTypeface(AppConfig.getBoldTypeface(this));
        appList = (RecyclerView) findViewById(R.id.rvApplist);
        this.appList.setHasFixedSize(true);
        // Three columns scrolling vertically.
        GridLayoutManager glayout = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        this.appList.setLayoutManager(glayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(this.networkReceiver);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 111) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Both permissions default to GRANTED, so a permission missing from the result counts as
        // granted. For example, if only WRITE comes back denied, READ stays granted, WRITE fails
        // the check, and the toast shows before finish. Empty result arrays pass the check.
        Map<String, Integer> perms = new HashMap();
        String permission_Storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        String permission_ReadStorage = "android.permission.READ_EXTERNAL_STORAGE";
        perms.put(permission_Storage, PackageManager.PERMISSION_GRANTED);
        perms.put(permission_ReadStorage, PackageManager.PERMISSION_GRANTED);
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], Integer.valueOf(grantResults[i]));
        }
        if (perms.get(permission_ReadStorage) == PackageManager.PERMISSION_GRANTED && perms.get(permission_Storage) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
