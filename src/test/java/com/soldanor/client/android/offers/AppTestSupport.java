package com.soldanor.client.android.offers;

import android.app.Activity;
import android.content.Intent;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.soldanor.stubs.server.OffersServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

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
}
