/*
 * Drives a Robolectric test host step by step. start resets the server and the Rx hooks, starts
 * the server once per JVM and publishes its url in the linktodo.api.server property. It also sets
 * the device id and registers a new store as the service for the billing bind intent. until then
 * runs the main looper while real threads answer. holdIo and runHeldIo let a test pause io work
 * and release it, while next, dropOn and the dialog helpers act on the screens and read them.
 */
package com.dalnolin.linktodo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.UnpaidStore;
import com.dalnolin.linktodo.server.ServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part that a device does and Robolectric does not: the app's server (the stand-in on
 * loopback), a device id, the Play Store's billing service, Retrofit's Android platform
 * ("java.vm.name" is "Dalvik" on a device), and starting the activities the app asks for.
 */
public class Host {
    public static final ServerStandIn SERVER = new ServerStandIn();
    /**
     * Replaced on every start, so each test gets a new store.
     */
    public static UnpaidStore store;
    /**
     * Set once; later starts reuse the running server and only reset it.
     */
    private static String sUrl;
    /**
     * Copy-on-write, so work added while runHeldIo is iterating does not break the loop; the pass
     * runs over a snapshot and skips anything added during it.
     */
    private static final List<Runnable> HELD_IO = new CopyOnWriteArrayList<>();

    /** Starts the host for a fresh server and this device id; returns the application. */
    public static synchronized Application start(String deviceId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SERVER.reset();
        RxJavaPlugins.reset();
        // Must be set before Retrofit picks its platform, because the platform is chosen from this
        // property.
        System.setProperty("java.vm.name", "Dalvik");
        if (sUrl == null) {
            // Lowers the server's logger to warnings only.
            java.util.logging.Logger.getLogger("okhttp3.mockwebserver").setLevel(java.util.logging.Level.WARNING);
            sUrl = SERVER.start();
            System.setProperty("linktodo.api.server", sUrl);
        }
        // KeyboardUtil.getDeviceId reads this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        store = new UnpaidStore(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // From here on, binding the billing intent connects to this store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return app;
    }

    /**
     * Runs the main looper, its clock going on as the real one does, until the condition holds,
     * while the server answers on its threads.
     */
    public static void until(BooleanSupplier condition) {
        // Ten seconds of wall time in all. Each round moves the looper clock on by 20 ms, then
        // sleeps 20 ms so the server threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after each idle step, so a condition that is already true still costs one 20
            // ms step.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait quietly, without failing the test.
                return;
            }
        }
        // The latest toast text goes into the failure message to help explain the wait.
        fail("timed out; toast: " + toastText());
    }

    /** From now on the app's io work waits for runHeldIo(), as behind a busy io thread. */
    public static void holdIo() {
        HELD_IO.clear();
        // Every io scheduler the app asks for becomes an executor that only records its tasks.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(HELD_IO::add));
    }

    /** Runs the held io work on a thread of its own while the main thread waits; io is then free. */
    public static void runHeldIo() throws InterruptedException {
        // Runs the tasks off the main thread, as on a device; join makes the test wait until all
        // of them have finished.
        Thread io = new Thread(() -> HELD_IO.forEach(Runnable::run));
        io.start();
        io.join();
        // The reset also clears the io handler, so later io runs at once, and it removes any other
        // Rx hook set since start.
        RxJavaPlugins.reset();
    }

    /** Starts the activity that `from` asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Fails the test when nothing was started or a different class was started.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        // setup() takes the activity through create, start, resume and visible, so its onCreate
        // work has begun when this returns.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Long-presses a list row, lets the drop targets grow in, and lifts the finger on the target. */
    public static void dropOn(Activity activity, View row, View target) {
        row.findViewById(R.id.layout_frame).performLongClick();
        // 300 ms covers the 200 ms grow-in animation of the drop targets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Rect rect = new Rect();
        target.getHitRect(rect);
        long now = SystemClock.uptimeMillis();
        // The lift lands at the centre of the target's hit rect and goes straight to
        // dispatchTouchEvent with no down event, because that method is where the activity decides
        // the drop.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
    }

    public static String toastText() {
        // Null when no toast has been shown.
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    /** The message of the MessageBox the activity shows, or null. */
    public static String messageBox(Activity activity) {
        DialogFragment box = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MESSAGE_BOX");
        if (box == null || box.getDialog() == null || !box.getDialog().isShowing()) return null;
        return ((TextView) box.getDialog().findViewById(R.id.tv_msg)).getText().toString();
    }

    public static void clickMessageBox(Activity activity, int button) {
        // Waits for the box for up to until's ten seconds; button is the id of a view inside the
        // dialog.
        until(() -> messageBox(activity) != null);
        DialogFragment box = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MESSAGE_BOX");
        box.getDialog().findViewById(button).performClick();
        // Idling after the click runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View view(Activity activity, String idName) {
        // Resolves the id from its name while the test runs, so tests can reach views without the
        // R constants.
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }
}
