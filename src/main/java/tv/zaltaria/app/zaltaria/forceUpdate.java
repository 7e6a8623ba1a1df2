/*
 * Update-required screen. update, bound to the layout's button, builds the market: details URI
 * from getPackageName at run time, so the link always follows the installed package id.
 */
package tv.zaltaria.app.zaltaria;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class forceUpdate extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
    }

    // The update button opens the app's store page.
    public void update(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }
}
