/*
 * Home screen that opens the icon, background and settings screens and a color picker, and keeps
 * NavigationService in step with the saved choices. onCreate prepares one interstitial, requests
 * it, and loads a native ad into its container. Buttons that open a screen start it and then show
 * the interstitial only if one is ready; closing an interstitial requests the next one. A
 * confirmed color is stored under BGCOLOR and sets the shared backgroundType. Both that path and
 * onResume refresh the service only while it is an enabled accessibility service and overlays are
 * allowed.
 */
package photo.corner.navigationkey.com;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import colordialog.ColorPickerClickListener;
import colordialog.ColorPickerDialogBuilder;
import colorpicker.ColorPickerView;
import colorpicker.ColorSelectedListener;

public class Base_Home extends Activity {

    ImageView settingsButton;
    ImageView colorButton;
    ImageView backgroundButton;
    ImageView iconButton;
    ImageView serviceButton;
    /**
     * Shared between screens: BGSelectActivity writes "bgimage" when the user leaves it and the
     * color confirm writes "color"; the field stays empty until one of them runs.
     */
    public static String backgroundType = "";
    /**
     * Null until loadInterstitial runs in onCreate; requestInterstitial and
     * showInterstitialIfLoaded check for null, so calling them earlier does nothing.
     */
    private InterstitialAd interstitialAd;

