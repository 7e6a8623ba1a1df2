/*
 * Loads the page from the "url" extra in a hidden WebView and, once it finishes, runs a script
 * that returns the stream URL, the subtitle URL and a title, then starts an external player app
 * with them. MyWebViewClient runs the script, readValues turns its JSON result into strings, and
 * WebAppInterface.openPlayerAct picks openMxPlayer or openLocalcast from the player field,
 * toasting and closing for any other value. Both open methods build an ACTION_VIEW intent pinned
 * to one package and finish this activity afterwards. When "userRank" parses to 0, an interstitial
 * ad is requested and shown as soon as it loads.
 */
package tv.zaltaria.app.zaltaria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Scrapes the page like zaltariaPlayerDiscover, but hands the stream to the external app named by the
 * "player" extra. For rank 0 it also shows an interstitial ad.
 */
public class vlcPlayerDiscover extends AppCompatActivity {

    WebView web;
    // InterstitialAd
    InterstitialAd mInterstitialAd;
    /**
     * Copied from the "player" extra in onCreate and compared in openPlayerAct, which calls equals
     * on it, so the extra must be present.
     */
    public String player;
    /**
     * Kept as the raw extra string; onCreate parses it only to decide whether to load the ad.
     */
    public String userRank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zaltaria_player_discover);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        web = findViewById(R.id.wv);
        WebSettings settings = web.getSettings();

        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // No cache plus a cleared cache make each visit fetch the page fresh, so the script reads
        // the current #streamurl rather than a stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.clearCache(true);

        web.setWebViewClient(new MyWebViewClient());
        web.setWebChromeClient(new CustomWebChromeClient());
        // The page is only scraped for the stream, so it is never shown
        web.setVisibility(View.GONE);

        // getExtras is used without a null check, so the starting intent must carry "url",
        // "player" and "userRank".
        Bundle extras = getIntent().getExtras();
        String url = extras.getString("url");
        player = extras.getString("player");
        web.loadUrl(url);

        userRank = extras.getString("userRank");
        // userRank must be a decimal integer string; a missing or non-numeric value makes parseInt
        // throw. Only 0 gets the ad: "0" shows it, "2" skips it.
        Integer uR = Integer.parseInt(userRank);
        if (uR == 0) {
            // InterstitialAd
            mInterstitialAd = new InterstitialAd(this);

            // set the ad unit ID
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Begin loading your interstitial
            mInterstitialAd.loadAd(adRequest);

            // Set the AdListener
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showInterstitial();
                }
            });
        }

    }

    /**
     * Only reached from the onAdLoaded listener, so mInterstitialAd has been created by then;
     * isLoaded guards the show call.
     */
    private void showInterstitial() {
        // Show the ad if it's ready
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Built in onReceiveValue with this activity as the context for its toast.
     */
    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void openPlayerAct(String url, String subtitle, String filename) {
            // The match is exact and case-sensitive: "mxplayer" and "localcast" choose a player,
            // while anything else, such as "vlc", falls to the else branch.
            if (player.equals("mxplayer")) {
                openMxPlayer(url, subtitle, filename);
            } else if (player.equals("localcast")) {
                openLocalcast(url, subtitle, filename);
            } else {
                Toast.makeText(context, "Player não encontrado", Toast.LENGTH_SHORT).show();
                vlcPlayerDiscover.this.finish();
            }
        }
    }

    public void openMxPlayer(String url, String subtitle, String filename) {

        // setPackage pins one app. If it is not installed, startActivity throws
        // ActivityNotFoundException and a toast says so.
        Intent mxPlayer = new Intent(Intent.ACTION_VIEW);

        Uri video = Uri.parse(url);

        // This method types the video as "application/mp4" while openLocalcast uses "video/mp4";
        // with setPackage, the pinned app must accept the type or startActivity throws.
        mxPlayer.setDataAndType(video, "application/mp4");
        mxPlayer.setPackage("com.mxtech.videoplayer.ad");

        // With filename "Episode 3" the title is "Zaltaria - Episode 3"; a null filename gives
        // "Zaltaria - null", since string concatenation writes null as "null".
        String title = "Zaltaria - " + filename;
        mxPlayer.putExtra("title", title);
        // MX Player subtitle code; a null subtitle from readValues plays without one
        if (subtitle != null) {
            Parcelable[] subList = {Uri.parse(subtitle)};
            // The same URI goes in both "subs" and "subs.enable", so the track is offered and
            // switched on, with "subs.name" as its label.
            Parcelable[] subList2 = {Uri.parse(subtitle)};
            String[] name = {"Português"};
            mxPlayer.putExtra("subs", subList);
            mxPlayer.putExtra("subs.enable", subList2);
            mxPlayer.putExtra("subs.name", name);
        }

        try {
            startActivity(mxPlayer);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Player não encontrado", Toast.LENGTH_SHORT).show();
        }
        // finish runs after both success and failure, so this activity closes either way.
        this.finish();
    }

    public void openLocalcast(String url, String subtitle, String filename){
        Intent localcast = new Intent(Intent.ACTION_VIEW);

        Uri video = Uri.parse(url);

        localcast.setDataAndType(video, "video/mp4");
        localcast.setPackage("de.stefanpledl.localcast");

        String title = "Zaltaria - " + filename;
        localcast.putExtra("title", title);
        // Subtitle extras in the MX Player format
        if (subtitle != null) {
            Parcelable[] subList = {Uri.parse(subtitle)};
            Parcelable[] subList2 = {Uri.parse(subtitle)};
            String[] name = {"Português"};
            localcast.putExtra("subs", subList);
            localcast.putExtra("subs.enable", subList2);
            localcast.putExtra("subs.name", name);
        }

        try {
            startActivity(localcast);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Player não encontrado", Toast.LENGTH_SHORT).show();
        }
        this.finish();
    }


    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Same script as zaltariaPlayerDiscover plus a third value. The page's meta description
            // becomes the file name shown after "Zaltaria - ".
            view.evaluateJavascript("(function() { return [" +
                    "'https://openload.co/stream/'+$('#streamurl').html(), " +
                    "(videojs('olvideo').textTracks()[0] || {}).src, " +
                    "$('meta[name=\"description\"]').attr('content')" +
                    "]; })();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // Expects stream URL, subtitle URL and title; a shorter array or a non-array
                    // result gives null, nothing opens and this hidden activity stays up.
                    String[] values = readValues(value, 3);
                    if (values != null) {
                        new WebAppInterface(vlcPlayerDiscover.this)
                                .openPlayerAct(values[0], values[1], values[2]);
                    }
                }
            });

        }
    }

    /**
     * Parses the JSON text from evaluateJavascript into exactly count strings. For count 3 and
     * ["u","s",null] it returns {"u","s",null}; entries past count are ignored, and an array
     * shorter than count or text that is not an array gives null. isNull turns a JSON null into a
     * Java null, which the subtitle checks rely on.
     */
    private static String[] readValues(String json, int count) {
        try {
            JSONArray array = new JSONArray(json);
            if (array.length() < count) {
                return null;
            }
            String[] values = new String[count];
            for (int i = 0; i < count; i++) {
                values[i] = array.isNull(i) ? null : array.getString(i);
            }
            return values;
        } catch (JSONException e) {
            return null;
        }
    }

    final class CustomWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {

            // Suppresses confirm dialogs from the hidden page, answering them as cancelled.
            result.cancel();
            // True reports the confirm as handled, so the WebView shows no dialog of its own.
            return true;
        }

    }


}
