/*
 * Drives the sign-in screen and main through their JavaScript bridges as the bundled pages would,
 * using Screens to start each activity and to read the next intent it opens. Each test signs in
 * through home first, except where it checks behaviour without a session. It then asserts on
 * stored preferences, the URL loaded into the WebView, toasts, and the intents main starts for
 * links, shares, updates and network loss.
 */
package tv.zaltaria.app.zaltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, the main screen and the page's bridge actions. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signInStoresTheSessionAndOpensMain() throws Exception {
        // home must load the bundled sign-in page, and that asset must exist in the test build.
        Activity signIn = Screens.start(new Intent(app, home.class));
        assertEquals("file:///android_asset/www/index.html", shadowOf(Screens.web(signIn)).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("www/index.html"));
        ((home.WebAppInterface) Screens.bridge(signIn)).logIn("7", "tok", "Ana", "ana@example.com", "0");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("logged", false));
        // All five values come back exactly as logIn was given them; joining them with spaces
        // keeps this to one assertion.
        assertEquals("7 tok Ana ana@example.com 0", prefs.getString("userid", null) + " " + prefs.getString("token", null)
                + " " + prefs.getString("username", null) + " " + prefs.getString("email", null) + " " + prefs.getString("rank", null));
        assertEquals(main.class.getName(), Screens.next(signIn).getComponent().getClassName());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void mainLoadsThePageWithTheSessionAndAnAdForRankZero() throws Exception {
        // An app registered under the package that main probes for turns the page URL's mx
        // parameter true; nothing is installed for lc, so it stays false.
        Screens.install("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen", Intent.ACTION_VIEW, "https");
        main screen = Screens.signIn("0");
        String url = shadowOf(Screens.web(screen)).getLastLoadedUrl();
        // The URL carries the version, the stored session and rank, a 36-character id of hex
        // digits and hyphens, then the two install flags.
        assertTrue(url, url.matches("file:///android_asset/www/main\\.html\\?v=2\\.2&uid=7&token=tok&userName=Ana"
                + "&userEmail=ana@example\\.com&userRank=0&oneSignalId=[0-9a-f-]{36}&mx=true&lc=false"));
        assertNotNull(app.getAssets().open("www/main.html"));
        assertTrue(Screens.cancelsConfirm(screen));
        // Rank 0 gets an interstitial object and a single back press leaves main open; rank 1,
        // signed in afresh, gets no ad object.
        assertNotNull(screen.mInterstitialAd);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertNull(Screens.signIn("1").mInterstitialAd);
    }

    @Test
    public void mainWithoutSessionOpensHome() throws Exception {
        // With no stored session, main sends the user to sign-in.
        Activity screen = Screens.start(new Intent(app, main.class));
        assertEquals(home.class.getName(), Screens.next(screen).getComponent().getClassName());
    }

    @Test
    public void mainWithoutNetworkOpensNoInternetWhoseRetryOpensMain() throws Exception {
        // No active network makes main finish at once and open noInternet, whose retry button
        // leads back to main.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main screen = Screens.signIn("1");
        assertTrue(screen.isFinishing());
        Activity noNet = Screens.start(Screens.next(screen));
        assertTrue(noNet instanceof noInternet);
        noNet.findViewById(R.id.retry).performClick();
        assertEquals(main.class.getName(), Screens.next(noNet).getComponent().getClassName());
        assertTrue(noNet.isFinishing());
    }

    @Test
    public void signOutClearsTheSessionAndOpensHome() throws Exception {
        main screen = Screens.signIn("1");
        // Signing out removes the logged key outright rather than setting it false, then opens
        // sign-in.
        page(screen).logFuckingOut();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("logged"));
        assertEquals(home.class.getName(), Screens.next(screen).getComponent().getClassName());
    }

    @Test
    public void showToastShowsIt() throws Exception {
        page(Screens.signIn("1")).showToast("Olá");
        assertEquals("Olá", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookPageOpensInTheAppElseOnTheWeb() throws Exception {
        main screen = Screens.signIn("1");
        // Without an app for the fb scheme the page opens on the web; once one is installed, the
        // same call opens the fb: page URI instead.
        page(screen).openFacebookPage();
        assertEquals("https://facebook.com/exampleapp", Screens.next(screen).getDataString());
        Screens.install("com.facebook.katana", "com.facebook.katana.LoginActivity", Intent.ACTION_VIEW, "fb");
        page(screen).openFacebookPage();
        assertEquals("fb://page/100000000000001", Screens.next(screen).getDataString());
    }

    @Test
    public void openBrowserViewsTheLink() throws Exception {
        main screen = Screens.signIn("1");
        // The link is passed through unchanged as the data of a VIEW intent.
        page(screen).openBrowser("https://example.org/a");
        Intent view = Screens.next(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a", view.getDataString());
    }

    @Test
    public void sharesUseTheAppsWhereInstalled() throws Exception {
        // checkActivities(true) makes starting an unresolvable intent fail as it would on a
        // device, so a browser app is installed for the web targets.
        shadowOf(app).checkActivities(true);
        Screens.install("com.facebook.katana", "com.facebook.katana.ShareLinkActivity", Intent.ACTION_SEND, null);
        Screens.install("com.twitter.android", "com.twitter.android.PostActivity", Intent.ACTION_SEND, null);
        Screens.install("org.example.browser", "org.example.browser.Browser", Intent.ACTION_VIEW, "https");
        main screen = Screens.signIn("1");
        // With the share apps present, the Facebook and Twitter shares go to their activities with
        // the link, Twitter's prefixed with the app's Portuguese line. The Google share always
        // opens the web share URL.
        page(screen).shareOnFacebook("https://example.org/a");
        Intent share = Screens.next(screen);
        assertEquals("com.facebook.katana.ShareLinkActivity", share.getComponent().getClassName());
        assertEquals("https://example.org/a", share.getStringExtra(Intent.EXTRA_TEXT));
        page(screen).shareOnTwitter("https://example.org/a");
        share = Screens.next(screen);
        assertEquals("com.twitter.android.PostActivity", share.getComponent().getClassName());
        assertEquals("Acabei de assistir no #zaltaria, muito bom! https://example.org/a", share.getStringExtra(Intent.EXTRA_TEXT));
        page(screen).shareOnGoogle("https://example.org/a");
        assertEquals("https://plus.google.com/share?url=https://example.org/a", Screens.next(screen).getDataString());
    }

    @Test
    public void sharesFallBackToTheWebWithoutTheApps() throws Exception {
        // Only a browser is installed: the Facebook share becomes the mobile sharer page with the
        // link as u, and the Twitter share becomes the compose page with the full text as an
        // extra.
        shadowOf(app).checkActivities(true);
        Screens.install("org.example.browser", "org.example.browser.Browser", Intent.ACTION_VIEW, "https");
        main screen = Screens.signIn("1");
        page(screen).shareOnFacebook("https://example.org/a");
        assertEquals("https://m.facebook.com/sharer.php?u=https://example.org/a", Screens.next(screen).getDataString());
        page(screen).shareOnTwitter("https://example.org/a");
        Intent tweet = Screens.next(screen);
        assertEquals("https://mobile.twitter.com/compose/tweet", tweet.getDataString());
        assertEquals("Acabei de assistir no #zaltaria, muito bom! https://example.org/a", tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void forceUpdateClosesMainAndOpensTheStorePage() throws Exception {
        main screen = Screens.signIn("1");
        // forceUpdate closes main, and the update button on the screen it opens points the store
        // at this package.
        page(screen).forceUpdate();
        assertTrue(screen.isFinishing());
        Activity update = Screens.start(Screens.next(screen));
        assertTrue(update instanceof forceUpdate);
        update.findViewById(R.id.update).performClick();
        assertEquals("market://details?id=tv.zaltaria.app.zaltaria", Screens.next(update).getDataString());
    }

    /**
     * The object main's page reaches as Android, typed as main's bridge.
     */
    private static main.WebAppInterface page(main screen) {
        return (main.WebAppInterface) Screens.bridge(screen);
    }
}
