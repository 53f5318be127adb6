/*
 * Runs as an accessibility service that draws its own back, home and recent buttons in an overlay
 * window and turns taps into global back, home and recents actions. onServiceConnected inflates
 * the bar, wires the taps and calls showNavigation, which reads shared preferences, styles and
 * orders the buttons, sets long-press behavior and adds the bar at the stored screen edge. The
 * isShowing flag tracks whether the bar is attached. Hiding goes through showUpdateNotification,
 * and tapping its notification starts this service with an action that onStartCommand turns back
 * into showNavigation.
 */
package photo.corner.navigationkey.com;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicInteger;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.MATCH_PARENT;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_PHONE;

public class NavigationService extends AccessibilityService {
    WindowManager windowManager;
    ImageButton homeButton ;
    ImageButton backButton;
    ImageButton recentButton;
    private LinearLayout backgroundLayout;
    LinearLayout navLayout;
    /**
     * True only while navLayout is attached to the window manager; removing an unattached view or
     * adding an attached one throws, so each add and remove checks or updates it.
     */
    boolean isShowing = false;
    WindowManager.LayoutParams layoutParams;

    SharedPreferences prefs;
    /**
     * Evaluated once per class load, so the id is always 1 and each hide notification replaces the
     * previous one.
     */
    private static final int notificationId = new AtomicInteger(0).incrementAndGet();

    /**
     * Can be called again while the bar is visible, because it detaches the bar first and rebuilds
     * everything from current preferences; the long-press handlers rely on this to move the bar.
     * Needs windowManager, prefs and the views set by onServiceConnected.
     */
    void showNavigation(){
        if(isShowing){
            windowManager.removeViewImmediate(navLayout);
        }
        // Base_Home.backgroundType picks a saved color, an entry of BGSelectActivity.backgroundIds
        // indexed by the "BACKGROUND" value BackgroundAdapter writes, or the primary theme color
        // for anything else; that index must be within backgroundIds.
        if(Base_Home.backgroundType.equalsIgnoreCase("color")){
            backgroundLayout.setBackgroundColor(PrefsHelper.getInt(getApplicationContext(),"BGCOLOR"));
        }else if(Base_Home.backgroundType.equalsIgnoreCase("bgimage")){
            backgroundLayout.setBackgroundResource(BGSelectActivity.backgroundIds[PrefsHelper.getInt(getApplicationContext(),"BACKGROUND")]);
        }else{
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        // Saved positions: 0 = bottom, 1 = end, 2 = start, 3 = top
        final int navBarPos = prefs.getInt("pref_NavPosition" ,0);
        int iconPos = prefs.getInt("pref_IconPosition",0);
        // navBarSize is the bar's thickness in pixels, passed straight to the window layout params
        // below.
        int navBarSize = prefs.getInt("pref_PrefNavSize" ,100);
        int navBarTransparency = prefs.getInt("pref_PrefNavTransparency" ,0);
        boolean longPressMove = prefs.getBoolean("pref_PrefLongPress_Location" ,false);
        boolean longPressHide = prefs.getBoolean("pref_PrefLongPress_Hide" ,false);
        boolean backPos = prefs.getBoolean("pref_BackButtonPos" ,false);
        boolean autoIconColor = prefs.getBoolean("pref_NavIcon" ,false);

        // The automatic style uses three fixed mipmaps; otherwise iconPos indexes HomeActivity's
        // three icon arrays and must be within their length.
        if(autoIconColor){
            backButton.setImageResource(R.mipmap.ic_ucgen);
            homeButton.setImageResource(R.mipmap.ic_yuvarlak);
            recentButton.setImageResource(R.mipmap.ic_kare);
        }else{
            backButton.setImageResource(HomeActivity.backIcons[iconPos]);
            homeButton.setImageResource(HomeActivity.homeIcons[iconPos]);
            recentButton.setImageResource(HomeActivity.recentIcons[iconPos]);
        }

        View backViewTemp, recentViewTemp;
        // The two temp views name the first and last slot: with backPos set back comes first,
        // otherwise recent comes first and back goes last.
        if(backPos){
            backViewTemp = backButton;
            recentViewTemp = recentButton;
        }else{
            backViewTemp = recentButton;
            recentViewTemp = backButton;
        }

        View.OnLongClickListener longClickListener = null;
        // Move mode wins over hide mode when both are set. The first-slot button sends the bar to
        // position 2, home sends 0 to 3 and any other value to 0, and the last-slot button sends
        // it to 1; each stores the value and redraws at once.
        if(longPressMove){
            backViewTemp.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    prefs.edit().putInt("pref_NavPosition" ,2).apply();
                    showNavigation();
                    return true;
                }
            });
            homeButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    SharedPreferences.Editor editor = prefs.edit();
                    int poss = prefs.getInt("pref_NavPosition" ,0);

                    if(poss == 0){
                        editor.putInt("pref_NavPosition" ,3);
                    }else{
                        editor.putInt("pref_NavPosition" ,0);
                    }

