/*
 * Checks what the launcher opens. launch starts the activity that the manifest's launch intent
 * names. It asserts that the application is chromecastClass, that splashScreen comes first with
 * its second pulse starting at least 400 ms after the first, and that splash finishes once it
 * opens the next screen. That screen's intent is what each test checks: home without a session,
 * main after signing in.
 */
package tv.zaltaria.app.zaltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchWithoutSessionOpensHome() throws Exception {
        assertEquals(home.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void launchAfterSignInOpensMain() throws Exception {
        Screens.signIn("1");
        assertEquals(main.class.getName(), launch().getComponent().getClassName());
    }

    /** Starts the launcher as the manifest names it; checks the pulses; gives the screen it opens. */
    private static Intent launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof chromecastClass);
        Activity splash = Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(splash instanceof splashScreen);
        assertTrue(pulseStart(splash, R.id.logoPulseBg2) - pulseStart(splash, R.id.logoPulseBg1) >= 400);
        Intent next = Screens.next(splash);
        assertTrue(splash.isFinishing());
        return next;
    }

    private static long pulseStart(Activity splash, int id) {
        View logo = splash.findViewById(id);
        // Start time of the first animation set on the view; the view must have at least one, or
        // get(0) throws.
        return shadowOf(logo).getAnimations().get(0).getStartTime();
    }
}
