/*
 * Follows each player the way main's page opens it: a bridge call on main, then the activity named
 * by the intent it starts. The page script's results are fed straight into the WebView's client
 * and evaluate callbacks. Discover screens load the host page hidden, run a script when the page
 * finishes and hand its JSON array on. The tests assert the intents, playlist items, ads by rank,
 * confirm handling and the two-press back rule.
 */
package tv.zaltaria.app.zaltaria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.JWPlayerFragment;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** The video players, each started from main's bridge as the page starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void inAppPlayerPlaysTheRedirectTargetWithPosterAndCaption() throws Exception {
        // A self-signed certificate for localhost, made the default trust for HttpsURLConnection,
        // lets the player's request reach the HTTPS mock server.
        HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
        try (MockWebServer server = new MockWebServer()) {
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
            // The queued 302's Location is what the playlist item must end up playing, not the
            // scraped stream URL.
            server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "https://cdn.example/video.mp4"));
            main screen = Screens.signIn("0");
            page(screen).openPlayerOpenload("https://host.example/f/1", "https://host.example/poster.jpg");
            Activity discover = Screens.start(Screens.next(screen));
            WebView web = Screens.web(discover);
            // The host page is loaded out of sight; only its script result matters.
            assertEquals(View.GONE, web.getVisibility());
            assertEquals("https://host.example/f/1", shadowOf(web).getLastLoadedUrl());
            assertTrue(Screens.cancelsConfirm(discover));
            shadowOf(web).getWebViewClient().onPageFinished(web, "https://host.example/f/1");
            // The script result is a JSON array string: the mock stream URL, then the subtitle id
            // 42. That id reappears in the caption file's query, with the label Português.
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("[\"" + server.url("/stream/1") + "\",\"42\"]");
            assertTrue(discover.isFinishing());
            // discover finishes once it has the array and opens zaltariaPlayer, which requests the
            // stream URL, plays the redirect target and adds the poster and caption.
            zaltariaPlayer player = (zaltariaPlayer) Screens.start(Screens.next(discover));
            PlaylistItem item = playing(player);
            assertEquals("/stream/1", server.takeRequest().getPath());
            assertEquals("https://cdn.example/video.mp4", item.getFile());
            assertEquals("https://host.example/poster.jpg", item.getImage());
            Caption caption = item.getCaptions().get(0);
            assertEquals("http://app.example/getSubtitles.php?sub=42 Português", caption.getFile() + " " + caption.getLabel());
            // Rank 0 gets an interstitial in the player as well.
            assertNotNull(player.mInterstitialAd);
            assertTwoBackPressesStopAndClose(player);
        }
    }

    @Test
    public void discoverOpensNothingWhenThePageGivesNoArray() throws Exception {
        main screen = Screens.signIn("1");
        page(screen).openPlayerOpenload("https://host.example/f/1", "");
        Activity discover = Screens.start(Screens.next(screen));
        WebView web = Screens.web(discover);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://host.example/f/1");
        // A script result of "null" instead of an array opens nothing and leaves the discover
        // screen open.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertNull(Screens.next(discover));
        assertFalse(discover.isFinishing());
    }

    @Test
    public void externalPlayersGetTheStreamTitleAndSubtitle() throws Exception {
        main screen = Screens.signIn("0");
        // Both external players go through vlcPlayerDiscover; only the player extra and the
        // resulting package and MIME type differ.
        page(screen).openPlayeronMxPlayer("https://host.example/f/1");
        Intent mx = external(screen, "mxplayer");
        assertEquals("com.mxtech.videoplayer.ad application/mp4", mx.getPackage() + " " + mx.getType());
        page(screen).openPlayeronLocalcast("https://host.example/f/1");
        Intent localcast = external(screen, "localcast");
        assertEquals("de.stefanpledl.localcast video/mp4", localcast.getPackage() + " " + localcast.getType());
    }

    /** Scrapes the discover page that main opened for the named player; gives the intent it hands on. */
    private static Intent external(main screen, String player) throws Exception {
        // main's intent names the discover screen and carries the requested player as an extra.
        Intent discoverIntent = Screens.next(screen);
        assertEquals(player, discoverIntent.getStringExtra("player"));
        vlcPlayerDiscover discover = (vlcPlayerDiscover) Screens.start(discoverIntent);
        // Callers sign in with rank 0, so an interstitial is expected here.
        assertNotNull(discover.mInterstitialAd);
        assertTrue(Screens.cancelsConfirm(discover));
        WebView web = Screens.web(discover);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://host.example/f/1");
        // The array holds the stream URL, the subtitle URL and the title, in that order.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("[\"https://cdn.example/v.mp4\",\"https://cdn.example/v.srt\",\"Filme\"]");
        assertTrue(discover.isFinishing());
        Intent view = Screens.next(discover);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://cdn.example/v.mp4", view.getDataString());
        // The title gets the "Zaltaria - " prefix. The one subtitle goes into both subs and
        // subs.enable as a URI array and is named Português in subs.name.
        assertEquals("Zaltaria - Filme", view.getStringExtra("title"));
        Uri[] subtitle = {Uri.parse("https://cdn.example/v.srt")};
        assertArrayEquals(subtitle, view.getParcelableArrayExtra("subs"));
        assertArrayEquals(subtitle, view.getParcelableArrayExtra("subs.enable"));
        assertArrayEquals(new String[] {"Português"}, view.getStringArrayExtra("subs.name"));
        return view;
    }

    @Test
    public void externalPlayerGoesWithoutSubtitleAndSaysWhenItIsNotInstalled() throws Exception {
        // Built directly, with rank 1 so there is no ad, to reach discover without going through
        // main.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), vlcPlayerDiscover.class)
                .putExtra("url", "https://host.example/f/1").putExtra("player", "mxplayer").putExtra("userRank", "1");
        // The first round lets any intent through and expects the stream URL. The second makes
        // startActivity fail because no activity resolves, so no intent is recorded, the toast
        // appears and discover still finishes. A null subtitle adds no subs extra in either round.
        for (boolean installed : new boolean[] {true, false}) {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(!installed);
            Activity discover = Screens.start(intent);
            WebView web = Screens.web(discover);
            shadowOf(web).getWebViewClient().onPageFinished(web, "https://host.example/f/1");
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("[\"https://cdn.example/v.mp4\",null,\"Filme\"]");
            assertTrue(discover.isFinishing());
            Intent view = Screens.next(discover);
            assertEquals(installed ? "https://cdn.example/v.mp4" : null, view == null ? null : view.getDataString());
            assertFalse(view != null && view.hasExtra("subs"));
        }
        assertEquals("Player não encontrado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownExternalPlayerShowsAToastAndCloses() throws Exception {
        // A player value that discover does not know ends in the same toast and finish, with
        // nothing opened, whatever the array holds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), vlcPlayerDiscover.class)
                .putExtra("url", "https://host.example/f/1").putExtra("player", "vlc").putExtra("userRank", "1");
        Activity discover = Screens.start(intent);
        WebView web = Screens.web(discover);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://host.example/f/1");
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("[\"a\",\"b\",\"c\"]");
        assertEquals("Player não encontrado", ShadowToast.getTextOfLatestToast());
        assertTrue(discover.isFinishing());
        assertNull(Screens.next(discover));
    }

    @Test
    public void generalPlayerShowsThePageAfterTheAdForRankZeroAndAtOnceForOthers() throws Exception {
        main screen = Screens.signIn("0");
        page(screen).openPlayer("https://host.example/e/1");
        Intent intent = Screens.next(screen);
        // Only create runs here, not setup, so the state before the main looper idles can be
        // checked.
        generalPlayer player = Robolectric.buildActivity(generalPlayer.class, intent).create().get();
        WebView web = Screens.web(player);
        // For rank 0 the page is not loaded during create; it loads only after queued main-thread
        // work has run.
        assertNull(shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://host.example/e/1", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNull(shadowOf(web).getJavascriptInterface("Android"));
        // With rank 1 the same intent loads the page during create, with no idling needed.
        intent.putExtra("userRank", "1");
        player = Robolectric.buildActivity(generalPlayer.class, intent).create().get();
        assertEquals("https://host.example/e/1", shadowOf(Screens.web(player)).getLastLoadedUrl());
    }

    @Test
    public void tvPlayerPlaysTheStreamAsGiven() throws Exception {
        main screen = Screens.signIn("0");
        page(screen).openTvPlayer("https://tv.example/live.m3u8");
        tvPlayer player = (tvPlayer) Screens.start(Screens.next(screen));
        // The tv player plays the URL exactly as given, with no poster and no caption list.
        PlaylistItem item = playing(player);
        assertEquals("https://tv.example/live.m3u8", item.getFile());
        assertNull(item.getImage());
        assertNull(item.getCaptions());
        assertNotNull(player.mInterstitialAd);
        assertTwoBackPressesStopAndClose(player);
    }

    @Test
    public void trailerPlaysFullScreenInLandscapeAndClosesOnTheSecondBack() throws Exception {
        main screen = Screens.signIn("1");
        page(screen).openTrailer("https://video.example/embed/1");
        Activity trailer = Screens.start(Screens.next(screen));
        assertEquals("https://video.example/embed/1", shadowOf(Screens.web(trailer)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, trailer.getRequestedOrientation());
        assertTrue((trailer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Press, wait two seconds for the reset, press again: that press counts only as a first
        // one, so only the third closes the trailer.
        trailer.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        trailer.onBackPressed();
        assertFalse(trailer.isFinishing());
        trailer.onBackPressed();
        assertTrue(trailer.isFinishing());
    }

    @Test
    public void downloadOpensTheDownloadPageWithTheScrapedStreamAndSubtitle() throws Exception {
        main screen = Screens.signIn("0");
        page(screen).downloadVideo("https://host.example/f/1");
        Intent intent = Screens.next(screen);
        // Built with create only so the ad outcome can be driven by hand; a failed ad load is what
        // makes downloadFile load the host page.
        downloadFile unfilled = Robolectric.buildActivity(downloadFile.class, intent).create().get();
        unfilled.mInterstitialAd.getAdListener().onAdFailedToLoad(2);
        assertEquals("https://host.example/f/1", shadowOf(Screens.web(unfilled)).getLastLoadedUrl());
        downloadFile download = (downloadFile) Screens.start(intent);
        WebView web = Screens.web(download);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("https://host.example/f/1", shadowOf(web).getLastLoadedUrl());
        assertNotNull(download.mInterstitialAd);
        assertTrue(Screens.cancelsConfirm(download));
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://host.example/f/1");
        // When the page finishes, downloadFile loads a javascript: URL that calls the bridge's
        // openDownload; the test then makes that call itself with a stream URL and a subtitle URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:Android.openDownload("));
        ((downloadFile.WebAppInterface) Screens.bridge(download)).openDownload("https://cdn.example/v.mp4", "https://cdn.example/v.srt");
        // Both URLs are percent-encoded into the videoUrl and subUrl parameters of the download
        // page, which is opened as the screen finishes.
        assertEquals("http://app.example/mobile2/download.php?videoUrl=https%3A%2F%2Fcdn.example%2Fv.mp4&subUrl=https%3A%2F%2Fcdn.example%2Fv.srt",
                Screens.next(download).getDataString());
        assertTrue(download.isFinishing());
    }

    private static PlaylistItem playing(Activity player) throws InterruptedException {
        JWPlayerFragment fragment = (JWPlayerFragment) player.getFragmentManager().findFragmentById(R.id.playerFragment);
        // Waits up to 100 × 50 ms, five seconds, for a playlist item, idling the main looper each
        // round so work posted from other threads runs; returns null if none arrives.
        for (int i = 0; i < 100 && fragment.getPlayer().getPlaylistItem() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment.getPlayer().getPlaylistItem();
    }

    private static void assertTwoBackPressesStopAndClose(Activity player) {
        // The flag must be set while the player is loaded and gone after the second press stops
        // it, which needs the player's idle event to reach KeepScreenOnHandler.
        assertTrue(keepsScreenOn(player));
        player.onBackPressed();
        // The first press only warns and keeps the player open.
        assertEquals("Clique novamente para fechar o player", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertFalse(keepsScreenOn(player));
    }

    private static boolean keepsScreenOn(Activity player) {
        return (player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * The bridge object main's page calls as Android.
     */
    private static main.WebAppInterface page(main screen) {
        return (main.WebAppInterface) Screens.bridge(screen);
    }
}
