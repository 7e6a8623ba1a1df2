/*
 * Shown when main finds no network. retry, bound to the layout's button, starts main again so it
 * runs its network check anew, and finishes this screen so it does not stay beneath main.
 */
package tv.zaltaria.app.zaltaria;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class noInternet extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
    }

    // The retry button: main checks the network again.
    public void retry(View view) {
        startActivity(new Intent(this, main.class));
        finish();
    }
}
