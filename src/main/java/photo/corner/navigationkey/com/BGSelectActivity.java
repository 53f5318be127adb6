/*
 * Shows a list of background drawables with a native ad below it, and marks the background type as
 * an image whenever the user leaves. onCreate binds the list to a BackgroundAdapter over the
 * shared backgroundIds array, wires the back icon, and starts a native ad request into the llAd
 * container. When an ad arrives, NativeAdLoadedListener inflates the small ad layout,
 * populateAdView fills it in, and the result replaces whatever the container held. The back icon,
 * the toolbar up arrow and the system back key all end in onBackPressed, which sets
 * Base_Home.backgroundType.
 */
package photo.corner.navigationkey.com;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class BGSelectActivity extends AppCompatActivity {

    private ImageView backButton;
    /**
     * Public and static so other classes can read the same 20 drawable ids without an instance of
     * this activity; onCreate hands this array to the list adapter.
     */
    public static int[] backgroundIds = new int[]{R.drawable.navigation_1, R.drawable.n_21, R.drawable.navigation_3, R.drawable.navigation_4, R.drawable.navigation_5, R.drawable.navigation_6, R.drawable.navigation_7, R.drawable.navigation_8, R.drawable.navigation_9, R.drawable.navigation_10, R.drawable.navigation_11, R.drawable.navigation_12, R.drawable.navigation_13, R.drawable.navigation_14, R.drawable.navigation_15, R.drawable.navigation_16, R.drawable.navigation_17, R.drawable.navigation_18, R.drawable.navigation_19, R.drawable.navigation_20};
    ListView listView;

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Goes through onBackPressed rather than finish(), so the back icon also sets
            // Base_Home.backgroundType.
            onBackPressed();
        }
    }

    /**
     * Set on the video controller of each loaded ad; onVideoEnd only defers to the superclass, so
     * the end of a video needs no handling here.
     */
    class VideoCallbacks extends VideoController.VideoLifecycleCallbacks {
        VideoCallbacks() {
        }

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        private final LinearLayout container;

        NativeAdLoadedListener(LinearLayout container) {
            this.container = container;
        }

        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            // Inflated with a null parent and attached by hand below, once populateAdView has
            // filled it.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) BGSelectActivity.this.getLayoutInflater().inflate(R.layout.ad_unit_admob_small, null);
            BGSelectActivity.this.populateAdView(unifiedNativeAd, adView);
            // Clearing first means a later loaded ad replaces the earlier one instead of stacking
            // under it.
            container.removeAllViews();
            container.addView(adView);
        }
    }

    class NativeAdFailListener extends AdListener {
        NativeAdFailListener() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i("dsityadmobnative", "onAdFailedToLoad: " + errorCode);
        }
    }

    /**
     * Registers every asset view of the inflated layout and fills it from the ad. The media slot
     * shows video when the controller reports video content. Otherwise it shows the first entry of
     * getImages(), so that path relies on the list holding at least one image. Null optional
     * assets are hidden: icon, price and store use GONE and collapse, while star rating and
     * advertiser use INVISIBLE and keep their space.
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
        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }

    public void loadNativeAd(final LinearLayout adContainer) {
        // Each call builds a new loader keyed by the admob_native string resource; results arrive
        // through the two listeners, not as a return value.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new NativeAdLoadedListener(adContainer));
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        // A failed load is only logged with its error code, so the container keeps whatever it
        // already held.
        builder.withAdListener(new NativeAdFailListener()).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true reports the up navigation as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Written after the superclass has handled back, so it is still set while the activity
        // finishes; Base_Home's color confirm writes "color" into the same field.
        Base_Home.backgroundType = "bgimage";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity);
        this.listView = (ListView) findViewById(R.id.list_icon);
        this.backButton = (ImageView) findViewById(R.id.icBack);
        this.backButton.setOnClickListener(new BackClickListener());
        this.listView.setAdapter(new BackgroundAdapter(this, backgroundIds));
        // The ad loads asynchronously, so the list is usable before any ad arrives.
        loadNativeAd((LinearLayout) findViewById(R.id.llAd));
    }
}
