// Stand-in for the JW Player SDK's player view (a renderer, not served): it keeps the item it plays and
// tells its listeners when playing starts and stops; it decodes and draws nothing.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.view.View;

import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JWPlayerView extends View {
    private final List<VideoPlayerEvents.OnPlayListener> playListeners = new CopyOnWriteArrayList<>();
    private final List<VideoPlayerEvents.OnIdleListener> idleListeners = new CopyOnWriteArrayList<>();
    private volatile PlaylistItem playlistItem;

    public JWPlayerView(Context context) {
        super(context);
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        playListeners.add(listener);
    }

    public void addOnIdleListener(VideoPlayerEvents.OnIdleListener listener) {
        idleListeners.add(listener);
    }

    /**
     * Plays the item; like a real player, it lays its view out again at once, so only the main thread
     * may call this, and it starts on the main thread after this returns.
     */
    public void load(PlaylistItem item) {
        requestLayout();
        playlistItem = item;
        post(new Runnable() {
            @Override
            public void run() {
                // Every load ends in onPlay here, whatever the item holds; a real player reports
                // play only once the media actually starts, and may report an error instead.
                for (VideoPlayerEvents.OnPlayListener listener : playListeners) {
                    listener.onPlay();
                }
            }
        });
    }

    public void stop() {
        for (VideoPlayerEvents.OnIdleListener listener : idleListeners) {
            listener.onIdle();
        }
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }
}
