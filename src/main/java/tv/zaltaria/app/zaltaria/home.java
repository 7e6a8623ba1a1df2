/*
 * Sign-in screen: a WebView with JavaScript and DOM storage loads the bundled www/index.html and
 * exposes WebAppInterface to it as "Android". The page ends the flow by calling logIn, which
 * stores the session in the default shared preferences, starts main and finishes this screen so
 * that back does not return to sign-in. Bridge methods are invoked from script on a WebView
 * thread, not on the UI thread.
 */
package tv.zaltaria.app.zaltaria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class home extends AppCompatActivity {
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.web = findViewById(R.id.wv);
        WebSettings settings = this.web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        this.web.addJavascriptInterface(new WebAppInterface(this), "Android");
        this.web.loadUrl("file:///android_asset/www/index.html");
    }

    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            this.context = c;
        }

        // The sign-in page hands over the signed-in user; main and splashScreen read these keys.
        @JavascriptInterface
        public void logIn(String userid, String token, String username, String email, String rank) {
            // commit returns only after the write, so the keys are already stored when main starts
            // and reads them; every value is kept exactly as the page passes it, the rank
            // included, as a string.
            PreferenceManager.getDefaultSharedPreferences(this.context).edit()
                    .putBoolean("logged", true)
                    .putString("userid", userid)
                    .putString("token", token)
                    .putString("username", username)
                    .putString("email", email)
                    .putString("rank", rank)
                    .commit();
            home.this.startActivity(new Intent(this.context, main.class));
            home.this.finish();
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(this.context, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
