/*
 * Drives the home screen under Robolectric by starting MainActivity and checking its bottom
 * navigation entries, its business header and its totals, which come from the stored account and
 * from rows seeded with sql(). Other tests follow the home menus and bottom sheets by reading the
 * next started Intent from the activity's shadow. One test holds the home screen's AsyncTask work
 * so that it runs after the user has moved to the Produk tab. Tab fragments are found through
 * nav_host, and the home sheet is found through the home fragment's child fragment manager.
 */
package com.valtatia.ukmmarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.Akuntansi.Transaksi;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.Produk.Produk;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;
import com.valtatia.ukmmarketing.ui.produk.ProdukFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTestBase {

    /**
     * Returns whichever fragment nav_host holds now, so after a bottom-navigation switch this is
     * the new tab rather than HomeFragment.
     */
    private static Fragment home(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_host);
    }

    /**
     * Calls idle() first so pending work has run, then returns the rows of the RecyclerView with
     * the given id inside the sheet fragment's view.
     */
    private static List<View> sheetRows(Fragment sheet, int list) {
        idle();
        return items((RecyclerView) sheet.getView().findViewById(list));
    }

    /**
     * Consumes one started Intent and gives its class name, or null when nothing was started, so a
     * test can assert that a tap opened no screen.
     */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The launcher shows the home screen and its four bottom entries. */
    @Test
    public void mainActivityShowsHomeAndFourBottomEntries() {
        MainActivity a = start(MainActivity.class, null);
        assertEquals(HomeFragment.class, home(a).getClass());
        Menu menu = ((BottomNavigationView) a.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        // The titles are compared as a list, so both the labels and their menu order must match.
        assertEquals(Arrays.asList("Home", "Produk", "Customer", "Finance"), titles);
        // no account yet: the placeholders
        assertEquals("PT USAHA ANDA", shown(a, R.id.tnamausaha));
        assertEquals("Jl. Usaha Anda No 1 Kota Lebih Maju", shown(a, R.id.talamatusaha));
        assertEquals("080.000.000.000", shown(a, R.id.ttelpusaha));
    }

    @Test
    public void homeShowsTheBusinessAndItsTotalsInRupiah() throws Exception {
        // account() returns the client id, and the header below must show the name, address and
        // phone stored with that account.
        String client = account();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // The seeds are one debet and one kredit row for this client, kredit rows keyed by the
        // account e-mail and a hutang row keyed by client. Each table also gets a stray row of 7
        // for another client or e-mail, which a missing filter would add to a total.
        sql("insert into acc_transaksi (client, tanggal, reff_debet, debet) values (?, ?, 1110, 150000)", client, now);
        sql("insert into acc_transaksi (client, tanggal, reff_kredit, kredit) values (?, ?, 4110, 40000)", client, now);
        sql("insert into acc_transaksi (client, tanggal, reff_debet, debet) values (999, ?, 1110, 7)", now);
        sql("insert into kredit (email, harga) values (?, 250000), (?, 100000), ('lain@example.com', 7)", EMAIL, EMAIL);
        sql("insert into hutang (client, harga) values (?, 70000), (999, 7)", client);
        MainActivity a = start(MainActivity.class, null);
        assertEquals("Toko Budi", shown(a, R.id.tnamausaha));
        assertEquals("Jl. Pasar 1", shown(a, R.id.talamatusaha));
        assertEquals("0811", shown(a, R.id.ttelpusaha));
        // Expected values are debet 150000, kredit 40000, profit 150000 - 40000 = 110000, kredit
        // omset 250000 + 100000 = 350000 and hutang 70000. If a stray row were counted, a figure
        // would end in 7.
        assertEquals(rp(150000), shown(a, R.id.txt_debet));
        assertEquals(rp(40000), shown(a, R.id.txt_kredit));
        assertEquals(rp(110000), shown(a, R.id.txt_profit));
        assertEquals(rp(350000), shown(a, R.id.t_omset_kredit));
        assertEquals(rp(70000), shown(a, R.id.t_omset_hutang));
    }

    @Test
    public void anEmailWithNoClientRowShowsZeroTotalsNotAnEarlierClients() throws Exception {
        sql("insert into acc_transaksi (client, tanggal, reff_debet, debet) values (?, ?, 1110, 150000)",
                account(), new Timestamp(System.currentTimeMillis()));
        // This first start proves the client's debet is visible before the account is swapped.
        assertEquals(rp(150000), shown(start(MainActivity.class, null), R.id.txt_debet));
        Db_Account db = new Db_Account(RuntimeEnvironment.getApplication());   // e-mail changed, not registered
        // The account table is emptied and refilled with the same business under another e-mail,
        // so only the e-mail used to find the client differs.
        db.deleteDataAll();
        db.insertData("baru@example.com", "Budi", "Toko Budi", "Jl. Pasar 1", "0811", "Budi", "0812");
        MainActivity a = start(MainActivity.class, null);
        // With no client row for the new e-mail, the totals drop to zero instead of keeping the
        // earlier 150000.
        assertEquals(rp(0), shown(a, R.id.txt_debet));
        assertEquals(rp(0), shown(a, R.id.txt_profit));
    }

    @Test
    public void leavingHomeWhileItsLookupRunsDoesNotCrash() throws Exception {
        account();
        // AsyncTask runnables are collected in pending instead of running, so the home screen's
        // lookup stays queued.
        List<Runnable> pending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        MainActivity a = start(MainActivity.class, null);
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_produk);
        idle();
        System.setProperty("ukm.jdbc.url", "jdbc:none:down");   // the server does not answer the lookup
        // The held lookup runs only now, after home has been replaced by the Produk tab and with
        // the server unreachable. The test passes if this late run does not crash and Produk stays
        // shown.
        pending.get(0).run();
        idle();
        assertEquals(ProdukFragment.class, home(a).getClass());
    }

    @Test
    public void homeMenuOpensProfileDeveloperPanduanAndProfileReturnReloads() throws Exception {
        account();
        MainActivity a = start(MainActivity.class, null);
        ShadowActivity sa = shadowOf(a);
        // The pengaturan item must open Profile, and its Intent is kept so that a result can be
        // delivered for it.
        sa.clickMenuItem(R.id.pengaturan);
        Intent profile = sa.getNextStartedActivity();
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        Db_Account db = new Db_Account(a);   // what Profile's Simpan leaves behind
        db.deleteDataAll();
        db.insertData(EMAIL, "Budi", "Toko Baru", "Jl. Baru 2", "0899", "Budi", "0812");
        // Returning RESULT_OK with key "1" makes home reload its header, which then shows the
        // rewritten account.
        sa.receiveResult(profile, Activity.RESULT_OK, new Intent().putExtra("key", "1"));
        idle();
        assertEquals("Toko Baru", shown(a, R.id.tnamausaha));
        assertEquals("Jl. Baru 2", shown(a, R.id.talamatusaha));
        // The about and developer items both lead to the same Developer screen.
        String developer = "com.valtatia.ukmmarketing.Help.Developer";
        sa.clickMenuItem(R.id.about);
        assertEquals(developer, started(a));
        sa.clickMenuItem(R.id.developer);
        assertEquals(developer, started(a));
        sa.clickMenuItem(R.id.panduan);
        assertEquals("com.valtatia.ukmmarketing.Help.Panduan.Panduan", started(a));
    }

    @Test
    public void homeBottomMenuOpensTransaksiAbsensiAndProdukWithTheEmail() throws Exception {
        account();
        MainActivity a = start(MainActivity.class, null);
        click(a, R.id.fab_x);
        // fab_x opens the home bottom sheet, which is taken as the home fragment's first child
        // fragment.
        List<View> rows = sheetRows(home(a).getChildFragmentManager().getFragments().get(0), R.id.rv_menu_home);
        // Each pair is the expected label and the target class for one row in order; the Karyawan
        // row opens Produk.
        String[][] want = {{"Transaksi", Transaksi.class.getName()},
                {"Absensi", "com.valtatia.ukmmarketing.Karyawan.Absensi"}, {"Karyawan", Produk.class.getName()}};
        for (int i = 0; i < want.length; i++) {
            assertEquals(want[i][0], text(rows.get(i), R.id.tmenu));
            rows.get(i).findViewById(R.id.cv_menu).performClick();
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(want[i][1], in.getComponent().getClassName());
            // Each of the first three rows passes the account e-mail as pe_email.
            assertEquals(EMAIL, in.getStringExtra("pe_email"));
        }
        // The fourth row, Analisa, starts no activity.
        assertEquals("Analisa", text(rows.get(3), R.id.tmenu));
        rows.get(3).findViewById(R.id.cv_menu).performClick();
        assertNull(started(a));
    }

    @Test
    public void financeEntryShowsEightEntriesWithoutTargets() throws Exception {
        account();
        MainActivity a = start(MainActivity.class, null);
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_finance);
        idle();
        // The finance sheet is found by the tag "finance" on the activity's fragment manager, not
        // under the home fragment.
        List<View> rows = sheetRows(a.getSupportFragmentManager().findFragmentByTag("finance"), R.id.rv_bottom_finance);
        List<String> titles = new ArrayList<>();
        // Every row is tapped in turn; because started Intents queue up, the single null check
        // after the loop covers all eight taps.
        for (View row : rows) {
            titles.add(text(row, R.id.tmenu));
            row.findViewById(R.id.cv_menu).performClick();
        }
        assertEquals(Arrays.asList("Kas Masuk", "Kas Keluar", "Arus Kas", "Persediaan Barang", "Inventaris",
                "Laba Rugi", "Jurnal Transaksi", "Laporan Keuangan"), titles);
        assertNull(started(a));
    }

    @Test
    public void withoutAnAccountTheBottomMenuOpensProfile() {
        // No account() call is made here, so no account row exists.
        MainActivity a = start(MainActivity.class, null);
        click(a, R.id.fab_x);
        assertEquals(Profile.class.getName(), started(a));   // the sheet itself finds no account
        sheetRows(home(a).getChildFragmentManager().getFragments().get(0), R.id.rv_menu_home)
                .get(0).findViewById(R.id.cv_menu).performClick();
        assertEquals(Profile.class.getName(), started(a));   // and so does the tapped Transaksi entry
    }
}
