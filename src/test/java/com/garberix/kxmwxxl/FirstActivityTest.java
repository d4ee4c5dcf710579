/*
 * Checks FirstActivity's start-up flow under Robolectric. The activity shows a logo, and the
 * "PrivacyPolicy" flag in the "HS_data" preferences decides what follows: a privacy dialog, or a
 * direct move to SplashActivity. Timing is checked from the `start` field: launch() and click()
 * set it, and idleUntil() measures from it, so each waiting step must come after the call that
 * resets it.
 */
package com.garberix.kxmwxxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /**
     * Edits committed here before launch() decide which path the activity takes, because commit()
     * writes synchronously.
     */
    private static SharedPreferences hsData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("HS_data", Context.MODE_PRIVATE);
    }

    /** When the delay being checked began: the launch, or a click in the dialog. */
    private long start;

    /** Starts the activity that the manifest's launcher entry names, with that intent. */
    private Activity launch() throws Exception {
        start = SystemClock.uptimeMillis();
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launcher entry checks that the manifest's launcher is FirstActivity,
        // rather than building that class directly.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(intent);
    }

    private static Activity open(Intent intent) throws Exception {
        // The class name comes from the intent's component. asSubclass throws if that class is not
        // an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so its delayed
        // tasks are already posted.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until ms after start; drawing frames also move the clock. */
    private void idleUntil(long ms) {
        // The wait is measured from start, not added to earlier waits. If the clock reads
        // start+16, idleUntil(3600) idles 3584 ms. A later idleUntil(3600) after idleUntil(3599)
        // therefore advances only 1 ms.
        ShadowLooper.idleMainLooper(start + ms - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
    }

    private void click(int button) {
        // Resetting start makes the next delays count from the click: 999 and 1000 in the agree
        // test are measured after the click, not after launch.
        start = SystemClock.uptimeMillis();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Only tasks already due are run here, so the click handler runs but its delayed work
        // still waits.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchShowsLogoWithoutTitle() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof FirstActivity);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void firstLaunchShowsPrivacyDialogAfterLogo() throws Exception {
        // Robolectric resets application state between tests, so tests that write no flag start
        // without the key.
        hsData().edit().putBoolean("PrivacyPolicy", false).commit();
        launch();
        // 3599 ms shows the dialog is not early, and 3600 ms shows it is on time.
        idleUntil(3599);
        assertNull(ShadowAlertDialog.getLatestDialog());
        idleUntil(3600);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("【隐私协议】", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("本隐私权政策"));
        // The dialog cannot be dismissed without choosing one of its two buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button exits and the negative one agrees; the click tests depend on this
        // mapping.
        assertEquals("退出游戏", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("同意，进入游戏", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void agreeStoresFlagThenOpensSplash() throws Exception {
        Activity activity = launch();
        idleUntil(3600);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(hsData().getBoolean("PrivacyPolicy", false));
        // Nothing is started 999 ms after the click. At 1000 ms the splash is started and the
        // activity finishes.
        idleUntil(999);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
        idleUntil(1000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitGoesHomeStoresNothingThenEndsProcess() throws Exception {
        launch();
        idleUntil(3600);
        click(AlertDialog.BUTTON_POSITIVE);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Exiting writes no key at all, not even false.
        assertFalse(hsData().contains("PrivacyPolicy"));

        // The replacement manager allows every permission, so restoring the previous manager still
        // works. checkExit records the status and throws, so the test JVM keeps running.
        SecurityManager previous = System.getSecurityManager();
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            idleUntil(299);
            assertEquals(-1, exitStatus[0]);
            try {
                // The refused exit reaches the test as a RuntimeException raised while the looper
                // runs.
                idleUntil(300);
            } catch (RuntimeException expected) {
                // System.exit was refused by the security manager above.
            }
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void laterLaunchSkipsDialogAndOpensSplash() throws Exception {
        hsData().edit().putBoolean("PrivacyPolicy", true).commit();
        Activity activity = launch();
        // 4600 is the 3600 ms dialog delay plus the 1000 ms the agree path waits.
        idleUntil(4599);
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        idleUntil(4600);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        // Building the started intent shows that it resolves to a real SplashActivity.
        assertTrue(open(started) instanceof SplashActivity);
    }

    @Test
    public void recreatedDuringLogoOpensSplashOnce() throws Exception {
        hsData().edit().putBoolean("PrivacyPolicy", true).commit();
        Activity activity = launch();
        idleUntil(1000);
        // The activity is recreated 1000 ms into the logo, and the clock is measured again from
        // that point. The second null result shows the splash is started only once, not once per
        // instance.
        activity.recreate();
        start = SystemClock.uptimeMillis();
        idleUntil(4600);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAndHomeAreSwallowedOtherKeysAreNot() throws Exception {
        Activity activity = launch();
        // A full back press leaves the activity running, so back is consumed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // HOME is passed to onKeyDown directly. A true result means it is handled, while KEYCODE_A
        // returns false.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }
}
