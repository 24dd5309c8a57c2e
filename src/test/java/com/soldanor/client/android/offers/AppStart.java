package com.soldanor.client.android.offers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The app's start in its host: runs it in Robolectric from its launcher intent against the
 * replacement server and prints each screen it reaches. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.setUpHost();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppTestSupport.app(), StartupActivity.class.getName());
        Activity activity = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
        for (int screens = 0; activity != null && screens < 10; screens++) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = AppTestSupport.nextStarted();
            activity = next == null ? null : AppTestSupport.start(next);
        }
    }
}
