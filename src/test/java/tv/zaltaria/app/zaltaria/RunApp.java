/*
 * Walks the app's screens in one Robolectric test. It prints the application class, starts the
 * manifest's launch intent, then keeps starting each intent the current screen opens until a
 * screen opens nothing.
 */
package tv.zaltaria.app.zaltaria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, under Robolectric: the manifest's application, then its launcher
 * activity, then each screen that the last one opens; prints each screen. Run it with
 * mvn -q test-compile exec:exec@run (surefire leaves it out of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * Runs this class through JUnitCore and exits with 0 on success and 1 on failure.
     */
    public static void main(String[] args) {
        // Robolectric leaves threads behind, so the run ends here
        System.exit(new JUnitCore().run(RunApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getSimpleName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Screens.next returns null after three seconds without a new intent, so the walk stops at
        // a screen that waits for input, such as sign-in waiting for its page's bridge call.
        while (intent != null) {
            Activity screen = Screens.start(intent);
            System.out.println("screen: " + screen.getClass().getSimpleName());
            intent = Screens.next(screen);
        }
    }
}
