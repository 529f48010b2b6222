/*
 * Walks the app's launch chain the way Android would, under Robolectric. It starts from the
 * package's launch intent, builds each activity in turn, runs its lifecycle and follows the intent
 * that activity started, until a GameInstaller is reached. The splash step needs the main looper
 * advanced by five seconds before it starts anything. Once at the installer, the test waits for
 * its state to reach the licence state. It then checks that the licence layout, its message and
 * its OK button are on screen, printing every text in the window to help diagnosis.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftSCHP.ML.R;
import com.solsatra.android.GAND.GloftSCHP.glive.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/** The app's start: the launcher activity, as Android starts it, up to the licence screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherLeadsThroughTheGameToTheLicenceScreen() throws Exception {
        // The static flag and the file on the sdcard path are both cleared, so every run walks the
        // chain from the same starting state.
        GameInstaller.gameLaunched = false;
        new File("/sdcard/vendor/games/SCHP/checkInst.dat").delete();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // The loop ends either when an activity starts nothing (intent null, after which the cast
        // below throws) or as soon as a GameInstaller has been built.
        while (intent != null && !(activity instanceof GameInstaller)) {
            // The class is taken from the intent's component, so the chain follows whatever each
            // activity really started rather than a fixed list.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            if (!controller.get().isFinishing()) {
                // as Android does, an activity that finishes in onCreate is not started
                controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
            }
            // Class objects are unique per loader, so identity comparison is enough to recognise
            // the splash.
            if (type == SplashActivity.class) {
                // the splash holds no thread: the game starts once its 5 s have passed
                assertNull(shadowOf(controller.get()).peekNextStartedActivity());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            activity = controller.get();
            System.out.println("started " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        GameInstaller installer = (GameInstaller) activity;
        // Polls with sleeps, up to 500 times 10 ms (about five seconds), and stops early once the
        // licence state is reached; if it never is, the assertion below reports it.
        for (int i = 0; i < 500 && installer.state != installer.stateLicense; i++) {
            Thread.sleep(10);
        }
        // Runs whatever has been posted to the main looper, so a layout switch queued for the new
        // state is applied before views are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen " + installer.layoutName(installer.currentLayoutId));
        print(installer.getWindow().getDecorView());
        assertEquals(installer.stateLicense, installer.state);
        assertEquals(R.layout.gi_layout_license_info, installer.currentLayoutId);
        TextView text = installer.findViewById(R.id.txMessageLicense);
        // The expected text is the resource string with its {GAME_NAME} placeholder replaced by
        // the app name.
        String expected = installer.getString(R.string.SERVER_VALIDATE_REQUIRED).replace("{GAME_NAME}", installer.getString(R.string.app_name));
        assertEquals(expected, text.getText().toString());
        assertTrue(installer.findViewById(R.id.bt_ly_license_info_ok).isShown());
    }

    /**
     * Depth-first walk of the view tree; buttons are TextViews too, so their labels are printed,
     * and a view that is both kinds is printed and then descended.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
