/*
 * Runs the second full-screen screen: a shuffled, two-row, horizontally scrolling grid of promoted
 * apps, a native ad, and buttons for more apps, the privacy page, rating, sharing and starting
 * Base_Home. App lists arrive through onAppLinksLoaded or from cached JSON in loadSplashJson, and
 * refreshAds picks the path by network state. Back opens ExitActivity. A RESULT_OK from
 * ExitActivity or Base_Home is passed on with setResult, which lets FirstSplashActivity, having
 * started this screen with code 1020, finish as well. The connectivity receiver lives between
 * onResume and onPause.
 */
package photo.corner.navigationkey.com.SplashExit.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ShuffledAppAdapter;
import app.util.AppConfig;
import loader.AppLinkLoader;
import app.model.AppInfo;
import photo.corner.navigationkey.com.Base_Home;
import photo.corner.navigationkey.com.R;
import photo.corner.navigationkey.com.SplashExit.Receiver.NetworkChangeReceiver;

public class SecondSplashActivity extends AppCompatActivity implements View.OnClickListener, AppLinkLoader.AppLinkCallback {

    /**
     * Assigned in setupAppGrid from onCreate; showShuffledApps needs it set.
     */
    RecyclerView appGrid;
    RecyclerView.LayoutManager gridLayoutManager;
    private AppConfig appConfig;
    private AppLinkLoader appLinkLoader;
    private NetworkChangeReceiver networkReceiver;
    private InterstitialAd interstitialAd;
    private ShuffledAppAdapter shuffledAdapter;

    /**
     * Holds the URI of the image last written by shareImage.
     */
    private Uri shareUri;

