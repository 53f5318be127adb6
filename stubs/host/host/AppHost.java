// Stand-in for the phone that hosts the app, played by Robolectric: it resolves the launcher
// activity from the manifest, starts it as the launcher does, answers for the system (the
// connectivity broadcast a newly registered receiver gets), and prints what the screen shows. The
// app-link service stand-in is started and set as the HTTP proxy. It is not part of the tests.
// Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;
import java.util.Arrays;

import appserver.AppLinkServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        AppLinkServer server = new AppLinkServer(0, Paths.get("stubs/server/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // A phone hands this sticky broadcast to each receiver as it registers; here it goes
            // out once, after setup, so a receiver registered later never gets it.
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !showsList(activity.getWindow().getDecorView()); ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("== " + launcher.getSimpleName() + " ==");
            print(activity.getWindow().getDecorView(), "");
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            // A phone would show the system permission dialog and return the choice through
            // onRequestPermissionsResult; here the request is only printed and never answered.
            if (request != null && request.intent.hasExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) {
                System.out.println("[permission dialog] " + Arrays.toString(request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            }
        } finally {
            server.stop();
        }
    }

    private static boolean showsList(View view) {
        if (view instanceof RecyclerView) {
            return ((RecyclerView) view).getChildCount() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsList(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof RecyclerView) {
            System.out.println(indent + "list of " + ((RecyclerView) view).getAdapter().getItemCount() + ":");
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
