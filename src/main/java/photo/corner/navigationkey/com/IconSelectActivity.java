/*
 * Shows a list of navigation-button icon sets built from HomeActivity's back, home and recent icon
 * arrays, with a native ad loaded into the llAd container. onCreate sets the layout, starts the ad
 * request, wires the back arrow and attaches an IconGridAdapter to the list. The ad flows through
 * loadAd, whose load callback inflates a small ad layout, fills it through populateAdView and
 * swaps it into the container. A failed load only logs its error code.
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

public class IconSelectActivity extends AppCompatActivity {
    ListView iconList;
    private ImageView backButton;
    /**
     * Registers each asset view with the ad view, fills it from the ad, then hands the ad over;
     * setNativeAd comes last so every registered view is already in place when the ad is bound.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        // Video ads use the MediaView and hide the still image; otherwise the first image is
        // shown, which assumes the ad carries at least one image.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }
        // Set other ad assets.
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
        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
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
            // Missing rating and advertiser use INVISIBLE, keeping their space in the layout,
            // whereas a missing icon, price or store uses GONE and collapses.
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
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


    public void loadAd(final LinearLayout container){
        // The ad unit id comes from the admob_native string resource, and each call issues a new
        // request.
        AdLoader.Builder builder = new AdLoader.Builder(this ,getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unit_admob_small, null);
                populateAdView(nativeAd, adView);
                // Clears the container first so a later load replaces the previous ad instead of
                // stacking beside it.
                container.removeAllViews();
                container.addView(adView);
            }
        });

        // Default video options, attached through the native ad options below.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The container keeps whatever it already held, which is nothing on the first
                // request.
                Log.i("dsityadmobnative","onAdFailedToLoad: "+errorCode);
            }
        };

        // Builds the loader with the listener and sends a default request; results arrive later
        // through the callbacks above.
        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the system back key.
        onBackPressed();
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_activity);
        // The ad request starts before the list is set up and fills llAd asynchronously.
        loadAd((LinearLayout)findViewById(R.id.llAd));
        iconList = (ListView)findViewById(R.id.list_icon);
        backButton = findViewById(R.id.icBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // These are the same three arrays NavigationService indexes by the pref_IconPosition
        // setting.
        iconList.setAdapter(new IconGridAdapter(this ,HomeActivity.backIcons ,HomeActivity.homeIcons ,HomeActivity.recentIcons));


    }
}
