/*
 * Main screen of the app: a full-screen WebView shows a bundled HTML page that drives navigation,
 * and Java methods are exposed to its script as the "Android" bridge. onCreate first sends
 * unauthenticated users to home and offline users to noInternet. It then reads the stored token,
 * user id, name, email and rank from default shared preferences, initializes OneSignal and checks
 * whether two external player packages are installed. These values reach the page as query
 * parameters once OneSignal reports the push user id. Bridge calls from the page start player,
 * download, update, share and browser activities, and each player gets the URL plus the user's
 * rank.
 */
package tv.zaltaria.app.zaltaria;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;

public class main extends AppCompatActivity {
    /**
     * Created only for rank 0 and stays null for other ranks.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Filled by the OneSignal ids callback just before the page is loaded.
     */
    private String oneSignalId;
    public String userRank;
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The logged flag is checked before any WebView setup; without it the user goes to home
        // and onCreate stops here.
        if (!authenticated()) {
            goToHome();
            return;
        }
        if (!isNetworkAvailable()) {
            goToNoNet();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        this.web = findViewById(R.id.wv);
        WebSettings settings = this.web.getSettings();
        this.web.requestFocus();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        // App cache, database and DOM storage let the bundled page keep its own data between
        // loads.
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // Exposes WebAppInterface as window.Android, so every @JavascriptInterface method below
        // can be called from main.html.
        this.web.addJavascriptInterface(new WebAppInterface(this), "Android");
        this.web.setWebViewClient(new MyWebViewClient());
        this.web.setWebChromeClient(new CustomWebChromeClient());
        // Uses a hardware layer on API 19 and above and a software layer on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // All values come from default shared preferences and are null when a key is absent, since
        // getPref uses null as its default.
        String token = getPref("token", getApplicationContext());
        String userid = getPref("userid", getApplicationContext());
        String userName = getPref("username", getApplicationContext());
        String userEmail = getPref("email", getApplicationContext());
        this.userRank = getPref("rank", getApplicationContext());
        // OneSignal is initialized before the email sync and before the idsAvailable callback
        // below.
        OneSignal.startInit(this).init();
        OneSignal.syncHashedEmail(userEmail);
        PackageManager pm = getPackageManager();
        // mx and lc are the strings "true" or "false", telling whether each external player
        // package is installed. NameNotFoundException leaves a flag at "false", and both reach the
        // page through apps.
        String mx = "false";
        try {
            pm.getPackageInfo("com.mxtech.videoplayer.ad", 0);
            mx = "true";
        } catch (PackageManager.NameNotFoundException e) {
        }
        String lc = "false";
        try {
            pm.getPackageInfo("de.stefanpledl.localcast", 0);
            lc = "true";
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The rank must parse as an integer; rank 0 gets an interstitial that is shown as soon as
        // it loads.
        int thisIsMyRank = Integer.parseInt(this.userRank);
        if (thisIsMyRank == 0) {
            this.mInterstitialAd = new InterstitialAd(this);
            this.mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            AdRequest adRequest = new AdRequest.Builder().build();
            this.mInterstitialAd.loadAd(adRequest);
            this.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    main.this.showInterstitial();
                }
            });
        }
        // The URL ends with oneSignalId= so the push id can be appended next. For uid 7 and rank
        // 0, the loaded address reads
        // main.html?v=2.2&uid=7&...&userRank=0&oneSignalId=ID&mx=true&lc=false.
        final String url = "file:///android_asset/www/main.html?v=2.2&uid=" + userid + "&token=" + token + "&userName=" + userName + "&userEmail=" + userEmail + "&userRank=" + this.userRank + "&oneSignalId=";
        final String apps = "&mx=" + mx + "&lc=" + lc;
        // The page gets the push id, so it loads once the id is available
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                main.this.oneSignalId = userId;
                // The final address is url, then the OneSignal user id, then apps.
                main.this.web.loadUrl(url + main.this.oneSignalId + apps);
            }
        });
    }

    private void showInterstitial() {
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
    }

    /**
     * Returns true when the package manager knows the package and false on NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Counts as connected only when an active network exists and reports isConnected; with no
     * active network the device is treated as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public void goToNoNet() {
        Intent i = new Intent(this, noInternet.class);
        startActivity(i);
        finish();
    }

    /**
     * Reads a string from default shared preferences and returns null when the key is missing; it
     * is static so it can take any context.
     */
    public static String getPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * The logged flag defaults to false, so a fresh install counts as not authenticated.
     */
    private boolean authenticated() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("logged", false);
    }

    public void goToHome() {
        Intent i = new Intent(this, home.class);
        startActivity(i);
    }

    /**
     * Removes every key in default shared preferences, including logged, token and rank. It writes
     * synchronously with commit, so the next authenticated() check already sees false.
     */
    public void clearSharedPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Adds nothing when a page finishes, but setting a WebViewClient keeps link navigation inside
     * this WebView.
     */
    public class MyWebViewClient extends WebViewClient {
        public MyWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    final class CustomWebChromeClient extends WebChromeClient {
        CustomWebChromeClient() {
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }
    }

    /**
     * Each open method packs the URL and the user's rank into extras that the target activity
     * reads back with the same keys; this one also passes the poster.
     */
    public void openPlayerOpenloadMethod(String url, String poster) {
        Intent i = new Intent(this, zaltariaPlayerDiscover.class);
        i.putExtra("url", url);
        i.putExtra("poster", poster);
        i.putExtra("userRank", this.userRank);
        startActivity(i);
    }

    public void openPlayerMethod(String url) {
        Intent i = new Intent(this, generalPlayer.class);
        i.putExtra("url", url);
        i.putExtra("userRank", this.userRank);
        startActivity(i);
    }

    public void openTvPlayerMethod(String url) {
        Intent i = new Intent(this, tvPlayer.class);
        i.putExtra("url", url);
        i.putExtra("userRank", this.userRank);
        startActivity(i);
    }

    /**
     * Both external-player routes start vlcPlayerDiscover and differ only in the player extra.
     */
    public void openMxDiscover(String url) {
        Intent i = new Intent(this, vlcPlayerDiscover.class);
        i.putExtra("url", url);
        i.putExtra("player", "mxplayer");
        i.putExtra("userRank", this.userRank);
        startActivity(i);
    }

    public void openLocalcast(String url) {
        Intent i = new Intent(this, vlcPlayerDiscover.class);
        i.putExtra("url", url);
        i.putExtra("player", "localcast");
        i.putExtra("userRank", this.userRank);
        startActivity(i);
    }

    /**
     * The trailer activity gets only the URL and no rank.
     */
    public void openTrailerMethod(String url) {
        Intent i = new Intent(this, youtubePlayer.class);
        i.putExtra("url", url);
        startActivity(i);
    }

    public void downloadMethod(String url) {
        Intent i = new Intent(this, downloadFile.class);
        i.putExtra("url", url);
        i.putExtra("userRank", this.userRank);
        startActivity(i);
    }

    /**
     * Finishes main after starting forceUpdate, so back does not return here.
     */
    public void forceUpdateMethod() {
        Intent i = new Intent(this, forceUpdate.class);
        startActivity(i);
        finish();
    }

    public void showToasts(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * When the package com.facebook.katana is installed, opens the page through that app's URI
     * scheme in a new task. Any exception, including NameNotFoundException, falls back to the web
     * page.
     */
    public void openFacebookPageIntent() {
        Intent openBrowserIntent;
        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            openBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
            openBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            openBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/exampleapp"));
        }
        startActivity(openBrowserIntent);
    }

    /**
     * Tries the installed app's share activity with the raw URL as text. If starting it throws,
     * for example because the activity is not found, it opens the web sharer with the URL
     * appended.
     */
    public void shareOnFacebookMethod(String url) {
        String shareLink = "https://m.facebook.com/sharer.php?u=" + url;
        try {
            Intent facebookIntent = new Intent(Intent.ACTION_SEND);
            facebookIntent.setClassName("com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
            facebookIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(facebookIntent);
        } catch (Exception e) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(shareLink));
            startActivity(i);
        }
    }

    /**
     * The same text, a fixed message followed by the URL, goes to the app's post activity or, if
     * that fails, to the web compose page as an extra.
     */
    public void shareOnTwitterMethod(String url) {
        String tweetText = "Acabei de assistir no #zaltaria, muito bom! " + url;
        try {
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
            tweetIntent.putExtra(Intent.EXTRA_TEXT, tweetText);
            startActivity(tweetIntent);
        } catch (Exception e) {
            Intent i = new Intent();
            i.putExtra(Intent.EXTRA_TEXT, tweetText);
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://mobile.twitter.com/compose/tweet"));
            startActivity(i);
        }
    }

    /**
     * Opens the web share address with the URL appended; no app is tried first.
     */
    public void shareOnGoogleMethod(String url) {
        String shareString = "https://plus.google.com/share?url=" + url;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(shareString));
        startActivity(i);
    }

    /**
     * Hands any URL the page passes to the system ACTION_VIEW resolver.
     */
    public void openBrowserMethod(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Methods here are invoked from page script and forward to the enclosing activity.
     */
    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            this.context = c;
        }

        /**
         * Clears all stored preferences and opens home; main itself is not finished here.
         */
        @JavascriptInterface
        public void logFuckingOut() {
            main.this.clearSharedPreferences();
            Intent i = new Intent(this.context, home.class);
            main.this.startActivity(i);
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(this.context, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void openFacebookPage() {
            main.this.openFacebookPageIntent();
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            main.this.openBrowserMethod(url);
        }

        @JavascriptInterface
        public void openPlayerOpenload(String url, String poster) {
            main.this.openPlayerOpenloadMethod(url, poster);
        }

        @JavascriptInterface
        public void openPlayer(String url) {
            main.this.openPlayerMethod(url);
        }

        @JavascriptInterface
        public void openPlayeronMxPlayer(String url) {
            main.this.openMxDiscover(url);
        }

        @JavascriptInterface
        public void openPlayeronLocalcast(String url) {
            main.this.openLocalcast(url);
        }

        @JavascriptInterface
        public void openTvPlayer(String url) {
            main.this.openTvPlayerMethod(url);
        }

        @JavascriptInterface
        public void openTrailer(String url) {
            main.this.openTrailerMethod(url);
        }

        @JavascriptInterface
        public void downloadVideo(String url) {
            main.this.downloadMethod(url);
        }

        @JavascriptInterface
        public void forceUpdate() {
            main.this.forceUpdateMethod();
        }

        @JavascriptInterface
        public void shareOnFacebook(String url) {
            main.this.shareOnFacebookMethod(url);
        }

        @JavascriptInterface
        public void shareOnTwitter(String url) {
            main.this.shareOnTwitterMethod(url);
        }

        @JavascriptInterface
        public void shareOnGoogle(String url) {
            main.this.shareOnGoogleMethod(url);
        }
    }

    /**
     * Empty override, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
