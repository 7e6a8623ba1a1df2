/*
 * Full-screen activity that takes a page URL and a user rank from its launching intent and loads
 * the page into a hidden WebView. When the page finishes, it injects script that reads a stream
 * address and a subtitle source from the page and hands them back through the "Android" JavaScript
 * bridge. The bridge opens an external download page with both values encoded and closes this
 * activity. Rank 0 users first get an interstitial ad, and the page load waits until the ad closes
 * or fails to load; other ranks load the page at once. Back must be pressed twice within two
 * seconds to leave.
 */
package tv.zaltaria.app.zaltaria;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

public class downloadFile extends AppCompatActivity {
    InterstitialAd mInterstitialAd;
    public String url;
    public String userRank;
    WebView web;
    /**
     * Set by the first back press and cleared two seconds later by a posted runnable; a second
     * press while it is still true exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.web = findViewById(R.id.wv);
        WebSettings webSettings = this.web.getSettings();
        webSettings.setSupportMultipleWindows(true);
        // Multiple windows are supported, but page script cannot open new windows on its own.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // No-cache mode together with clearCache(true) below makes every load fetch the page fresh
        // instead of reusing stored files.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes WebAppInterface to page script as window.Android; the script injected in
        // onPageFinished calls Android.openDownload through it.
        this.web.addJavascriptInterface(new WebAppInterface(this), "Android");
        this.web.clearCache(true);
        this.web.setWebViewClient(new MyWebViewClient());
        this.web.setWebChromeClient(new CustomWebChromeClient());
        // The WebView stays hidden; the page is loaded only so the injected script can read values
        // from it.
        this.web.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        this.url = extras.getString("url");
        this.userRank = extras.getString("userRank");
        // The rank extra must be a decimal integer string, and only 0 selects the ad path.
        int thisIsMyRank = Integer.parseInt(this.userRank);
        if (thisIsMyRank == 0) {
            this.mInterstitialAd = new InterstitialAd(this);
            this.mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            AdRequest adRequest = new AdRequest.Builder().build();
            this.mInterstitialAd.loadAd(adRequest);
            // The listener shows the ad once it loads, and the page loads only from onAdClosed or
            // onAdFailedToLoad, so for rank 0 the page waits on the ad outcome.
            this.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    downloadFile.this.showInterstitial();
                }

                @Override
                public void onAdClosed() {
                    downloadFile.this.web.loadUrl(downloadFile.this.url);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    downloadFile.this.web.loadUrl(downloadFile.this.url);
                }
            });
            // Return skips the direct load below, because for rank 0 the listener callbacks make
            // the loadUrl call.
            return;
        }
        this.web.loadUrl(this.url);
    }

    /**
     * Shows the ad only if it has finished loading; otherwise nothing happens.
     */
    private void showInterstitial() {
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
    }

    /**
     * Builds the download address with the video and subtitle values URL-encoded as query
     * parameters and hands it to whatever app handles ACTION_VIEW. It then finishes, so the hidden
     * page does not stay on the back stack.
     */
    public void openDownloadMethod(final String url, final String sub) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/mobile2/download.php?videoUrl=" + Uri.encode(url) + "&subUrl=" + Uri.encode(sub)));
        startActivity(browserIntent);
        finish();
    }

    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void openDownload(String url, String sub) {
            downloadFile.this.openDownloadMethod(url, sub);
        }
    }

    public class MyWebViewClient extends WebViewClient {
        public MyWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page load. It joins a fixed stream prefix with the text of
            // the page's #streamurl element, read through the page's $ function. It takes the src
            // of the first text track of the page's videojs player, or undefined when there is
            // none. Both values are then passed to Android.openDownload.
            view.loadUrl("javascript:Android.openDownload('https://openload.co/stream/'+$('#streamurl').html(), (videojs('olvideo').textTracks()[0] || {}).src);");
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

    @Override
    public void onBackPressed() {
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Clique novamente para fechar o player", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadFile.this.doubleBackToExitPressedOnce = false;
            }
        }, 2000L);
    }
}
