/*
 * Static help screen: it inflates the guide layout and sets the toolbar as the action bar with an
 * up arrow; all guide content comes from the layout.
 */
package com.valtatia.ukmmarketing.Help.Panduan;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valtatia.ukmmarketing.R;

/** A short guide to the app's menus. */
public class Panduan extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panduan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
