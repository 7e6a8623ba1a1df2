// Stand-in for the JW Player SDK's player events (a renderer, not served).
package com.longtailvideo.jwplayer.events.listeners;

public interface VideoPlayerEvents {
    interface OnPlayListener {
        void onPlay();
    }

    interface OnIdleListener {
        void onIdle();
    }
}
