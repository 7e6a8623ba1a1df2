/*
 * Full-screen JW Player activity that receives a URL, poster, optional subtitle id and user rank
 * through its intent. It first resolves the URL on a background AsyncTask by reading the Location
 * header of an HTTPS request whose redirects are not followed. Only when that succeeds does it
 * load the resolved address into the player fragment, with the poster and an optional Portuguese
 * caption track. Rank 0 users also get an interstitial shown as soon as it loads, independent of
 * the player. The screen stays on, and back must be pressed twice within two seconds, which stops
 * playback and finishes.
 */
package tv.zaltaria.app.zaltaria;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.longtailvideo.jwplayer.JWPlayerFragment;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.cast.CastManager;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class zaltariaPlayer extends AppCompatActivity {
    public String fposter;
    public String fsub;
    public String furl;
    InterstitialAd mInterstitialAd;
    public String userRank;
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CastManager.initialize(this);
        setContentView(R.layout.activity_zaltaria_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on for the whole time the activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        this.furl = extras.getString("url");
        this.fposter = extras.getString("poster");
        // The sub extra may be absent; loadPlayer adds captions only when it is non-null and
        // non-empty.
        this.fsub = extras.getString("sub");
        this.userRank = extras.getString("userRank");
        int thisIsMyRank = Integer.parseInt(this.userRank);
        // Resolution starts before the ad setup and runs independently of it; the player loads
        // from onPostExecute.
        new RetrieveFeedTask().execute(this.furl);
        if (thisIsMyRank == 0) {
            this.mInterstitialAd = new InterstitialAd(this);
            this.mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            AdRequest adRequest = new AdRequest.Builder().build();
            this.mInterstitialAd.loadAd(adRequest);
            this.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    zaltariaPlayer.this.showInterstitial();
                }
            });
        }
    }

    private void showInterstitial() {
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
    }

    /**
     * Called on the UI thread from onPostExecute with the redirect target; the layout must hold
     * the JWPlayerFragment under playerFragment.
     */
    public void loadPlayer(final String url) {
        JWPlayerFragment playerFragment = (JWPlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
        playerFragment.setFullscreenOnDeviceRotate(false);
        final JWPlayerView mPlayerView = playerFragment.getPlayer();
        PlaylistItem video = new PlaylistItem.Builder().file(url).image(this.fposter).build();
        // A null or empty sub skips captions. Otherwise one caption track is built from the
        // subtitle endpoint with the sub value encoded and labelled Português.
        if (this.fsub != null && !this.fsub.isEmpty()) {
            List<Caption> captionTracks = new ArrayList<>();
            Caption captionSp = new Caption.Builder().file("http://app.example/getSubtitles.php?sub=" + Uri.encode(this.fsub)).label("Português").build();
            captionTracks.add(captionSp);
            video.setCaptions(captionTracks);
        }
        mPlayerView.load(video);
        new KeepScreenOnHandler(mPlayerView, getWindow());
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms stops the player before finishing.
        if (this.doubleBackToExitPressedOnce) {
            JWPlayerFragment playerFragment = (JWPlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
            JWPlayerView mPlayerView = playerFragment.getPlayer();
            mPlayerView.stop();
            finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Clique novamente para fechar o player", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                zaltariaPlayer.this.doubleBackToExitPressedOnce = false;
            }
        }, 2000L);
    }

    // Resolves the redirect target of the given URL and loads it into the player.
    class RetrieveFeedTask extends AsyncTask<String, Void, Long> {
        /**
         * Holds any failure from doInBackground; onPostExecute loads the player only when this is
         * null.
         */
        private Exception exception;
        /**
         * Location header of the first response, or null when the server sent none.
         */
        private String header;

        RetrieveFeedTask() {
        }

        @Override
        protected Long doInBackground(String... urls) {
            try {
                // Only urls[0] is used. A plain http URL makes the cast below throw, and that
                // exception is caught and stored, so no player is loaded.
                URL url = new URL(urls[0]);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                // Redirects are not followed, so the first response's Location header is read;
                // getHeaderField sends the request implicitly.
                conn.setInstanceFollowRedirects(false);
                this.header = conn.getHeaderField("Location");
                conn.disconnect();
            } catch (Exception e) {
                this.exception = e;
            }
            // The Long result is unused and is always null.
            return null;
        }

        @Override
        protected void onPostExecute(Long feed) {
            // On failure nothing loads and the player stays empty; when no Location was sent, a
            // null header is passed through unchanged.
            if (this.exception == null) {
                zaltariaPlayer.this.loadPlayer(this.header);
            }
        }
    }
}
