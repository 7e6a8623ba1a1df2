/*
 * Full-screen live-stream player. onCreate sets up cast support and the layout, forces full screen
 * and keep-screen-on, reads the userRank and url extras and hands the url to loadPlayer. For rank
 * 0 alone it also requests an interstitial that shows itself as soon as it loads. Back needs two
 * presses within two seconds to stop the player and close.
 */
package tv.zaltaria.app.zaltaria;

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
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

/**
 * Plays the "url" extra, a TV stream, straight in the JW player: no redirect lookup, poster or
 * captions as in zaltariaPlayer.
 */
public class tvPlayer extends AppCompatActivity {
    InterstitialAd mInterstitialAd;
    public String userRank;
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CastManager.initialize(this);
        setContentView(R.layout.activity_zaltaria_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set before playback starts; KeepScreenOnHandler clears it whenever the player goes idle,
        // as after the stop on the second back press, and sets it again on play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        this.userRank = extras.getString("userRank");
        // The rank extra is a decimal string; any value other than 0 skips the ad block, so
        // mInterstitialAd stays null.
        int thisIsMyRank = Integer.parseInt(this.userRank);
        loadPlayer(extras.getString("url"));
        if (thisIsMyRank == 0) {
            this.mInterstitialAd = new InterstitialAd(this);
            this.mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            AdRequest adRequest = new AdRequest.Builder().build();
            this.mInterstitialAd.loadAd(adRequest);
            this.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Shows the ad the moment it is ready, over the player that loadPlayer has
                    // already set loading.
                    tvPlayer.this.showInterstitial();
                }
            });
        }
    }

    private void showInterstitial() {
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
    }

    public void loadPlayer(String url) {
        JWPlayerFragment playerFragment = (JWPlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
        // Rotating the device does not switch the player to full screen by itself.
        playerFragment.setFullscreenOnDeviceRotate(false);
        JWPlayerView mPlayerView = playerFragment.getPlayer();
        mPlayerView.load(new PlaylistItem.Builder().file(url).build());
        new KeepScreenOnHandler(mPlayerView, getWindow());
    }

    @Override
    public void onBackPressed() {
        // Second press inside the window: stops the player, then finishes. Presses at 0 s and 1.5
        // s close the player; presses at 0 s and 2.5 s only toast twice, because the delayed reset
        // ran in between.
        if (this.doubleBackToExitPressedOnce) {
            JWPlayerFragment playerFragment = (JWPlayerFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
            playerFragment.getPlayer().stop();
            finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Clique novamente para fechar o player", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvPlayer.this.doubleBackToExitPressedOnce = false;
            }
        }, 2000L);
    }
}
