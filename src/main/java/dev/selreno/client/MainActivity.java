package dev.selreno.client;

import android.app.NativeActivity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public class MainActivity extends NativeActivity {

    // Set on the first creation; a second creation in the same process ends the whole process.
    private static boolean created = false;

    static {
        // loads the native library that backs this activity
        System.loadLibrary("selreno");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (created) {
            // second activity instance in this process: end the process instead of running on
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        created = true;
        super.onCreate(savedInstanceState);
        // The dispatcher exists only from API 33; older versions reach onBackPressed below for the
        // same behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // back pushes the task to the background instead of finishing the activity
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    moveTaskToBack(true);
                }
            });
        }
        hideSystemBars();
        watchTheKeyboard();
    }

    /// `setFlags` on the UI thread, so callers on other threads can change the window flags.
    public void setWindowFlagsOnUiThread(int flags, int mask) {
        // The flags are applied later on the UI thread, not by the time this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().setFlags(flags, mask);
            }
        });
    }

    /// IME occupied bottom in px (0 = hidden), the latest value seen by the insets listener.
    private static volatile int imeBottom = 0;

    public static int imeInsetBottom() { return imeBottom; }

    /// versionCode of this package, or 0 when it cannot be read.
    public int gameVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) { return 0; }
    }

    /// True when the installer is the Play Store or another Google package; false otherwise or on error.
    public boolean installedFromStore() {
        try {
            String installer = getPackageManager().getInstallerPackageName(getPackageName());
            // Prefix match, so any installer whose name starts with either string counts, for
            // example "com.google.android.packageinstaller".
            return installer != null && (installer.startsWith("com.android.vending") || installer.startsWith("com.google.android"));
        } catch (Exception e) { return false; }
    }

    private void watchTheKeyboard() {
        // publishes the IME bottom inset on every insets change, then applies the insets as usual
        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            // Runs on the UI thread; the field is volatile so imeInsetBottom can be read from
            // other threads, such as native code, and see the latest value.
            imeBottom = insets.getInsets(WindowInsets.Type.ime()).bottom;
            // Passing the insets on keeps the decor view's default inset handling; only the read
            // above is added.
            return v.onApplyWindowInsets(insets);
        });
    }

    @Override
    public void onBackPressed() {
        // same as the registered back callback: move to the background
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        try {
            // Runs before super.onDestroy, so the native side is notified while the activity is
            // not yet torn down.
            nativeOnDestroy();
        } catch (Throwable e) {
            // without the native hook, end the process rather than continue
            Log.e("SelreNo", "nativeOnDestroy is not there; ending the process instead", e);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onDestroy();
    }

    private static native void nativeOnDestroy();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars can come back while focus is lost, so they are hidden again each time
        // focus returns.
        if (hasFocus) hideSystemBars();
    }

    private void hideSystemBars() {
        // immersive mode: hide the system bars, let a swipe show them transiently
        WindowInsetsController controller = getWindow().getInsetsController();
        // With no controller the bars are left as they are.
        if (controller == null) return;
        controller.hide(WindowInsets.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
