/*
 * Launch screen that pulses two logo images, the second starting 400 ms after the first. After
 * about one second it opens main when the stored logged flag is true, or home otherwise, then
 * finishes itself. The wait runs on a plain background thread, and navigation sits in a finally
 * block, so it happens even if the sleep is interrupted.
 */
package tv.zaltaria.app.zaltaria;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class splashScreen extends AppCompatActivity {
    RelativeLayout rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        ImageView logoPulseBg1 = findViewById(R.id.logoPulseBg1);
        Animation askAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        logoPulseBg1.startAnimation(askAnimation);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView logoPulseBg2 = splashScreen.this.findViewById(R.id.logoPulseBg2);
                Animation askAnimation2 = AnimationUtils.loadAnimation(splashScreen.this, R.anim.pulse);
                logoPulseBg2.startAnimation(askAnimation2);
            }
        }, 400L);
        Thread welcomeThread = new Thread() {
            @Override
            public void run() {
                try {
                    try {
                        // super.run() does nothing here because the thread has no Runnable target;
                        // the delay comes only from the one-second sleep.
                        super.run();
                        sleep(1000L);
                    } catch (Exception e) {
                    }
                } finally {
                    // Defaults to home and switches to main only when authenticated() returns
                    // true.
                    Intent i = new Intent(splashScreen.this, home.class);
                    if (splashScreen.this.authenticated()) {
                        i = new Intent(splashScreen.this, main.class);
                    }
                    splashScreen.this.startActivity(i);
                    splashScreen.this.finish();
                }
            }
        };
        welcomeThread.start();
    }

    /**
     * Reads the same logged flag that main checks; it is false when absent.
     */
    private boolean authenticated() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("logged", false);
    }
}
