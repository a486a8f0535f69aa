/*
 * Hosts the app's bottom navigation: Home and Produk replace the fragment in nav_host, while
 * Customer and Finance open bottom sheets over the page already shown. A new HomeFragment is added
 * only on first creation; after a recreation the fragment manager brings back the previous page.
 */
package com.valtatia.ukmmarketing;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valtatia.ukmmarketing.ui.BottomMenu.BottomCustomer;
import com.valtatia.ukmmarketing.ui.BottomMenu.BottomFinance;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;
import com.valtatia.ukmmarketing.ui.produk.ProdukFragment;

/**
 * The launcher: a bottom navigation whose Home and Produk entries swap the fragment above it, and
 * whose Customer and Finance entries open their menu sheets.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Returning true marks the tapped item as selected; the sheet entries return false so the
        // highlighted tab stays on the page still visible underneath.
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        show(new HomeFragment());
                        return true;
                    case R.id.navigation_produk:
                        show(new ProdukFragment());
                        return true;
                    case R.id.navigation_customer:
                        // Each tap creates and shows a new sheet instance under this tag; the same
                        // happens for Finance below.
                        new BottomCustomer().show(getSupportFragmentManager(), "customer");
                        return false;
                    case R.id.navigation_finance:
                        new BottomFinance().show(getSupportFragmentManager(), "finance");
                        return false;
                }
                return false;
            }
        });
        // Skipped when savedInstanceState is present, because the restored fragment is already
        // attached and replacing it would discard it for a new one.
        if (savedInstanceState == null) show(new HomeFragment());
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment is in nav_host first, so only one of these pages is
        // attached at a time; the transaction is not added to the back stack, so Back leaves the
        // activity instead of returning to the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host, fragment).commit();
    }
}
