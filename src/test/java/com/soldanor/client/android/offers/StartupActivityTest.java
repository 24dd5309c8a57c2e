/*
 * Drives the launcher entry point under Robolectric and checks which screen startup hands off to
 * as saved state grows: first terms acceptance, then a user id, then home regions. launch builds
 * the activity from a launcher intent and runs it through setup. routeFromLauncher then advances
 * the main looper so a delayed hand-off can run, and reads the class of the next started intent.
 * Each test starts from setUpHost and closes leftover dialogs afterward.
 */
package com.soldanor.client.android.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;

import com.soldanor.offers.model.Region;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.setUpHost();
    }

    @After
    public void tearDown() throws InterruptedException {
        AppTestSupport.closeDialogs();
    }

    private static ActivityController<StartupActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppTestSupport.app(), StartupActivity.class.getName());
        return Robolectric.buildActivity(StartupActivity.class, launcher).setup();
    }

    private String routeFromLauncher() {
        launch();
        // Advancing the main looper by five seconds lets a start that was posted with a delay,
        // such as one after a splash, actually fire; without it nextStarted would find no intent
        // to read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        return AppTestSupport.nextStarted().getComponent().getClassName();
    }

    @Test
    public void routesByTermsUserAndHomeRegions() {
        AppEngine app = AppTestSupport.app();
        // The four steps run in order and each keeps the state saved by the ones before it, so
        // every assertion depends on all earlier steps having passed.
        assertEquals(AccountTermsActivity.class.getName(), routeFromLauncher());

        UserPrefs prefs = UserPrefs.getInstance();
        prefs.load(app);
        prefs.setIsTermsAccepted(true);
        prefs.commit(app);
        assertEquals(AccountWelcomeActivity.class.getName(), routeFromLauncher());

        app.getCurrentUser().setId("u1");
        app.saveUser();
        assertEquals(AccountUserDetails.class.getName(), routeFromLauncher());

        app.getCurrentUser().setHomeRegions(Arrays.asList(new Region("SEA")));
        app.saveUser();
        assertEquals(OffersTabActivityGroup.class.getName(), routeFromLauncher());
    }

    @Test
    public void backDuringSplashRoutesNowhereAndNoSplashRoutesAtOnce() {
        ActivityController<StartupActivity> startup = launch();
        // Finishing and destroying the activity before idling the looper checks that a pending
        // hand-off is dropped when the user leaves during the splash.
        startup.get().finish();
        startup.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertNull(AppTestSupport.nextStarted());

        // With the splash flag cleared by reflection, the next activity is expected straight after
        // setup, with no looper idling at all.
        ReflectionHelpers.setField(AppSettings.getInstance(), "m_showSplash", false);
        launch();
        assertEquals(AccountTermsActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }
}