                    editor.apply();
                    showNavigation();
                    return true;
                }
            });
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    prefs.edit().putInt("pref_NavPosition" ,1).apply();
                    showNavigation();
                    return true;
                }
            };
        }else if(longPressHide){
            // Hide mode gives all three buttons the same action: detach the bar and post the
            // restore notification.
            backViewTemp.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showUpdateNotification();
                    return true;
                }
            });
            homeButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showUpdateNotification();
                    return true;
                }
            });
            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showUpdateNotification();
                    return true;
                }
            };
        }else{
            // With neither mode, handlers from an earlier call are cleared; longClickListener
            // stays null, so the last slot is cleared on the next line too.
            backViewTemp.setOnLongClickListener(null);
            homeButton.setOnLongClickListener(null);
        }
        recentViewTemp.setOnLongClickListener(longClickListener);

        // Re-adds the three buttons to navLayout in slot order, which applies a changed backPos
        // setting.
        if(backViewTemp.getParent() != null){
            navLayout.removeAllViews();
            navLayout.addView(backViewTemp);
            navLayout.addView(homeButton);
            navLayout.addView(recentViewTemp);
        }

        // Side positions make the bar navBarSize pixels wide and full height with a vertical row;
        // top and bottom make it full width and navBarSize high with a horizontal row. Any other
        // stored value keeps layoutParams from the previous call, which is still null on the first
        // call.
        switch (navBarPos){
            case 2:
                // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older releases use
                // TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input keep going to the window
                // underneath.
                if(Build.VERSION.SDK_INT >= 26){
                    layoutParams = new WindowManager.LayoutParams(navBarSize, MATCH_PARENT, TYPE_APPLICATION_OVERLAY, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                } else {
                    layoutParams = new WindowManager.LayoutParams(navBarSize, MATCH_PARENT, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                }
                layoutParams.gravity = Gravity.START;
                navLayout.setOrientation(LinearLayout.VERTICAL);
                break;
            case 1:
                if(Build.VERSION.SDK_INT >= 26){
                    layoutParams = new WindowManager.LayoutParams(navBarSize, MATCH_PARENT, TYPE_APPLICATION_OVERLAY, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                } else {
                    layoutParams = new WindowManager.LayoutParams(navBarSize, MATCH_PARENT, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                }

                layoutParams.gravity = Gravity.END;
                navLayout.setOrientation(LinearLayout.VERTICAL);
                break;
            case 0:
                if(Build.VERSION.SDK_INT >= 26){
                    layoutParams = new WindowManager.LayoutParams(MATCH_PARENT, navBarSize, TYPE_APPLICATION_OVERLAY, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                } else {
                    layoutParams = new WindowManager.LayoutParams(MATCH_PARENT, navBarSize, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                }
                layoutParams.gravity = Gravity.BOTTOM;
                navLayout.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case 3:
                if(Build.VERSION.SDK_INT >= 26){
                    layoutParams = new WindowManager.LayoutParams(MATCH_PARENT, navBarSize, TYPE_APPLICATION_OVERLAY, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                } else {
                    layoutParams = new WindowManager.LayoutParams(MATCH_PARENT, navBarSize, TYPE_PHONE, FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                }
                layoutParams.gravity = Gravity.TOP;
                navLayout.setOrientation(LinearLayout.HORIZONTAL);
                break;
            default:break;
        }
        // Example: a transparency of 55 gives alpha 200, and 0 leaves the bar opaque. This needs
        // navLayout itself to have a background drawable.
        navLayout.getBackground().setAlpha(255 - navBarTransparency);
        windowManager.addView(navLayout ,layoutParams);
        isShowing = true;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @Override
    public void onDestroy() {
        if(isShowing){
            windowManager.removeViewImmediate(navLayout);
            isShowing = false;
        }
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    // Takes the bar down when the system interrupts the service and records it as hidden.
    if(isShowing){
        windowManager.removeViewImmediate(navLayout);
        isShowing = false;
    }
    }

    @Override
    protected void onServiceConnected() {
        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        navLayout = (LinearLayout) inflater.inflate(R.layout.servis_layout, null);
        prefs = getApplicationContext().getSharedPreferences("photo.corner.navigationkey.com",
                Context.MODE_PRIVATE);
        backButton = navLayout.findViewById(R.id.back);
        backgroundLayout = navLayout.findViewById(R.id.mainback);
        homeButton = navLayout.findViewById(R.id.home);
        recentButton = navLayout.findViewById(R.id.recent);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // performGlobalAction exists from API 16, so on older releases these taps do
                // nothing.
                if(Build.VERSION.SDK_INT >= 16){
                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= 16){
                    performGlobalAction(GLOBAL_ACTION_HOME);
                }
            }
        });
        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(Build.VERSION.SDK_INT >= 16){
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                }

            }
        });
        // The bar is first shown here, once the views and prefs it reads have been set.
        showNavigation();
        super.onServiceConnected();
    }

    // Hides the bar and posts a notification that brings it back when tapped
    @SuppressLint("WrongConstant")
    void showUpdateNotification(){

        if(isShowing){
            windowManager.removeViewImmediate(navLayout);
        }
        isShowing = false;
        // The restore intent targets this service with a fixed action string that onStartCommand
        // checks before redisplaying the bar.
        Intent resultIntent = new Intent(this, NavigationService.class);
        resultIntent.setAction("guncelle");
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.str14))
                .setContentIntent(PendingIntent.getService(this,0,resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        // AUTO_CANCEL removes the notification once tapped, and NO_CLEAR keeps clear-all from
        // dismissing it, so the bar can still be brought back.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId , notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent here throws; the exception is caught and logged, and the super result
            // is returned either way.
            String action = intent.getAction();
            if (action != null && action.equals("guncelle")) {
                showNavigation();
            }
        }catch (Exception e){
            Log.d(e.getLocalizedMessage() , e.getLocalizedMessage());
        }
        return super.onStartCommand(intent,flags,startId);
    }
}
