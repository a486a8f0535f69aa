/*
 * Covers product stock, purchase, sale and return entries and the journal rows they write to
 * acc_transaksi. Each test starts from an account whose client id is placed in
 * HomeFragment.stIdClient, plus the two master products SABUN and TEH. entry() fills and saves a
 * form, and JOURNAL reads rows in id order, so tests index rows as debet and kredit pairs: each
 * save writes two rows under one kodetrans. The Produk tab's charts are read back through bars().
 * started() reduces the next Intent to its short class name plus any pe_email, so menu targets
 * compare as text.
 */
package com.valtatia.ukmmarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valtatia.ukmmarketing.Produk.Master.MasterBarang;
import com.valtatia.ukmmarketing.Produk.PembelianProduk;
import com.valtatia.ukmmarketing.Produk.PembelianProdukEdit;
import com.valtatia.ukmmarketing.Produk.PenjualanProduk;
import com.valtatia.ukmmarketing.Produk.Produk;
import com.valtatia.ukmmarketing.Produk.ProdukDetail;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;
import com.valtatia.ukmmarketing.ui.produk.ReturProduk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The Produk tab, its bottom menu, stock, purchase, sale, return and products master. */
public class ProdukTest extends AppTestBase {
    /**
     * Column positions matter: 0 to 6 are reff_debet, reff_kredit, produk, unit, debet, kredit and
     * kodetrans, and tests pick values by these indexes.
     */
    static final String JOURNAL = "select reff_debet, reff_kredit, produk, unit, debet, kredit, kodetrans from acc_transaksi order by id";

    @Before
    public void products() throws Exception {
        // Runs before each test. The new client id goes into the static HomeFragment.stIdClient,
        // which later kodetrans values start with, and SABUN and TEH become the products the forms
        // offer.
        HomeFragment.stIdClient = account();
        sql("insert into master_barang (client, barang) values (?, 'SABUN'), (?, 'TEH')", HomeFragment.stIdClient, HomeFragment.stIdClient);
    }

