package com.soldanor.client.android.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.google.protobuf.Message;
import com.soldanor.client.android.objectstore.DatabaseBackedCache;
import com.soldanor.client.android.objectstore.SerializableValueTransformer;
import com.soldanor.client.android.objectstore.StorageBackedCache;
import com.soldanor.offers.model.User;
import com.soldanor.offers.model.UserCredentials;
import com.soldanor.stubs.server.OffersServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    /** Waits until the app starts an activity; returns its intent. */
    public static Intent waitForStart() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Creates the account with the engine's sign-up call; returns the user-details intent it starts. */
    public static Intent signUp() throws InterruptedException {
        User user = app().getCurrentUser();
        user.setFirstName("Ann");
        user.setLastName("Lee");
        user.setEmail("ann@example.com");
        user.setPassword("secret");
        app().requestCreateUser(Robolectric.buildActivity(Activity.class).setup().get(), user, null);
        return waitForStart();
    }

    /** Sends a request to the replacement server as another client would, to set up its data. */
    public static void post(String path, Message body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8470" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toByteArray());
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** The credentials the app keeps in its app objects database. */
    public static UserCredentials storedCredentials() {
        DatabaseBackedCache<String, Serializable> db = new DatabaseBackedCache<String, Serializable>(
                StorageBackedCache.CacheStorage.InternalPersistent, SerializableValueTransformer.instance(),
                "appobjects", 0, false);
        db.init(app(), false);
        try {
            return (UserCredentials) db.get("userCredKey");
        } finally {
            db.shutdown();
        }
    }

    /** The screen the tab group shows. */
    public static Activity current(OffersTabActivityGroup group) {
        return group.getLocalActivityManager().getCurrentActivity();
    }

    /** Calls a method of the JavaScript interface object a screen registered on a web view, as its page does. */
    public static Object call(Activity activity, int webViewId, String name, String method, Object... args)
            throws Exception {
        Object bridge = Shadows.shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name + "." + method);
    }

    private static AlertDialog s_lastDialog;

    private static AlertDialog lastMessageDialog() {
        List<Dialog> shown = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Waits until the next message dialog (not a progress dialog) is showing and returns it. */
    public static AlertDialog waitForDialog() throws InterruptedException {
        waitUntil(() -> lastMessageDialog() != null && lastMessageDialog() != s_lastDialog
                && lastMessageDialog().isShowing());
        s_lastDialog = lastMessageDialog();
        return s_lastDialog;
    }

    public static String dialogMessage(AlertDialog dialog) {
        return String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    /**
     * Closes the last message dialog and waits until it is gone. A dialog the app opened from the
     * HTTP thread closes on that thread, and must be gone before the test ends.
     */
    public static void closeLastDialog() throws InterruptedException {
        s_lastDialog.dismiss();
        waitUntil(() -> !s_lastDialog.isShowing());
    }
}
