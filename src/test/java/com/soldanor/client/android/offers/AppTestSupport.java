package com.soldanor.client.android.offers;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.soldanor.stubs.server.OffersServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Host set-up for running the app in Robolectric against the replacement server, shared by the
 * app's tests and the start command.
 */
public final class AppTestSupport {

    private static OffersServer s_server;

    private AppTestSupport() {
    }

    /**
     * Turns off the SDK-sandbox platform flag, with which LocalActivityManager cannot start the
     * tab group's children under Robolectric, and makes sure the replacement server runs.
     */
    public static OffersServer setUpHost() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        if (s_server == null) {
            s_server = OffersServer.ensureRunning();
        }
        if (s_server != null) {
            s_server.reset();
        }
        return s_server;
    }

    public static AppEngine app() {
        return (AppEngine) RuntimeEnvironment.getApplication();
    }

    /** The intent of the activity the app started last, or null. */
    public static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that an intent names, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Idles the main looper until the condition holds, while replies arrive on the HTTP thread
     * (up to a minute: the first request of a run loads the HTTP client's classes).
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * Closes the dialogs a test left open, in every test's @After. The app builds some dialogs on
     * the HTTP thread, where an open one would later fail a layout pass after the test's display is
     * gone and end that thread for the rest of the run.
     */
    public static void closeDialogs() throws InterruptedException {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
