/*
 * Shows the app name from resources and the installed version name, with the toolbar's up arrow
 * enabled.
 */
package com.valtatia.ukmmarketing.Help;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valtatia.ukmmarketing.R;

/** About screen: the app's name and version. */
public class Developer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String versi;
        try {
            // Any failure in the lookup falls back to "-", so the text then reads as the app name
            // followed by "Versi -".
            versi = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
            versi = "-";
        }
        ((TextView) findViewById(R.id.tversi)).setText(getString(R.string.app_name) + "\nVersi " + versi);
    }
}