    /**
     * Only creates and configures the ad object; nothing loads until requestInterstitial is
     * called.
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
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A shown interstitial cannot be shown again, so a fresh one is requested as soon
                // as it closes, ready for the next button press.
                Base_Home.this.requestInterstitial();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Same binding as in BGSelectActivity: the media slot shows video or else the first image,
     * which needs getImages() to hold at least one entry. Missing icon, price and store collapse
     * with GONE, while missing rating and advertiser stay INVISIBLE so the layout keeps its shape.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoCallbacks());
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);
        // Video ads use the media view, otherwise the first image is shown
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
        Button callToActionView = (Button) adView.getCallToActionView();
        callToActionView.setText(nativeAd.getCallToAction());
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
        adView.setNativeAd(nativeAd);
    }

    /**
     * Starts an asynchronous load; isLoaded stays false until it completes, so a click made before
     * then opens its screen without an ad.
     */
    private void requestInterstitial() {
        if (this.interstitialAd != null) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Does nothing when no ad is ready or the last load failed, so callers never wait on the ad.
     */
    private void showInterstitialIfLoaded() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Each call builds a new loader; NativeAdLoadedListener replaces the container's contents on
     * success, and NativeAdFailListener only logs the error code.
     */
    public void loadNativeAd(final LinearLayout adContainer) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new NativeAdLoadedListener(adContainer));
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        builder.withAdListener(new NativeAdFailListener()).build().loadAd(new AdRequest.Builder().build());
    }

    void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reports whether NavigationService appears among the system's enabled accessibility services.
     * If the global accessibility setting is missing, its message is toasted and the flag stays 0,
     * so the result is false. The id compared is the package name, a slash, then the service's
     * canonical class name.
     */
    boolean isServiceEnabled() {
        String serviceId = getPackageName() + "/" + NavigationService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(getContentResolver(), "accessibility_enabled");
        } catch (Settings.SettingNotFoundException e) {
            showToast(e.getMessage());
        }
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled != 1) {
            return false;
        }
        String settingValue = Settings.Secure.getString(getContentResolver(), "enabled_accessibility_services");
        if (settingValue != null) {
            colonSplitter.setString(settingValue);
            while (colonSplitter.hasNext()) {
                // Example: with a setting of "a/b.C" followed by ':' and this service's id, the
                // splitter yields two entries; the second matches ignoring case and the method
                // returns true. A null setting returns false.
                if (colonSplitter.next().equalsIgnoreCase(serviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any exception from either call is caught and toasted, so a failed refresh does not crash the
     * caller.
     */
    void refreshService() {
        try {
            // Start with the update action, then stop the service again
            Intent intent = new Intent(getApplicationContext(), NavigationService.class);
            intent.setAction("guncelle");
            startService(intent);
            stopService(intent);
        } catch (Exception e) {
            showToast(e.getLocalizedMessage());
        }
    }

    boolean checkOverlayPermission() {
        try {
            // Settings.canDrawOverlays exists only from API 23, so earlier versions are treated as
            // permitted without a check.
            if (Build.VERSION.SDK_INT < 23) {
                return true;
            }
            if (Settings.canDrawOverlays(this)) {
                return true;
            }
            // When the permission is missing, this opens the system page for this package and
            // returns false, so the caller skips the refresh. onResume only checks the permission
            // and never reopens the page.
            startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())));
            return false;
        } catch (Exception e) {
            // Any exception, such as the settings page failing to open, is toasted and counted as
            // not permitted.
            showToast(e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base__home);

        // Order matters: the ad object must exist before requestInterstitial, which does nothing
        // while it is null.
        loadInterstitial(this);
        requestInterstitial();

        loadNativeAd((LinearLayout) findViewById(R.id.native_ad_container));

        this.settingsButton = (ImageView) findViewById(R.id.Seting);

        serviceButton = (ImageView) findViewById(R.id.service);
        serviceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the user to the system accessibility list to enable the service; onResume
                // refreshes it on return if it is enabled.
                startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));

            }
        });

        this.iconButton = (ImageView) findViewById(R.id.icon);
        this.iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Base_Home.this.startActivityForResult(new Intent(Base_Home.this, IconSelectActivity.class), 1050);
                // The target screen opens whether or not an interstitial is ready.
                Base_Home.this.showInterstitialIfLoaded();
            }
        });


        this.backgroundButton = (ImageView) findViewById(R.id.bg);
        this.backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Base_Home.this.startActivityForResult(new Intent(Base_Home.this, BGSelectActivity.class), 1050);

                Base_Home.this.showInterstitialIfLoaded();
            }
        });


        this.colorButton = (ImageView) findViewById(R.id.color);
        this.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts at colorPrimary. Live color changes are ignored, so only the
                // ok button acts, through ColorConfirmListener; cancel does nothing.
                ColorPickerDialogBuilder.with(Base_Home.this)
                        .setTitle("Choose color")
                        .initialColor(getResources().getColor(R.color.colorPrimary))
                        .wheelType(ColorPickerView.WheelType.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new ColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        }).setPositiveButton("ok", new ColorConfirmListener()).
                        setNegativeButton("cancel", new CancelListener()).build().show();
            }
        });


        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Base_Home.this.startActivityForResult(new Intent(Base_Home.this, HomeActivity.class), 1050);
                Base_Home.this.showInterstitialIfLoaded();

            }
        });
    }

    private class VideoCallbacks extends VideoController.VideoLifecycleCallbacks {
        VideoCallbacks() {
        }

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    private class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        private final LinearLayout container;

        NativeAdLoadedListener(LinearLayout container) {
            this.container = container;
        }

        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            UnifiedNativeAdView adView = (UnifiedNativeAdView) Base_Home.this.getLayoutInflater().inflate(R.layout.ad_unit_admob_small, null);
            Base_Home.this.populateAdView(unifiedNativeAd, adView);
            container.removeAllViews();
            container.addView(adView);
        }
    }

    private class NativeAdFailListener extends AdListener {
        NativeAdFailListener() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i("dsityadmobnative", "onAdFailedToLoad: " + errorCode);
        }
    }

    private class ColorConfirmListener implements ColorPickerClickListener {
        @Override
        public void onClick(DialogInterface dialog, int selectedColor, Integer[] values) {
            Log.e("tk", "+*****--*-*-*-*-*" + selectedColor);
            Base_Home.backgroundType = "color";
            PrefsHelper.putInt(Base_Home.this, selectedColor, "BGCOLOR");
            // The && order matters: checkOverlayPermission, which may open the overlay settings
            // page, runs only once the service is known to be enabled.
            if (Base_Home.this.isServiceEnabled() && Base_Home.this.checkOverlayPermission()) {
                Base_Home.this.refreshService();
            }
        }
    }

    private class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        getApplicationContext().getSharedPreferences("photo.corner.navigationkey.com", MODE_PRIVATE);
        // Runs on every return to this screen, including after the overlay or accessibility
        // settings pages, so the service picks up changes made meanwhile. The overlay page is not
        // opened from here, so a user who comes back without granting is not sent back to it.
        if (this.isServiceEnabled() && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))) {
            this.refreshService();
        }
    }


}
