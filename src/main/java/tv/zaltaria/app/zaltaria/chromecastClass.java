/*
 * Application subclass that initializes the JW Player cast manager once, when the app process
 * starts.
 */
package tv.zaltaria.app.zaltaria;

import android.app.Application;

import com.longtailvideo.jwplayer.cast.CastManager;

public class chromecastClass extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CastManager.initialize(this);
    }
}