    /** Fills a product entry form (purchase, sale or return), ticks the given boxes and saves. */
    static Activity entry(Class<? extends Activity> type, String barang, String unit, String harga, int... clicks) {
        Activity a = start(type, new Intent().putExtra("pe_email", EMAIL));
        Spinner sp = a.findViewById(R.id.sp_produk);
        // Selects the spinner entry equal to barang; passing "PILIH BARANG" chooses the entry that
        // saving refuses.
        for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).equals(barang)) sp.setSelection(i);
        ((TextView) a.findViewById(R.id.tunit)).setText(unit);
        ((TextView) a.findViewById(R.id.tharga)).setText(harga);
        // Checkbox ids are clicked in the given order before fab saves, so repeated or paired ids
        // check how the boxes toggle each other.
        for (int id : clicks) click(a, id);
        click(a, R.id.fab);
        return a;
    }

    static Fragment produkTab() {
        // Opens MainActivity, switches the bottom navigation to Produk and returns the fragment
        // then held by nav_host.
        MainActivity main = start(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_produk);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host);
    }

    /**
     * Copies each bar's x label and value into out and returns out's text. A LinkedHashMap keeps
     * the chart's own order, and a TreeMap sorts by label.
     */
    static String bars(Fragment f, int id, Map<String, Float> out) {
        BarData d = ((HorizontalBarChart) f.getView().findViewById(id)).getData();
        for (BarEntry e : d.getDataSet().getEntries()) out.put(d.getXVals().get(e.getXIndex()), e.getVal());
        return out.toString();
    }

    static String started(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // The short class name is relative to the app package, as in .Produk.Produk, and pe_email
        // is appended after a space when present. If nothing was started, the null Intent throws a
        // NullPointerException.
        return i.getComponent().getShortClassName() + (i.hasExtra("pe_email") ? " " + i.getStringExtra("pe_email") : "");
    }

    @Test
    public void produkTabChartsAndMenu() throws Exception {
        // Purchases 10 SABUN and 5 TEH, then returns 2 SABUN.
        entry(PembelianProduk.class, "SABUN", "10", "100000");
        entry(PembelianProduk.class, "TEH", "5", "50000");
        entry(ReturProduk.class, "SABUN", "2", "20000");
        Fragment tab = produkTab();
        // Stock is purchases less returns: SABUN 10 - 2 = 8 and TEH 5, with the chart listing TEH
        // first.
        assertEquals("{TEH=5.0, SABUN=8.0}", bars(tab, R.id.chart_persediaan, new LinkedHashMap<>()));
        assertEquals("{SABUN=10.0, TEH=5.0}", bars(tab, R.id.chart_pembelian, new TreeMap<>()));
        // The return appears in the sales chart as SABUN -2.
        assertEquals("{SABUN=-2.0}", bars(tab, R.id.chart_penjualan, new TreeMap<>()));
        Activity main = tab.getActivity();
        List<String> got = new ArrayList<>();
        for (int id : new int[]{R.id.masterbarang, R.id.panduan, R.id.suplier}) {
            // Each menu id is passed straight to the fragment's onOptionsItemSelected as a
            // RoboMenuItem, and the started target is recorded.
            tab.onOptionsItemSelected(new RoboMenuItem(id));
            got.add(started(main));
        }
        assertEquals("[.Produk.Master.MasterBarang, .Help.Panduan.Panduan, .SuplierKreditur.SuplierAdd]", got.toString());
    }

    @Test
    public void bottomProdukOpensEachEntryWithAccountEmail() throws Exception {
        Fragment tab = produkTab();
        click(tab.getActivity(), R.id.fab_x);
        Fragment sheet = tab.getChildFragmentManager().getFragments().get(0);
        List<String> got = new ArrayList<>();
        // Each sheet row is tapped in order, so the expected list fixes both the targets and the
        // row order.
        for (android.view.View item : items((RecyclerView) sheet.getView().findViewById(R.id.rv_menu_produk))) {
            item.findViewById(R.id.cv_menu).performClick();
            got.add(started(tab.getActivity()));
        }
        assertEquals("[.Produk.Produk " + EMAIL + ", .Produk.PembelianProduk " + EMAIL + ", .Produk.PenjualanProduk " + EMAIL
                + ", .ui.produk.ReturProduk " + EMAIL + "]", got.toString());
    }

    @Test
    public void stockShowsSumAndHppThenDetailAndEdit() throws Exception {
        entry(PembelianProduk.class, "SABUN", "10", "100000");
        entry(PembelianProduk.class, "SABUN", "2", "30000");
        Produk produk = start(Produk.class, new Intent().putExtra("pe_email", EMAIL));
        ListView lv = produk.findViewById(R.id.lv_produk);
        Map<?, ?> row = (Map<?, ?>) lv.getAdapter().getItem(0);
        // Columns A, B and C of the row hold name, units and HPP. Twelve units cost 100000 + 30000
        // = 130000, so the HPP is 130000 / 12 = 10833.33.
        assertEquals("SABUN 12 " + rp(10833.33), row.get("A") + " " + row.get("B") + " " + row.get("C"));
        click(produk, R.id.fab);
        assertEquals(".Produk.PembelianProduk", started(produk));

        // Tapping the stock row opens ProdukDetail, which has one row per purchase.
        lv.performItemClick(null, 0, 0);
        ProdukDetail detail = (ProdukDetail) next(produk);
        ListView rows = detail.findViewById(R.id.lv_produk);
        assertEquals(2, rows.getAdapter().getCount());
        // Detail row order is not relied on; the row whose G column reads ": 10 BIJI" is taken as
        // the 10-unit purchase.
        int ten = ": 10 BIJI".equals(((Map<?, ?>) rows.getAdapter().getItem(0)).get("G")) ? 0 : 1;
        rows.performItemClick(null, ten, 0);
        PembelianProdukEdit edit = (PembelianProdukEdit) next(detail);
        assertEquals("10", ((TextView) edit.findViewById(R.id.tunit)).getText().toString());
        ((TextView) edit.findViewById(R.id.tunit)).setText("8");
        ((TextView) edit.findViewById(R.id.tharga)).setText("90000");
        click(edit, R.id.fab);
        // Saving finishes the edit with RESULT_OK.
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        List<String[]> j = rows(JOURNAL);
        // The edited pair still sorts first by id, so its rows were rewritten rather than
        // appended: debet 1170 SABUN 8 for 90000, and kredit 1110 for 90000.
        assertEquals("1170 SABUN 8 90000", j.get(0)[0] + " " + j.get(0)[2] + " " + j.get(0)[3] + " " + j.get(0)[4]);
        assertEquals("1110 90000", j.get(1)[1] + " " + j.get(1)[5]);
    }

    @Test
    public void purchaseWritesPairUnderOneKodetransAndClearsForm() throws Exception {
        Activity a = entry(PembelianProduk.class, "SABUN", "10", "100000");
        List<String[]> j = rows(JOURNAL);
        // kodetrans (column 6) is cut out of the joined text before comparing. The kredit row has
        // no produk, so it prints as null.
        assertEquals("1170 0 SABUN 10 100000 0", String.join(" ", j.get(0)).replace(" " + j.get(0)[6], ""));
        assertEquals("0 1110 null 0 0 100000", String.join(" ", j.get(1)).replace(" " + j.get(1)[6], ""));
        // Both rows share one kodetrans, which begins with the client id and a slash.
        assertEquals(j.get(0)[6], j.get(1)[6]);
        assertTrue(j.get(0)[6].startsWith(HomeFragment.stIdClient + "/"));
        assertEquals("Berhasil Disimpan...!!!", ShadowToast.getTextOfLatestToast());
        // After saving, the form resets, with the spinner back at position 0 and the units field
        // empty.
        assertEquals(0, ((Spinner) a.findViewById(R.id.sp_produk)).getSelectedItemPosition());
        assertEquals("", ((TextView) a.findViewById(R.id.tunit)).getText().toString());
    }

    @Test
    public void hutangCreditsHutangDagangAndTunaiSwitchesBackToKas() throws Exception {
        // Ticking hutang shows HUTANG DAGANG as the credit account and unticks tunai.
        Activity a = entry(PembelianProduk.class, "TEH", "4", "40000", R.id.cb_hutang);
        assertEquals("HUTANG DAGANG", ((TextView) a.findViewById(R.id.tnamaakunkredit)).getText().toString());
        assertFalse(((CheckBox) a.findViewById(R.id.cb_tunai)).isChecked());
        // With hutang ticked and then tunai, tunai takes over and the kredit goes to 1110.
        entry(PembelianProduk.class, "TEH", "1", "10000", R.id.cb_hutang, R.id.cb_tunai);
        entry(PembelianProduk.class, "TEH", "1", "10000", R.id.cb_tunai);               // unticking one ticks the other
        // Ticking hutang twice on a sale leaves it unticked, so the kredit goes back to 1110.
        entry(PenjualanProduk.class, "TEH", "1", "10000", R.id.cb_hutang, R.id.cb_hutang);
        List<String[]> j = rows(JOURNAL);
        // The odd rows are the kredit halves of the four pairs: 2110, 1110, 2110 and 1110 for
        // hutang, hutang then tunai, tunai alone and hutang twice.
        assertEquals("2110 1110 2110 1110", j.get(1)[1] + " " + j.get(3)[1] + " " + j.get(5)[1] + " " + j.get(7)[1]);
    }

    @Test
    public void saleWritesThePair() throws Exception {
        entry(PenjualanProduk.class, "TEH", "3", "45000");
        List<String[]> j = rows(JOURNAL);
        // A sale of 3 TEH for 45000 writes debet 1170 and kredit 1110, each for 45000.
        assertEquals("1170 TEH 3 45000", j.get(0)[0] + " " + j.get(0)[2] + " " + j.get(0)[3] + " " + j.get(0)[4]);
        assertEquals("1110 45000", j.get(1)[1] + " " + j.get(1)[5]);
    }

    @Test
    public void returnCreditsStockWithNegativeUnitsAndLowersStock() throws Exception {
        entry(PembelianProduk.class, "SABUN", "10", "100000");
        // The return's pair follows the purchase's two rows, as rows 2 and 3.
        entry(ReturProduk.class, "SABUN", "2", "20000");
        assertEquals("Berhasil Disimpan...!!!", ShadowToast.getTextOfLatestToast());
        List<String[]> j = rows(JOURNAL);
        // The return pair is debet 1110 for 20000 and kredit 1170 with SABUN at -2 units, under
        // one kodetrans.
        assertEquals("1110 0 null 0 20000 0", String.join(" ", j.get(2)).replace(" " + j.get(2)[6], ""));
        assertEquals("0 1170 SABUN -2 0 20000", String.join(" ", j.get(3)).replace(" " + j.get(3)[6], ""));
        assertEquals(j.get(2)[6], j.get(3)[6]);
        Produk produk = start(Produk.class, new Intent().putExtra("pe_email", EMAIL));
        // Stock becomes 10 - 2 = 8.
        assertEquals("8", ((Map<?, ?>) ((ListView) produk.findViewById(R.id.lv_produk)).getAdapter().getItem(0)).get("B"));
    }

    @Test
    public void returnWithoutProductIsRefused() throws Exception {
        // With no product chosen, the save is refused with a toast and no journal row is written.
        entry(ReturProduk.class, "PILIH BARANG", "2", "20000");
        assertEquals("Silahkan Pilih Barang", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(JOURNAL).size());
    }

    @Test
    public void purchaseAndSaleWithoutProductAreRefused() throws Exception {
        for (Class<? extends Activity> type : java.util.Arrays.asList(PembelianProduk.class, PenjualanProduk.class)) {
            entry(type, "PILIH BARANG", "2", "20000");
            assertEquals("Silahkan Pilih Barang", ShadowToast.getTextOfLatestToast());
        }
        // Neither refused form writes a journal row.
        assertEquals(0, rows(JOURNAL).size());
    }

    /** The server refuses the kredit row (a check on kredit): the debet row goes back with it. */
    @Test
    public void refusedKreditLeavesNoHalfPair() throws Exception {
        // The first purchase of 40000 is kept for a later edit, and its debet row supplies the id
        // and kodetrans.
        entry(PembelianProduk.class, "SABUN", "10", "40000");
        String[] r = rows("select id, kodetrans from acc_transaksi where debet > 0").get(0);
        // From here on, the database rejects any kredit above 50000.
        sql("alter table acc_transaksi add constraint kredit_max check (kredit <= 50000)");
        // Purchase, sale and return at 60000 each fail on their kredit row, and their debet rows
        // must not remain either.
        entry(PembelianProduk.class, "SABUN", "1", "60000");
        entry(PenjualanProduk.class, "TEH", "1", "60000");
        entry(ReturProduk.class, "SABUN", "1", "60000");
        PembelianProdukEdit edit = start(PembelianProdukEdit.class, new Intent().putExtra("pe_id", r[0]).putExtra("pe_kodetransaksi", r[1]));
        ((TextView) edit.findViewById(R.id.tharga)).setText("90000");
        // The edit to 90000 also fails, shows "Gagal...!!!" and leaves the original 40000 pair
        // unchanged.
        click(edit, R.id.fab);
        assertEquals("Gagal...!!!", ShadowToast.getTextOfLatestToast());
        List<String[]> j = rows(JOURNAL);
        // Only the first purchase's two rows remain.
        assertEquals(2, j.size());
        assertEquals("40000 40000", j.get(0)[4] + " " + j.get(1)[5]);
    }

    @Test
    public void stockNettingToZeroStillLists() throws Exception {
        entry(PembelianProduk.class, "SABUN", "2", "20000");
        entry(ReturProduk.class, "SABUN", "2", "20000");
        Produk produk = start(Produk.class, new Intent().putExtra("pe_email", EMAIL));
        // Buying 2 and returning 2 nets SABUN to 0 units, and the product is still listed showing
        // 0.
        assertEquals("0", ((Map<?, ?>) ((ListView) produk.findViewById(R.id.lv_produk)).getAdapter().getItem(0)).get("B"));
    }

    @Test
    public void detailAndEditKeepTheirRowOnRecreationAndEditOfNoRowSaysSo() throws Exception {
        entry(PembelianProduk.class, "SABUN", "10", "100000");
        String[] r = rows("select id, kodetrans from acc_transaksi where debet > 0").get(0);
        // ProdukDetail is recreated before reading and still lists SABUN's single purchase.
        ProdukDetail d = Robolectric.buildActivity(ProdukDetail.class, new Intent().putExtra("pe_produk", "SABUN")).setup().recreate().get();
        idle();
        assertEquals(1, ((ListView) d.findViewById(R.id.lv_produk)).getAdapter().getCount());
        PembelianProdukEdit e = Robolectric.buildActivity(PembelianProdukEdit.class,
                new Intent().putExtra("pe_id", r[0]).putExtra("pe_kodetransaksi", r[1])).setup().recreate().get();
        idle();
        // The recreated edit still has SABUN selected.
        assertEquals("SABUN", ((Spinner) e.findViewById(R.id.sp_produk)).getSelectedItem());
        // pe_id "0" matches no row, so loading fails with a toast.
        start(PembelianProdukEdit.class, new Intent().putExtra("pe_id", "0"));
        assertEquals("GAGAL Load !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void masterBarangAddsListsAndDeletes() throws Exception {
        MasterBarang m = start(MasterBarang.class, new Intent());
        ((TextView) m.findViewById(R.id.tbarang)).setText("kopi");
        // kopi is saved as KOPI and listed first, with SABUN and TEH making three rows.
        click(m, R.id.btn_simpan);
        ListView lv = m.findViewById(R.id.lv_masterbarang);
        assertEquals("KOPI", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("B"));
        assertEquals(3, lv.getAdapter().getCount());
        // Long-pressing position 0 and pressing the positive button deletes KOPI from both the
        // list and the table.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, ((ListView) m.findViewById(R.id.lv_masterbarang)).getAdapter().getCount());
        assertEquals("[]", rows("select id from master_barang where barang = 'KOPI'").toString());
    }
}
