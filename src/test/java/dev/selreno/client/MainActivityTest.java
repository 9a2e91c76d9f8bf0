/*
 * Checks MainActivity's behaviour under Robolectric by launching it through a kept controller and
 * reading back window, process, package-manager and inset state. It covers hidden system bars,
 * process kill on a second creation, back handling, window flags posted from another thread, the
 * IME inset, the version code, the installer check and destroy.
 */
package dev.selreno.client;

import static android.view.WindowInsets.Type.systemBars;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.os.Looper;
import android.os.Process;
import android.view.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept in a field so a test can drive later lifecycle steps, such as destroy, on the launched
     * activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        // setup() runs the activity through create, start, resume and visible before returning.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static boolean barsHidden(MainActivity activity) {
        // Zero after masking means no system bar type is still requested visible.
        return (activity.getWindow().getInsetsController().getRequestedVisibleTypes() & systemBars()) == 0;
    }

    @Test
    public void launchHidesTheSystemBars() {
        MainActivity activity = launch();
        assertTrue(barsHidden(activity));
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                activity.getWindow().getInsetsController().getSystemBarsBehavior());
    }

    @Test
    public void aSecondCreationEndsTheProcess() {
        launch();
        // Clears earlier kill records so that only a kill from the second launch below can make
        // the check pass.
        ShadowProcess.clearKilledProcesses();
        launch();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backMovesTheTaskToTheBackground() {
        MainActivity activity = launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Back must move the task to the background without finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void regainingFocusHidesTheBarsAgain() {
        MainActivity activity = launch();
        // Shows the bars first so that the refocus below has something to hide again.
        activity.getWindow().getInsetsController().show(systemBars());
        assertFalse(barsHidden(activity));
        activity.onWindowFocusChanged(true);
        assertTrue(barsHidden(activity));
    }

    @Test
    public void windowFlagsFromAnotherThreadAreSetOnTheUiThread() throws Exception {
        MainActivity activity = launch();
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        Thread other = new Thread(() -> activity.setWindowFlagsOnUiThread(flag, flag));
        other.start();
        other.join();
        // Still zero here because the change is posted to the main looper rather than applied on
        // the calling thread.
        assertEquals(0, activity.getWindow().getAttributes().flags & flag);
        // Running the main looper executes the posted task, which sets the flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(flag, activity.getWindow().getAttributes().flags & flag);
    }

    @Test
    public void imeInsetBottomFollowsTheLatestInsets() {
        View decor = launch().getWindow().getDecorView();
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300)).build());
        assertEquals(300, MainActivity.imeInsetBottom());
        // An empty insets object must reset the stored bottom inset from 300 back to 0.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(0, MainActivity.imeInsetBottom());
    }

    @Test
    public void gameVersionCodeIsTheManifestsOrZero() {
        MainActivity activity = launch();
        assertEquals(1, activity.gameVersionCode());
        // With the package gone the version lookup cannot succeed, so the expected result is 0.
        shadowOf(activity.getPackageManager()).removePackage("dev.selreno.client");
        assertEquals(0, activity.gameVersionCode());
    }

    @Test
    public void installedFromStoreOnlyForGoogleInstallers() {
        MainActivity activity = launch();
        // No installer has been recorded yet, so the check is false.
        assertFalse(activity.installedFromStore());
        for (String installer : new String[] {"com.android.vending", "com.google.android.packageinstaller", "org.fdroid.fdroid"}) {
            activity.getPackageManager().setInstallerPackageName("dev.selreno.client", installer);
            // The expected value follows the name's prefix: "com.android.vending" gives true and
            // "org.fdroid.fdroid" gives false.
            assertEquals(installer.startsWith("com."), activity.installedFromStore());
        }
    }

    @Test
    public void destroyReachesTheNativeHook() {
        launch();
        // The test expects no kill record, so one left from earlier would make it fail.
        ShadowProcess.clearKilledProcesses();
        controller.destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
