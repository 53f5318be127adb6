/*
 * Robolectric tests that drive the home menu, the picker and settings screens, and the navigation
 * bar accessibility service. They check what each action leaves in the app's preference file, the
 * activities and services it starts, and the views it adds to the window manager. Helpers mark the
 * service as enabled, set the overlay permission, pick a swatch in the colour dialog, and read
 * back the resource a drawable was created from. The service tests call onServiceConnected
 * themselves and then inspect the overlay views.
 */
package photo.corner.navigationkey.com;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import colorpicker.ColorPickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home menu, the icon, background and settings screens, and the navigation bar service. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("photo.corner.navigationkey.com", 0);
        // backgroundType is static, so it is cleared before each test; otherwise a value left by
        // one test would reach the screens and the service in the next.
        Base_Home.backgroundType = "";
    }

    private void enableService(boolean overlays) {
        // The enabled-services entry names the package and the NavigationService class; the
        // screens are expected to find the service enabled only through these two settings.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "photo.corner.navigationkey.com/photo.corner.navigationkey.com.NavigationService");
        // The overlays flag decides whether the screens see the draw-over-apps permission as
        // granted.
        ShadowSettings.setCanDrawOverlays(overlays);
    }

    /** The "guncelle" start that tells the running service to re-read its settings, or null. */
    private Intent nextServiceRefresh() {
        // Takes and consumes the next started service; any start found must carry the "guncelle"
        // action, so a different kind of start fails here.
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started == null || "guncelle".equals(started.getAction()));
        return started;
    }

    private static int resourceOf(ImageView view) {
        // Gives the resource id recorded when the drawable was created, so tests can compare it
        // with the icon arrays.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the colour dialog, clicks the picker child at index swatch and confirms; draining the
     * main looper lets work posted by the positive button run before the asserts.
     */
    private AlertDialog pickColour(Base_Home home, int swatch) {
        home.findViewById(R.id.color).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView picker = (ColorPickerView) shadowOf(dialog).getView();
        picker.getChildAt(swatch).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void homeMenuOpensEachScreen() {
        Base_Home home = Robolectric.buildActivity(Base_Home.class).setup().get();
        // setup runs create, start and resume, and clearing drops what those started, so only the
        // clicks below are checked.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.service).performClick();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
        int[] buttons = {R.id.icon, R.id.bg, R.id.Seting};
        Class<?>[] screens = {IconSelectActivity.class, BGSelectActivity.class, HomeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), next.intent.getComponent().getClassName());
            // The three menu buttons all start their screens for a result with request code 1050,
            // while the service button above uses a plain start.
            assertEquals(1050, next.requestCode);
        }
    }

    @Test
    public void colourDialogSavesThePickedColourAndRefreshesOnlyAnEnabledServiceWithOverlays() {
        Base_Home home = Robolectric.buildActivity(Base_Home.class).setup().get();
        pickColour(home, 4);
        // The expected colour is read from the swatch's own background, so it follows the picker's
        // palette instead of a fixed value.
        int picked = ((ColorDrawable) ((ColorPickerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView())
                .getChildAt(4).getBackground()).getColor();
        assertEquals(picked, PrefsHelper.getInt(app, "BGCOLOR"));
        assertEquals("color", Base_Home.backgroundType);
        // With the service not enabled, picking a colour starts no service.
        assertNull(nextServiceRefresh());

        enableService(false);
        // Enabled but without overlay permission, a pick opens the overlay permission settings
        // page and still starts no service.
        shadowOf(home).clearNextStartedActivities();
        pickColour(home, 1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(nextServiceRefresh());

        enableService(true);
        // Only with the service enabled and overlays allowed does a pick start NavigationService.
        pickColour(home, 2);
        assertEquals(NavigationService.class.getName(), nextServiceRefresh().getComponent().getClassName());
    }

    @Test
    public void resumeRefreshesAnEnabledServiceWithoutReopeningTheOverlayPage() {
        // In the first pass the service is enabled but overlays are not allowed, and a resume
        // starts neither the permission page nor a refresh; in the second pass, with overlays
        // allowed, every resume refreshes the service.
        enableService(false);
        ActivityController<?>[] screens = {Robolectric.buildActivity(Base_Home.class).setup(),
                Robolectric.buildActivity(HomeActivity.class).setup()};
        for (ActivityController<?> screen : screens) {
            ShadowActivity shadow = shadowOf((Activity) screen.get());
            shadow.clearNextStartedActivities();
            screen.pause().resume();
            assertNull(shadow.getNextStartedActivity());
            assertNull(nextServiceRefresh());
        }
        enableService(true);
        for (ActivityController<?> screen : screens) {
            screen.pause().resume();
            assertEquals(NavigationService.class.getName(), nextServiceRefresh().getComponent().getClassName());
        }
    }

    @Test
    public void iconPickerMarksTheSavedSetAndSavesATap() {
        // The saved index must be stored before the activity is built, because the adapter reads
        // it only in its constructor.
        prefs.edit().putInt("pref_IconPosition", 5).apply();
        IconSelectActivity picker = Robolectric.buildActivity(IconSelectActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.list_icon);
        ListAdapter adapter = list.getAdapter();
        assertEquals(29, adapter.getCount());
        // Rows are built through getView with no view to reuse, as a ListView would on first
        // layout.
        View saved = adapter.getView(5, null, list);
        assertEquals(View.VISIBLE, saved.findViewById(R.id.selection).getVisibility());
        assertEquals(HomeActivity.homeIcons[5], resourceOf(saved.findViewById(R.id.home)));
        // Row 6 is not marked; INVISIBLE rather than GONE keeps the row's layout the same size.
        assertEquals(View.INVISIBLE, adapter.getView(6, null, list).findViewById(R.id.selection).getVisibility());

        // Clicking row 7 saves 7, and the adapter's onBackPressed call finishes the picker.
        adapter.getView(7, null, list).performClick();
        assertEquals(7, prefs.getInt("pref_IconPosition", 0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void backgroundPickerSavesATapAndLeavingChoosesImages() {
        // The background picker reuses the list_icon id and offers 20 images; tapping row 3 saves
        // 3 as BACKGROUND and switches backgroundType to "bgimage".
        BGSelectActivity picker = Robolectric.buildActivity(BGSelectActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.list_icon);
        assertEquals(20, list.getAdapter().getCount());
        list.getAdapter().getView(3, null, list).performClick();
        assertEquals(3, PrefsHelper.getInt(app, "BACKGROUND"));
        assertEquals("bgimage", Base_Home.backgroundType);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void settingsSaveEachControlAndUpdateThePreview() {
        // Colour, background type and icon set are stored before the screen is built, so on
        // creation the preview shows colour 0xFF112233 and the back icon of set 2.
        PrefsHelper.putInt(app, 0xFF112233, "BGCOLOR");
        Base_Home.backgroundType = "color";
        prefs.edit().putInt("pref_IconPosition", 2).apply();
        HomeActivity settings = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout preview = settings.findViewById(R.id.linlayout1);
        assertEquals(0xFF112233, ((ColorDrawable) preview.getBackground()).getColor());
        assertEquals(HomeActivity.backIcons[2], resourceOf(settings.findViewById(R.id.resim_back)));

        ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(3);
        // Spinner selection callbacks are posted, so the looper is drained before the saved
        // position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("pref_NavPosition", 0));

        ((CheckBox) settings.findViewById(R.id.checkbox1)).setChecked(true);
        assertTrue(prefs.getBoolean("pref_NavIcon", false));
        // checkbox1 stores pref_NavIcon and switches the preview's back icon to R.mipmap.ic_ucgen
        // at once.
        assertEquals(R.mipmap.ic_ucgen, resourceOf(settings.findViewById(R.id.resim_back)));

        ((CheckBox) settings.findViewById(R.id.checkbox2)).setChecked(true);
        assertTrue(prefs.getBoolean("pref_BackButtonPos", false));
        // checkbox2 stores pref_BackButtonPos and moves the back icon to the preview's first
        // child.
        assertEquals(R.id.resim_back, preview.getChildAt(0).getId());

        SeekBar size = settings.findViewById(R.id.seekbar1);
        size.setProgress(3);
        // Setting progress 3 reads back 10, so the size bar keeps a floor of 10, and the preview
        // height follows without waiting for a save.
        assertEquals(10, size.getProgress());
        assertEquals(10, preview.getLayoutParams().height);
        // The size is saved only in onStopTrackingTouch, so the test calls the listener itself.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(10, prefs.getInt("pref_PrefNavSize", 0));
        int shorter = Math.min(app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels);
        // The maximum is a quarter of the shorter display side; a 480 by 800 display would give
        // 120.
        assertEquals(shorter / 4, size.getMax());

        SeekBar transparency = settings.findViewById(R.id.seekbar2);
        transparency.setProgress(55);
        // For a transparency of 55 the preview alpha is 200, which equals 255 - 55 for this value.
        assertEquals(200, preview.getBackground().getAlpha());
        shadowOf(transparency).getOnSeekBarChangeListener().onStopTrackingTouch(transparency);
        // Transparency too is saved only when tracking stops.
        assertEquals(55, prefs.getInt("pref_PrefNavTransparency", 0));
    }

    @Test
    public void longPressBoxesExcludeEachOtherAndChangesRefreshAnEnabledService() {
        HomeActivity settings = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CheckBox move = settings.findViewById(R.id.checkbox3);
        CheckBox hide = settings.findViewById(R.id.checkbox4);
        move.setChecked(true);
        // Checking a box with the service not enabled starts nothing.
        assertNull(nextServiceRefresh());
        enableService(true);
        hide.setChecked(true);
        // Checking hide unchecks move and stores false for location and true for hide; with the
        // service now enabled, the change also starts a refresh.
        assertFalse(move.isChecked());
        assertFalse(prefs.getBoolean("pref_PrefLongPress_Location", true));
        assertTrue(prefs.getBoolean("pref_PrefLongPress_Hide", false));
        assertEquals(NavigationService.class.getName(), nextServiceRefresh().getComponent().getClassName());
    }

    @Test
    public void settingsMenuAndIconCardOpenTheirPages() {
        HomeActivity settings = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(settings).clearNextStartedActivities();
        // The icon card opens IconSelectActivity with a plain start rather than for a result.
        settings.findViewById(R.id.btn_nav_icon).performClick();
        assertEquals(IconSelectActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The oyla item opens the store page for this package, and the market item opens the
        // developer listing.
        shadowOf(settings).clickMenuItem(R.id.oyla);
        assertEquals(Uri.parse("market://details?id=photo.corner.navigationkey.com"), shadowOf(settings).getNextStartedActivity().getData());
        shadowOf(settings).clickMenuItem(R.id.market);
        assertEquals(Uri.parse("market://developer?id=Photo Corner"), shadowOf(settings).getNextStartedActivity().getData());
    }

    private NavigationService connect() {
        NavigationService service = Robolectric.setupService(NavigationService.class);
        // setupService only creates the service; calling onServiceConnected adds the bar as a
        // system bind would.
        service.onServiceConnected();
        return service;
    }

    private List<View> overlays() {
        // Lists the views currently added through the window manager's shadow; a shown bar is one
        // entry.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    @Test
    public void serviceShowsTheSavedBarAndItsButtonsPerformGlobalActions() {
        // Background image 4, position 1, size 120, transparency 55 and icon set 3 are stored
        // before connecting, so the bar is built from them.
        PrefsHelper.putInt(app, 4, "BACKGROUND");
        Base_Home.backgroundType = "bgimage";
        prefs.edit().putInt("pref_NavPosition", 1).putInt("pref_PrefNavSize", 120).putInt("pref_PrefNavTransparency", 55)
                .putInt("pref_IconPosition", 3).apply();
        NavigationService service = connect();
        assertEquals(1, overlays().size());
        LinearLayout bar = (LinearLayout) overlays().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar.getLayoutParams();
        // Position 1 gives Gravity.END and a vertical bar whose width is the saved size of 120.
        assertEquals(Gravity.END, params.gravity);
        assertEquals(120, params.width);
        assertEquals(LinearLayout.VERTICAL, bar.getOrientation());
        // The same transparency of 55 gives the bar an alpha of 200, as in the settings preview.
        assertEquals(200, bar.getBackground().getAlpha());
        assertEquals(BGSelectActivity.backgroundIds[4], shadowOf(bar.getBackground()).getCreatedFromResId());
        assertEquals(HomeActivity.backIcons[3], resourceOf(bar.findViewById(R.id.back)));

        bar.findViewById(R.id.back).performClick();
        bar.findViewById(R.id.home).performClick();
        bar.findViewById(R.id.recent).performClick();
        // Each button performs its matching global action, recorded in click order.
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());

        // onInterrupt removes the bar from the window manager.
        service.onInterrupt();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void serviceReadsEachPositionAndTheAlternativeIcons() {
        // Index i holds the expected gravity for pref_NavPosition i: 0 bottom, 1 end, 2 start, 3
        // top.
        int[] gravities = {Gravity.BOTTOM, Gravity.END, Gravity.START, Gravity.TOP};
        prefs.edit().putBoolean("pref_NavIcon", true).apply();
        NavigationService service = connect();
        for (int position = 0; position < gravities.length; position++) {
            prefs.edit().putInt("pref_NavPosition", position).apply();
            // A "guncelle" start makes the service read its preferences again and replace the bar;
            // the count of 1 shows the old bar is removed rather than stacked.
            service.onStartCommand(new Intent("guncelle"), 0, position);
            assertEquals(1, overlays().size());
            assertEquals(gravities[position], ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).gravity);
        }
        // With pref_NavIcon set, the home button uses R.mipmap.ic_yuvarlak.
        assertEquals(R.mipmap.ic_yuvarlak, resourceOf(overlays().get(0).findViewById(R.id.home)));
        // onDestroy also removes the bar.
        service.onDestroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void longPressMovesTheBar() {
        prefs.edit().putBoolean("pref_PrefLongPress_Location", true).apply();
        connect();
        ViewGroup bar = (ViewGroup) overlays().get(0);
        // With location enabled, a long press on home moves a bar at the default position 0 to
        // position 3, the top, and saves it; later presses on the first and third children move it
        // to the start and then the end.
        bar.findViewById(R.id.home).performLongClick();
        assertEquals(3, prefs.getInt("pref_NavPosition", 0));
        assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).gravity);
        bar.getChildAt(0).performLongClick();
        assertEquals(Gravity.START, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).gravity);
        bar.getChildAt(2).performLongClick();
        assertEquals(Gravity.END, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).gravity);
    }

    @Test
    public void longPressHidesTheBarBehindANotificationThatShowsItAgain() {
        prefs.edit().putBoolean("pref_PrefLongPress_Hide", true).apply();
        NavigationService service = connect();
        // With hide enabled, a long press removes the bar and posts a notification whose content
        // intent starts NavigationService with "guncelle"; delivering that intent by hand shows
        // the bar again.
        overlays().get(0).findViewById(R.id.home).performLongClick();
        assertTrue(overlays().isEmpty());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("guncelle", tap.getAction());
        assertEquals(NavigationService.class.getName(), tap.getComponent().getClassName());
        service.onStartCommand(tap, 0, 1);
        assertEquals(1, overlays().size());
    }
}
