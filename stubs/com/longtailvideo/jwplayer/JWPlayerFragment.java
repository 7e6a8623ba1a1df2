// Stand-in for the JW Player SDK (a renderer, not served): a framework Fragment whose view is the player.
package com.longtailvideo.jwplayer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class JWPlayerFragment extends Fragment {
    private JWPlayerView player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        player = new JWPlayerView(inflater.getContext());
        return player;
    }

    public JWPlayerView getPlayer() {
        return player;
    }

    public void setFullscreenOnDeviceRotate(boolean fullscreenOnDeviceRotate) {
        // No device rotation to follow here.
    }
}
