// Stand-in for the JW Player SDK's cast support (a renderer, not served): there is no cast device here.
package com.longtailvideo.jwplayer.cast;

import android.content.Context;

public class CastManager {
    /**
     * Empty here; the real call sets up casting.
     */
    public static void initialize(Context context) {
    }
}
