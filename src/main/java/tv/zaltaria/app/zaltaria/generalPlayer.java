/*
 * Runs downloadFile's whole setup first, then undoes the two parts that scrape the page: its
 * script bridge and its page client.
 */
package tv.zaltaria.app.zaltaria;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

/**
 * Visible WebView player on the "url" extra. downloadFile was cut from it: same layout, settings,
 * ad for rank 0 and back press, but the page is shown and not scraped.
 */
public class generalPlayer extends downloadFile {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removed after super.onCreate has registered it, so the visible page cannot call
        // downloadFile's bridge.
        this.web.removeJavascriptInterface("Android");
        this.web.setWebViewClient(new WebViewClient());
        this.web.setVisibility(View.VISIBLE);
    }
}
