package photo.corner.navigationkey.com.SplashExit.Receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import photo.corner.navigationkey.com.SplashExit.activities.FirstSplashActivity;
import photo.corner.navigationkey.com.SplashExit.activities.SecondSplashActivity;

/**
 * Registered by a splash screen while it is resumed; on each connectivity change it has that screen
 * reload its linked apps (online) or show the saved ones (offline).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * This holds the registering activity for as long as the receiver stays registered.
     */
    private final Activity activity;

    public NetworkChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other activity type makes the broadcast a no-op. The intent is not read: each
        // refresh decides online or offline by itself.
        if (activity instanceof FirstSplashActivity) {
            ((FirstSplashActivity) activity).refreshAppList();
        } else if (activity instanceof SecondSplashActivity) {
            ((SecondSplashActivity) activity).refreshAds();
        }
    }
}