    /**
     * Same setup as the first screen: this only configures the ad, and closing it triggers the
     * next load through requestAd.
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
                SecondSplashActivity.this.requestAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    private void showShuffledApps(ArrayList<AppInfo> shuffledAppLinks) {
        // Shuffles the list in place. When it is AppConfig.splashApps, the shared list stays
        // reordered for later callers too.
        Collections.shuffle(shuffledAppLinks);
        this.appGrid.setVisibility(View.VISIBLE);
        this.shuffledAdapter = new ShuffledAppAdapter(this, shuffledAppLinks);
        this.appGrid.setAdapter(this.shuffledAdapter);
    }

    /**
     * With HORIZONTAL orientation the span count of 2 sets the number of rows, and the grid
     * scrolls sideways.
     */
    private void setupAppGrid() {
        this.appGrid = (RecyclerView) findViewById(R.id.rv_splash_apps);
        this.appGrid.setHasFixedSize(true);
        this.gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.HORIZONTAL, false);
        this.appGrid.setLayoutManager(this.gridLayoutManager);
    }

    private void loadSplashLinks() {
        this.appLinkLoader.loadAppLinks(this, "/app_link/photo_corner_splash/", false);
    }

    private void loadExitLinks() {
        this.appLinkLoader.loadAppLinks(this, "/app_link/photo_corner_exit/", true);
    }

    /**
     * Unlike the first screen's version, this needs no "status" field. A missing "data" array
     * throws, is caught and printed, and leaves any links already copied in place.
     */
    private void loadSplashJson() {
        String splashRecord = AppConfig.getStringPreference(this, "splash_json");
        if (!TextUtils.isEmpty(splashRecord)) {
            try {
                JSONObject  response = new JSONObject(splashRecord);
                // optString gives "" for an absent key, so only non-empty values overwrite the
                // shared links.
                if (!(response.optString("ac_link") == null || TextUtils.isEmpty(response.optString("ac_link")))) {
                    AppConfig.acLink = response.optString("ac_link");
                }
                if (!(response.optString("privacy_link") == null || TextUtils.isEmpty(response.optString("privacy_link")))) {
                    AppConfig.privacyLink = response.optString("privacy_link");
                }
                JSONArray jsonArray = response.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    showShuffledApps(this.appLinkLoader.parseAppLinks(jsonArray));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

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

    /**
     * Re-encodes the banner resource as a PNG at full quality, overwriting image.png in the
     * external cache each time. Any failure while writing is rethrown unchecked, so the share
     * intent is never built.
     */
    private void shareImage() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        File file = new File(getExternalCacheDir() + "/image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + getPackageName());
        // On API 23 and up the file goes through a FileProvider whose authority is the package
        // name plus ".provider", which must match a declared provider. Older versions use a plain
        // file URI.
        if (Build.VERSION.SDK_INT >= 23) {
            this.shareUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        } else {
            this.shareUri = Uri.fromFile(file);
        }
        intent.putExtra("android.intent.extra.STREAM", this.shareUri);
        // The chooser lets the user pick the target app for the text link and the image stream.
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    private void requestAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Registers each asset view with the ad view and fills it. The casts assume the
     * ad_unit_admob_med layout uses those widget types for headline, body, button, icon, price,
     * store, rating and advertiser.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        // The video-end callback does nothing beyond the default.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);
        // If the ad has video it uses the MediaView and hides the image. Otherwise it shows the
        // first image, which assumes at least one image is present.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Optional fields: a missing icon, price or store is set to GONE, while a missing rating
        // or advertiser is set to INVISIBLE, which keeps its space.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onAppLinksLoaded(ArrayList<AppInfo> appLinks, boolean isExitAppLinks) {
        // Only null is replaced; an empty list is kept and shown as an empty grid. Splash links
        // are shuffled in place, so AppConfig.splashApps itself is reordered.
        if (isExitAppLinks) {
            AppConfig.exitApps = appLinks == null ? new ArrayList() : appLinks;
            return;
        }
        AppConfig.splashApps = appLinks == null ? new ArrayList() : appLinks;
        showShuffledApps(AppConfig.splashApps);
    }

    /**
     * Opens the system overlay-permission settings for this package when it is missing. Request
     * code 1234 falls into the default branch of onActivityResult, so returning from settings
     * changes nothing.
     */
    public void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 1234);
        }
    }

    /**
     * On success the inflated ad replaces whatever the container held. On failure the code is only
     * logged and the container keeps its old contents.
     */
    public void loadNativeAd(final LinearLayout frameLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) SecondSplashActivity.this.getLayoutInflater().inflate(R.layout.ad_unit_admob_med, null);
                SecondSplashActivity.this.bindNativeAd(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("dsityadmobnative", "onAdFailedToLoad: " + errorCode);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }


    /**
     * Like the first screen's refresh, but it also loads a native ad, only when online, and needs
     * native_ad_container in the layout. Offline it reads only the cached JSON.
     */
    public void refreshAds() {
        if (AppConfig.isNetworkAvailable(this)) {
            loadSplashLinks();
            loadNativeAd((LinearLayout) findViewById(R.id.native_ad_container));
            if (AppConfig.exitApps.size() <= 0) {
                loadExitLinks();
            }
            if (AppConfig.splashApps.size() > 0) {
                showShuffledApps(AppConfig.splashApps);
                return;
            } else {
                loadSplashLinks();
                return;
            }
        }
        loadSplashJson();
    }

    public void openRateUs() {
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
        // Codes 3, from ExitActivity, and 111, from Base_Home, close this screen with RESULT_OK.
        // Other codes and results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                case 111:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; closing happens only when ExitActivity returns
        // RESULT_OK.
        startActivityForResult(new Intent(this, ExitActivity.class), 3);
    }

    @Override
    public void onClick(View view) {
        // Set only in branches that break out of the switch; each branch that returns without
        // setting it skips the show call at the end.
        Toast toast;
        switch (view.getId()) {
            // Tapping this view does nothing.
            case R.id.iv_creation:
                return;
            case R.id.iv_more:
                if (AppConfig.isNetworkAvailable(this)) {
                    openAcLink();
                    return;
                } else {
                    toast = Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_privacy:
                // Opening the privacy page needs both network and a non-null privacyLink; an empty
                // string still passes.
                if (!AppConfig.isNetworkAvailable(this) || AppConfig.privacyLink == null) {
                    toast = Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT);
                } else {
                    startActivity(new Intent(this, WebActivity.class));
                    return;
                }
                break;
            case R.id.iv_rate:
                openRateUs();
                return;
            case R.id.iv_share:
                shareImage();
                return;
            case R.id.iv_start:
                // Code 111 ties the Base_Home result to onActivityResult; the interstitial, if
                // loaded, appears after Base_Home starts.
                startActivityForResult(new Intent(this, Base_Home.class), 111);
                showInterstitialAd();
                return;
            default:
                return;
        }
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_second_splash);
        this.appLinkLoader = new AppLinkLoader();
        this.appConfig = AppConfig.getInstance(this);
        TextView textView = (TextView) findViewById(R.id.txt_app_name);
        textView.setTypeface(AppConfig.getBoldTypeface(this));

        // The grid must be set up before any path that shows apps.
        setupAppGrid();
        loadInterstitial(this);
        requestAd();
        // Runs after the ad request, so the settings screen may open over this activity while the
        // ad loads.
        checkOverlayPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(this.networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
