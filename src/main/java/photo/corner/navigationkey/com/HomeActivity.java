/*
 * Settings screen for an on-screen navigation bar. It shows a preview row of back, home and recent
 * buttons, lets the user change the bar's position, size, transparency, icon set, button order and
 * long-press behaviour, and writes each choice to a private SharedPreferences file. After most
 * writes a listener checks that the accessibility service is enabled and overlays are allowed, and
 * only then sends the service an intent. The three static icon arrays are parallel tables indexed
 * by the saved icon position, and onResume applies them to the preview. A native ad is loaded into
 * a container at start-up, and the options menu opens the app's store listing or the developer
 * page.
 */
package photo.corner.navigationkey.com;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

/**
 * onCreate wires every control to one shared preferences editor, and onResume applies the chosen
 * icon set again each time the screen returns; the icon tables are public static, so they can be
 * read without an instance.
 */
public class HomeActivity extends AppCompatActivity  
{

    /**
     * Back-button drawables, one per icon style. This array, homeIcons and recentIcons each hold
     * 29 entries in the same style order, so one saved index from 0 to 28 picks a matching set of
     * three.
     */
    public static int [] backIcons = {R.drawable.ic_sysbar_back,R.drawable.ic_nugat_back,
            R.drawable.ic_rect2_back,R.drawable.ic_rect3_back,R.drawable.ic_bar_back,R.drawable.ic_boder_back,
            R.drawable.ic_cdote_back, R.drawable.ic_circle2_back,
            R.drawable.ic_circle3_back,R.drawable.ic_circle_back, R.drawable.ic_curve2_back,R.drawable.ic_curve_back,R.drawable.ic_ldote_back,
            R.drawable.ic_line2_back,R.drawable.ic_line_back, R.drawable.ic_mark_back,R.drawable.ic_mg_back,R.drawable.ic_prohibition_back,R.drawable.ic_rect_back,
            R.drawable.ic_shape2_back,R.drawable.ic_smile_back, R.drawable.ic_square_back,R.drawable.ic_star_back,R.drawable.ic_talk_back,R.drawable.ic_text2_back,
            R.drawable.ic_tilde_back,R.drawable.ic_tree_back, R.drawable.ic_tryangle_back,R.drawable.ic_wry_back};


    /**
     * Home-button drawables in the same order as backIcons; entry n here goes with entry n of the
     * other two arrays.
     */
    public static  int [] homeIcons = {R.drawable.ic_sysbar_home,R.drawable.ic_nugat_home,
            R.drawable.ic_rect2_home,R.drawable.ic_rect3_home,R.drawable.ic_bar_home,R.drawable.ic_boder_home,
            R.drawable.ic_cdote_home, R.drawable.ic_circle2_home,
            R.drawable.ic_circle3_home,R.drawable.ic_circle_home, R.drawable.ic_curve2_home,R.drawable.ic_curve_home,R.drawable.ic_ldote_home,
            R.drawable.ic_line2_home,R.drawable.ic_line_home, R.drawable.ic_mark_home,R.drawable.ic_mg_home,R.drawable.ic_prohibition_home,R.drawable.ic_rect_home,
            R.drawable.ic_shape2_home,R.drawable.ic_smile_home, R.drawable.ic_square_home,R.drawable.ic_star_home,R.drawable.ic_talk_home,R.drawable.ic_text2_home,
            R.drawable.ic_tilde_home,R.drawable.ic_tree_home, R.drawable.ic_tryangle_home,R.drawable.ic_wry_home};



