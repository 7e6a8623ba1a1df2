/*
 * Test helpers shared by the Robolectric tests. start builds and runs the activity that an
 * explicit intent names, and next collects what that activity opens. The rest reach a screen's wv
 * WebView, its page bridge and its confirm handler, sign in, and fake installed apps.
 */
package tv.zaltaria.app.zaltaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts screens as Android does: the activity that an intent names, then the next one it opens. */
final class Screens {

    static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class is loaded by name and must be an Activity,
        // or forName or asSubclass throws.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity, with this intent as its own, through its whole start-up to a
        // resumed, visible state.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen opened, from the main thread or another, waiting up to three seconds; else null. */
    static Intent next(Activity activity) throws InterruptedException {
        // Up to 60 rounds of 50 ms each: every round idles the main looper so posted startActivity
        // calls run, then checks; the sleep gives bridge threads time to start theirs.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes the intent off the queue, so calling next again returns the
            // following one, as MainTest's repeated calls rely on.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static WebView web(Activity activity) {
        return activity.findViewById(R.id.wv);
    }

    /** Asks for a confirm as the screen's page script does; true once the app has answered it as cancelled. */
    static boolean cancelsConfirm(Activity activity) {
        JsResult result = Shadow.newInstanceOf(JsResult.class);
        // The URL is empty and the message is "?"; the screen's WebChromeClient must be set, or
        // this throws.
        shadowOf(web(activity)).getWebChromeClient().onJsConfirm(web(activity), "", "?", result);
        return shadowOf(result).wasCancelled();
    }

    /** What the page's script reaches as "Android". */
    static Object bridge(Activity activity) {
        return shadowOf(web(activity)).getJavascriptInterface("Android");
    }

    /** Signs in as the sign-in page does, through home's bridge, and starts the main screen it opens. */
    static main signIn(String rank) throws Exception {
        Activity signInScreen = start(new Intent(RuntimeEnvironment.getApplication(), home.class));
        ((home.WebAppInterface) bridge(signInScreen)).logIn("7", "tok", "Ana", "ana@example.com", rank);
        return (main) start(next(signInScreen));
    }

    /** Installs an app whose activity handles the action, on the scheme where one is given. */
    static void install(String packageName, String activity, String action, String scheme) {
        ComponentName component = new ComponentName(packageName, activity);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity only match filters that carry the DEFAULT
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // addActivityIfNotPresent lets a test install the same component more than once.
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
    }
}
