/*
 * Ties the window's keep-screen-on flag to the JW player's state. The constructor registers the
 * instance as both the play and the idle listener of the given view. After that, each play event
 * sets FLAG_KEEP_SCREEN_ON on the window and each idle event clears it, and nothing ever
 * unregisters it.
 */
package tv.zaltaria.app.zaltaria;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Keeps the screen on while the player plays and lets it turn off once playback stops.
 */
public class KeepScreenOnHandler implements VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnIdleListener {
    private final Window window;

    public KeepScreenOnHandler(JWPlayerView playerView, Window window) {
        this.window = window;
        playerView.addOnPlayListener(this);
        playerView.addOnIdleListener(this);
    }

    @Override
    public void onPlay() {
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onIdle() {
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