    /**
     * Recent-apps drawables, the third parallel table. onResume indexes all three with
     * pref_IconPosition, so a new style must be added at the same position in each array.
     */
    public static  int[] recentIcons = {
            R.drawable.ic_sysbar_recent,R.drawable.ic_nugat_recent,
            R.drawable.ic_rect2_recent,R.drawable.ic_rect3_recent,R.drawable.ic_bar_recent,R.drawable.ic_boder_recent,
            R.drawable.ic_cdote_recent, R.drawable.ic_circle2_recent,
            R.drawable.ic_circle3_recent,R.drawable.ic_circle_recent,
            R.drawable.ic_curve2_recent, R.drawable.ic_curve_recent, R.drawable.ic_ldote_recent,
            R.drawable.ic_line2_recent,R.drawable.ic_line_recent,
            R.drawable.ic_mark_recent,R.drawable.ic_mg_recent,R.drawable.ic_prohibition_recent,R.drawable.ic_rect_recent,
            R.drawable.ic_shape2_recent,R.drawable.ic_smile_recent,
            R.drawable.ic_square_recent,R.drawable.ic_star_recent, R.drawable.ic_talk_recent,R.drawable.ic_text2_recent,R.drawable.ic_tilde_recent,
            R.drawable.ic_tree_recent,R.drawable.ic_tryangle_recent, R.drawable.ic_wry_recent};
    /**
     * Fills an inflated ad view from a loaded native ad. It uses the media view when the ad has
     * video and otherwise the image view with the first image. It binds the headline, body and
     * call-to-action text, then shows or hides the optional icon, price, store, rating and
     * advertiser views by whether the ad supplies them. Only then does it hand the ad to the view
     * with setNativeAd, so every asset view is registered first. Price and store collapse with
     * GONE, while rating and advertiser use INVISIBLE and keep their space.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView Nativeadview) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = (MediaView) Nativeadview.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) Nativeadview.findViewById(R.id.ad_image);

        // Only one of the media and image views stays in use, and the other is hidden. The image
        // branch reads index 0 of getImages, so it expects a non-video ad to carry at least one
        // image.
        if (vc.hasVideoContent()) {
            Nativeadview.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            Nativeadview.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            NativeAd.Image image = nativeAd.getImages().get(0);
            mainImageView.setImageDrawable(image.getDrawable());
        }

        Nativeadview.setHeadlineView (Nativeadview.findViewById(R.id.ad_headline));
        Nativeadview.setBodyView( Nativeadview.findViewById(R.id.ad_body));
        Nativeadview.setCallToActionView(Nativeadview.findViewById(R.id.ad_call_to_action));
        Nativeadview.setIconView(Nativeadview.findViewById(R.id.ad_app_icon));
        Nativeadview.setPriceView( Nativeadview.findViewById(R.id.ad_price));
        Nativeadview.setStarRatingView(Nativeadview.findViewById(R.id.ad_stars));
        Nativeadview.setStoreView(Nativeadview.findViewById(R.id.ad_store));
        Nativeadview.setAdvertiserView( Nativeadview.findViewById(R.id.ad_advertiser));

        ((TextView) Nativeadview.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) Nativeadview.getBodyView()).setText(nativeAd.getBody());
        ((Button) Nativeadview.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            Nativeadview.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) Nativeadview.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            Nativeadview.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            Nativeadview.getPriceView().setVisibility(View.GONE);
        } else {
            Nativeadview.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) Nativeadview.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            Nativeadview.getStoreView().setVisibility(View.GONE);
        } else {
            Nativeadview.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) Nativeadview.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            Nativeadview.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) Nativeadview.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            Nativeadview.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            Nativeadview.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) Nativeadview.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            Nativeadview.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        Nativeadview.setNativeAd(nativeAd);
    }
    /**
     * Tries the market scheme first, built from the application context's package name. If no app
     * handles that scheme, the ActivityNotFoundException leads to the https form of the same page,
     * and if that also throws, a toast shows a message.
     */
    @SuppressLint("WrongConstant")
    private void openPlayStoreListing() {
        Intent playStoreIntent;
        try {
            playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
            // NO_HISTORY means the opened screen is not kept in the history stack once the user
            // leaves it.
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            } catch (Exception e1) {
                showToast(e.getMessage());
            }
        }
    }

    /**
     * Same two-step launch as openPlayStoreListing, but for the developer page named by the
     * play_store_id string resource instead of the package name.
     */
    @SuppressLint("WrongConstant")
    private void openDeveloperPage() {
        Intent playStoreIntent;
        try {
            playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=" +getString(R.string.play_store_id )));
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(playStoreIntent);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.play_store_id))));
            } catch (Exception e1) {
                showToast(e.getMessage());
            }
        }
    }

    /**
     * Requests one native ad for the unit id in the admob_native string resource. The result
     * arrives later through the loader's callbacks, not when this method returns.
     */
    public void loadNativeAd(final LinearLayout container)
    {
        AdLoader.Builder builder = new AdLoader.Builder (this, getString(R.string.admob_native));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                      @Override
                      public void onUnifiedNativeAdLoaded(UnifiedNativeAd bannernativeAd) {
                          // Each loaded ad gets a newly inflated ad_unit_admob_med view; with a
                          // null parent, the container's addView decides its layout.
                          UnifiedNativeAdView Nativeadview = (UnifiedNativeAdView) getLayoutInflater()
                                  .inflate(R.layout.ad_unit_admob_med, null);

                          populateNativeAdView(bannernativeAd, Nativeadview);
                          // Clearing the container first means a later load replaces the ad on
                          // screen instead of adding a second one below it.
                          container.removeAllViews();
                          container.addView(Nativeadview);
                      }
        });


        // The video options are built with no settings changed, so they carry the library
        // defaults.
        VideoOptions adOptions = new VideoOptions.Builder().build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(adOptions).build());

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("navkeyadmobnative", "onAdFailedToLoad: " + errorCode);
            }
        };
        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }


    /**
     * Long toast on the application context. Every catch block in this class reports through it,
     * so the error is shown instead of being thrown further.
     */
    @SuppressLint("WrongConstant")
    void showToast(String message){Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();}



    /**
     * Returns true only if the global accessibility switch reads 1 and the colon-separated list of
     * enabled services contains this package's NavigationService. The expected entry has the form
     * package/full.class.Name and is compared ignoring case. For example, a list "a/b.X:p/q.Y" is
     * split into "a/b.X" and "q.Y" is checked against it whole as "p/q.Y".
     */
    boolean isAccessibilityServiceEnabled() {
        String serviceVal = getPackageName() + "/" + NavigationService.class.getCanonicalName();
        int accessibilityEnabled = 0;

        try {
            accessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException err) {
            // If the switch setting is missing, the toast appears and the value stays 0, so the
            // method returns false without reading the list.
            showToast(err.getMessage());
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null list means no service is listed, so the loop is skipped and false is
            // returned.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(serviceVal)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    // Asks the running service to reload its settings
    void refreshNavigationService()
    {
        // startService and stopService run back to back with the same intent, whose action is
        // guncelle. Any exception from either call is shown as a toast and not rethrown.
        try
        {
            Intent i = new Intent(getApplicationContext(),NavigationService.class);
            i.setAction("guncelle");
            startService(i);
            stopService(i);
        }catch (Exception ex){showToast(ex.getLocalizedMessage());}

    }

    /**
     * Returns whether the app may draw overlays. From API 23 on, it asks Settings.canDrawOverlays.
     * When the answer is no, it opens the system page for this package and returns false, so the
     * caller gets false now and must check again later. Below API 23 no grant is needed and it
     * returns true. Any exception also yields false.
     */
    boolean checkOverlayPermission()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= 23)
            {
                if (Settings.canDrawOverlays(this)) {return true;}
                else{startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));return false;}
            }
            else
                { return true; }
        }catch(Exception ex){showToast(ex.getLocalizedMessage()); return false;}
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Everything after setContentView sits in one try block. The first exception skips the
        // rest of the setup and only shows a toast.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try
        {
            final LinearLayout layAd= (LinearLayout)findViewById(R.id.native_ad_container);
            // The ad loads asynchronously, so the rest of the setup does not wait for it.
            loadNativeAd(layAd);

            CardView btnResim  = (CardView)findViewById(R.id.btn_nav_icon);

            final Spinner spinner = (Spinner) findViewById(R.id.spinner1);
            final SeekBar seekNavSize = (SeekBar) findViewById(R.id.seekbar1);
            // This runs before setMax, so it applies to the default maximum of 100. The real
            // starting value is set further down from the saved size.
            seekNavSize.setProgress(100);

            final LinearLayout layout =(LinearLayout)findViewById(R.id.linlayout1);

            // The preview background follows Base_Home.backgroundType. "color" takes the BGCOLOR
            // int from PrefsHelper, "bgimage" uses the BACKGROUND int as an index into
            // BGSelectActivity.backgroundIds, and any other value falls back to colorPrimary. The
            // transparency bar later changes the alpha of whichever drawable is set here.
            if(Base_Home.backgroundType.equalsIgnoreCase("color"))
            {
                int selectedColor=PrefsHelper.getInt(getApplicationContext(),"BGCOLOR");
                layout.setBackgroundColor(selectedColor);
            }
            else if(Base_Home.backgroundType.equalsIgnoreCase("bgimage"))
            {
                int selectedBackgroundid =BGSelectActivity.backgroundIds[PrefsHelper.getInt(getApplicationContext(),"BACKGROUND")];
                layout.setBackgroundResource(selectedBackgroundid);
            }
            else
            {
                int defcolor = getResources().getColor(R.color.colorPrimary);
                layout.setBackgroundColor(defcolor);
            }

            final CheckBox chkchangeicon  = (CheckBox)findViewById(R.id.checkbox1);
            final  CheckBox chkbackbuttonpos = (CheckBox)findViewById(R.id.checkbox2);

            final  CheckBox chklongpress_location =(CheckBox)findViewById(R.id.checkbox3);
            final  CheckBox chklongpresshide =(CheckBox)findViewById(R.id.checkbox4);

            final SeekBar seekNavTransparency = (SeekBar)findViewById(R.id.seekbar2);

            // The size range comes from the shorter screen side. maxSeekValue is a quarter of it,
            // so on a 1080 by 1920 display the maximum is 270 and the default size is 135.
            int w = Resources.getSystem().getDisplayMetrics().widthPixels;
            int h = Resources.getSystem().getDisplayMetrics().heightPixels;
            int set = (w<h)?w:h;

            final int maxSeekValue=(set/4);

            seekNavSize.setMax(maxSeekValue);

            Log.e("Max Seekbar: ",""+maxSeekValue);

            // This is the same file name that onResume reads. The one editor is shared by all
            // listeners below, and each listener applies its own change.
            String prefName="photo.corner.navigationkey.com";
            SharedPreferences pref = getApplicationContext().getSharedPreferences(prefName,Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = pref.edit();

            boolean pref_PrefLongPress_Location=pref.getBoolean("pref_PrefLongPress_Location",false);
            boolean pref_PrefLongPress_Hide=pref.getBoolean("pref_PrefLongPress_Hide",false);

            boolean pref_BackButtonPos=pref.getBoolean("pref_BackButtonPos",false);
            boolean pref_NavIcon=pref.getBoolean("pref_NavIcon",false);

            final int pref_NavPosition=pref.getInt("pref_NavPosition",0);
            int pref_IconPosition=pref.getInt("pref_IconPosition",0);

            // Without a saved size, the bar starts at half its maximum.
            int pref_PrefNavSize=pref.getInt("pref_PrefNavSize",maxSeekValue/2);
            int pref_PrefNavTransparency=pref.getInt("pref_PrefNavTransparency",0);

            // These two are set before their listeners exist, so restoring them writes nothing and
            // does not refresh the service.
            chklongpress_location.setChecked(pref_PrefLongPress_Location);
            chklongpresshide.setChecked(pref_PrefLongPress_Hide);

            spinner.setSelection(pref_NavPosition);

            Log.e("pref_PrefNavSize: ",""+pref_PrefNavSize);

            btnResim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent ic = new Intent(HomeActivity.this,IconSelectActivity.class);
                    startActivity(ic);
                }
            });

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every settings listener follows the same pattern: it writes the key, then
                    // refreshes the service only if accessibility is on and overlays are allowed.
                    // The && stops early, so the overlay check happens only when the service is
                    // already enabled. That check can open the overlay settings page.
                    editor.putInt("pref_NavPosition",position).apply();

                    if(isAccessibilityServiceEnabled() && checkOverlayPermission())
                        refreshNavigationService();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Swaps the three preview buttons between two fixed mipmap icon sets. onResume runs
            // after onCreate and sets the buttons from the icon tables, so its choice replaces
            // what this listener shows at start-up.
            chkchangeicon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    editor.putBoolean("pref_NavIcon",b).apply();

                    if(isAccessibilityServiceEnabled() && checkOverlayPermission())
                        refreshNavigationService();

                    if(b)
                    {
                        ((ImageButton)findViewById(R.id.resim_back)).setImageResource(R.mipmap.ic_ucgen);
                        ((ImageButton)findViewById(R.id.resim_home)).setImageResource(R.mipmap.ic_yuvarlak);
                        ((ImageButton)findViewById(R.id.resim_recent)).setImageResource(R.mipmap.ic_kare);
                    }
                    else
                    {

                        ((ImageButton)findViewById(R.id.resim_back)).setImageResource(R.mipmap.ic_back);
                        ((ImageButton)findViewById(R.id.resim_home)).setImageResource(R.mipmap.ic_home);
                        ((ImageButton)findViewById(R.id.resim_recent)).setImageResource(R.mipmap.ic_recent);
                    }

                }
            });

            // The listener is already registered here, so restoring a saved true writes the key
            // again, swaps the preview icons and may refresh the service. A saved false makes no
            // call.
            if(pref_NavIcon)
            {
                chkchangeicon.setChecked(true);
            }

            chklongpress_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // The two long-press options exclude each other. If the other box was checked,
                    // checking this one unchecks it; the other box's listener then stores false
                    // for its key before this listener stores true.
                    if(b)
                    {
                        chklongpresshide.setChecked(false);
                    }

                    editor.putBoolean("pref_PrefLongPress_Location",b).apply();

                    if(isAccessibilityServiceEnabled() && checkOverlayPermission())
                        refreshNavigationService();
                }
            });

            chklongpresshide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // This mirrors the location rule. The cascaded call arrives with b false, so
                    // it never unchecks anything back, and the two listeners cannot loop.
                    if(b)
                    {
                        chklongpress_location.setChecked(false);
                    }

                    editor.putBoolean("pref_PrefLongPress_Hide",b).apply();

                    if(isAccessibilityServiceEnabled() && checkOverlayPermission())
                        refreshNavigationService();
                }
            });

            chkbackbuttonpos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                {
                    editor.putBoolean("pref_BackButtonPos",b).apply();

                    if(isAccessibilityServiceEnabled() && checkOverlayPermission())
                        refreshNavigationService();

                    // Reverse the order of the preview buttons
                    ArrayList<View> views = new ArrayList<View>();
                    // Children are copied out before removeAllViews drops them, then added back
                    // from last to first, so A, B, C becomes C, B, A. Each toggle reverses the
                    // order again, which keeps the preview in step with the checkbox.
                    for(int x=0;x<layout.getChildCount();x++)
                        views.add(layout.getChildAt(x));

                    layout.removeAllViews();

                    for(int x=views.size()-1;x>=0;x--)
                        layout.addView(views.get(x));

                }
            });

            // The listener is already registered here, so a saved true reverses the preview once
            // at start-up.
            if(pref_BackButtonPos)
            {
                chkbackbuttonpos.setChecked(true);
            }

            seekNavSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                   // The bar cannot go below 10. A smaller value is pushed back to 10, and that is
                   // the height used, so the preview row never collapses. The setProgress call
                   // fires this callback again with 10, which passes the check.
                   if(progress<10)
                   {
                       seekBar.setProgress(10);
                       progress = 10;
                   }

                   // The preview height in pixels equals the progress value.
                   layout.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The size is stored only when a drag ends, not on each step. The setProgress
                    // call below therefore resizes the preview without writing the key.
                    editor.putInt("pref_PrefNavSize", seekBar.getProgress()).apply();

                    if(isAccessibilityServiceEnabled() && checkOverlayPermission())
                        refreshNavigationService();
                }
            });

            // This is set after the listener, so the saved size is applied to the preview layout
            // at once.
            seekNavSize.setProgress((pref_PrefNavSize));

            seekNavTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Higher progress means more transparent: progress 55 gives alpha 200, and 0
                    // gives full opacity at 255.
                    int alfaval =  255-i;
                    layout.getBackground().setAlpha(alfaval);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Like the size, this is stored only when a drag ends.
                    editor.putInt("pref_PrefNavTransparency", seekBar.getProgress()).apply();

                    if(isAccessibilityServiceEnabled() && checkOverlayPermission())
                        refreshNavigationService();
                }
            });

            // This is set after the listener, so the saved transparency reaches the background at
            // once.
            seekNavTransparency.setProgress(pref_PrefNavTransparency);

        }catch (Exception ex){showToast(ex.getMessage());}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    { 
        getMenuInflater().inflate(R.menu.menu,menu);
        return true; 
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // oyla opens this app's store listing and market opens the developer page; other items go
        // to the superclass.
        switch (item.getItemId())
        {
            case R.id.oyla:
                openPlayStoreListing();
                return true;
            case R.id.market:
                openDeveloperPage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        String prefName="photo.corner.navigationkey.com";

        SharedPreferences pref = getApplicationContext().getSharedPreferences(prefName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // The saved value, 0 by default, indexes all three icon tables, so it must lie between 0
        // and 28.
        int pref_IconPosition=pref.getInt("pref_IconPosition",0);

        ((ImageButton)findViewById(R.id.resim_back)).setImageResource(backIcons[pref_IconPosition]);
        ((ImageButton)findViewById(R.id.resim_home)).setImageResource(homeIcons[pref_IconPosition]);
        ((ImageButton)findViewById(R.id.resim_recent)).setImageResource(recentIcons[pref_IconPosition]);
        // This check runs on every resume. When the user comes back from the overlay or
        // accessibility settings screen, the service is refreshed once both conditions hold. The
        // overlay page is not reopened from here.
        if(isAccessibilityServiceEnabled() && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)))
            refreshNavigationService();
    }
}
