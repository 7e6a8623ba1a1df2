package tv.zaltaria.app.zaltaria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hidden activity that loads the page given as "url", reads the stream and subtitle URLs from it,
 * hands them to zaltariaPlayer and closes itself.
 */
public class zaltariaPlayerDiscover extends AppCompatActivity {

    WebView web;
    public String poster;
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
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.clearCache(true);

        web.setWebViewClient(new MyWebViewClient());
        web.setWebChromeClient(new CustomWebChromeClient());
        // The page is only scraped for the stream, so it is never shown
        web.setVisibility(View.GONE);

        // The launching intent must carry extras. "poster" and "userRank" are not used here, only
        // passed on to the player.
        Bundle extras = getIntent().getExtras();
        String url = extras.getString("url");
        poster = extras.getString("poster");
        userRank = extras.getString("userRank");
        
        web.loadUrl(url);
    }

    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void openZaltariaPlayerActivity(String fileUrl, String subUrl) {
            openZaltariaPlayer(fileUrl, subUrl);
        }
    }

    public void openZaltariaPlayer(String fileUrl, String subUrl) {

        Intent zaltariaPlayerActivity = new Intent(this, zaltariaPlayer.class);
        zaltariaPlayerActivity.putExtra("url", fileUrl);
        zaltariaPlayerActivity.putExtra("poster", poster);
        zaltariaPlayerActivity.putExtra("sub", subUrl);
        zaltariaPlayerActivity.putExtra("userRank", userRank);
        startActivity(zaltariaPlayerActivity);
        // Finishing takes this hidden activity off the back stack, so going back from the player
        // skips it.
        this.finish();

    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after the page loads and uses the page's own jQuery and video.js. The result is
            // a two-element array: the stream URL built from the text of #streamurl, and the src
            // of the first text track of "olvideo" (null without one). If the result is not an
            // array, readValues gives null, nothing opens and this activity stays up.
            view.evaluateJavascript("(function() { return [" +
                    "'https://openload.co/stream/'+$('#streamurl').html(), " +
                    "(videojs('olvideo').textTracks()[0] || {}).src" +
                    "]; })();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    String[] values = readValues(value, 2);
                    if (values != null) {
                        openZaltariaPlayer(values[0], values[1]);
                    }
                }
            });

        }
    }

    /**
     * Parses the JSON text that evaluateJavascript delivers. Returns null when it is not an array
     * or has fewer than count entries. A JSON null stays a Java null rather than the string
     * "null", e.g. ["a",null] with count 2 gives {"a", null}.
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

            // Returning true tells the WebView the confirm was handled, so no dialog is shown; it is
            // answered as cancelled.
            result.cancel();
            return true;
        }

    }


}
