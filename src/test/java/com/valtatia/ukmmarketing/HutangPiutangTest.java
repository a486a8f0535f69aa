/*
 * Tests the receivables (Kredit) and payables (Hutang) screens against the database. It covers
 * adding rows through KreditAdd and HutangAdd, lists and totals after a pull-to-refresh, search
 * from the toolbar, and long-press edit or delete. Helpers fill forms, read RecyclerView rows and
 * the tomset total, and seed customers whose ids are then compared with stored columns. Some tests
 * call hold() before a series of taps and release() afterwards, so that overlapping reloads and
 * deletes complete in a chosen order. One test points ukm.jdbc.url at an unreachable address to
 * check the failure toast.
 */
package com.valtatia.ukmmarketing;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatia.ukmmarketing.Form.Customer.CustomerDetail;
import com.valtatia.ukmmarketing.HutangPiutang.Hutang.Hutang;
import com.valtatia.ukmmarketing.HutangPiutang.Hutang.HutangAdd;
import com.valtatia.ukmmarketing.HutangPiutang.Piutang.Kredit;
import com.valtatia.ukmmarketing.HutangPiutang.Piutang.KreditAdd;
import com.valtatia.ukmmarketing.HutangPiutang.Piutang.KreditEdit;
import com.valtatia.ukmmarketing.SuplierKreditur.Kreditur;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HutangPiutangTest extends AppTestBase {

    /** Fills KreditAdd's or HutangAdd's form with the spinner entry named and saves it. */
    private static void save(Activity add, int spinner, String name, String produk, String harga) {
        Spinner sp = add.findViewById(spinner);
        // Selects the spinner entry equal to name. If nothing matches, the spinner keeps its
        // current entry; if several match, the last one wins.
        for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).equals(name)) sp.setSelection(i);
        ((EditText) add.findViewById(R.id.tproduk)).setText(produk);
        ((EditText) add.findViewById(R.id.tharga)).setText(harga);
        ((EditText) add.findViewById(R.id.ttenor)).setText("5");
        ((EditText) add.findViewById(R.id.tangsuran)).setText("100000");
        ((EditText) add.findViewById(R.id.ttempo)).setText("10");
        // Tenor 5, angsuran 100000 and tempo 10 are fixed, so stored rows show 5, 100000.0 and 10.
        // Every caller expects the save to succeed, because the "Saved...!!!" toast is asserted
        // here.
        click(add, R.id.fab);
        assertEquals("Saved...!!!", ShadowToast.getTextOfLatestToast());
    }

    private static List<View> list(Activity a, int rv) {
        return items((RecyclerView) a.findViewById(rv));
    }

    /**
     * tomset shows the sum of the listed rows' harga, for example 500000 for a single TV row.
     */
    private static String total(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.tomset);
    }

    /**
     * Submits q through the toolbar's cs_filter SearchView, idles, then checks how many rows
     * remain; an empty q brings back the unfiltered list.
     */
    private static void search(Activity a, int rv, String q, int rowsLeft) throws Exception {
        ((SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.cs_filter).getActionView()).setQuery(q, true);
        idle();
        assertEquals(rowsLeft, list(a, rv).size());
    }

    /**
     * Inserts a customer for the account e-mail and returns max(id), the id just given to this
     * row, as a string to compare with stored idcustomer values.
     */
    private static String customer(String nama) throws Exception {
        sql("insert into customer (client, nama, nohp) values (?, ?, '08111')", EMAIL, nama);
        return rows("select max(id) from customer").get(0)[0];
    }

    /** Customer sheet -> Piutang: add through KreditAdd, swipe shows the row and sum, tap opens CustomerDetail. */
    @Test public void receivables() throws Exception {
        account();
        // A second customer exists, so the stored idcustomer shows which spinner entry was
        // actually chosen.
        String budi = customer("Budi");
        customer("Zaki");
        Kredit k = (Kredit) customerEntry("Piutang");
        click(k, R.id.fab);
        save(next(k), R.id.sp_customer, "Budi", "TV", "500000");
        // harga and setoran come back as reals (500000.0, 100000.0), and setoran holds the form's
        // angsuran.
        assertEquals(Arrays.asList(EMAIL, budi, "TV", "500000.0", "5", "100000.0", "10"),
                Arrays.asList(rows("select email, idcustomer, produk, harga, tenor, setoran, tgltempo from kredit").get(0)));
        // The new row appears only after the swipe-to-refresh, giving one row and a total of
        // 500000.
        pullDown(k, R.id.sw_kredit);
        List<View> rows = list(k, R.id.rv_kredit);
        assertEquals(1, rows.size());
        assertEquals("TV", text(rows.get(0), R.id.tproduk));
        assertEquals(rp(500000), text(rows.get(0), R.id.tharga));
        assertEquals(rp(500000), total(k));
        rows.get(0).findViewById(R.id.ly_kredit).performClick();
        assertEquals(CustomerDetail.class.getName(), shadowOf(k).getNextStartedActivity().getComponent().getClassName());
    }

    /** Customer sheet -> Hutang: Kreditur from its menu (add, delete), HutangAdd with the chosen kreditur, swipe shows row, name and total. */
    @Test public void payables() throws Exception {
        String client = account();
        Hutang h = (Hutang) customerEntry("Hutang");
        // Kreditur is reached from the Hutang screen's menu item.
        shadowOf(h).clickMenuItem(R.id.kreditur);
        Kreditur kr = (Kreditur) next(h);
        // Names are stored uppercased, as the AGEN and BANK MAJU read back below show.
        for (String nama : new String[]{"bank maju", "agen", "cv kopi"}) {
            ((EditText) kr.findViewById(R.id.tkreditur)).setText(nama);
            click(kr, R.id.btn_simpan);
        }
        ListView lv = kr.findViewById(R.id.lv_kreditur);
        // Long-pressing position 2 and confirming removes CV KOPI; the other two remain in both
        // the table and the ListView.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
        idle();
        press(BUTTON_POSITIVE);
        assertEquals("[[AGEN], [BANK MAJU]]", Arrays.deepToString(rows("select nama from kreditur where client = ? order by nama", client).toArray()));
        assertEquals(2, lv.getCount());

        click(h, R.id.fab);
        HutangAdd add = (HutangAdd) next(h);
        // Choosing AGEN stores its kreditur id in idkreditur, which is checked against the id read
        // back by name.
        save(add, R.id.sp_kreditur, "AGEN", "Beras", "500000");
        String agen = rows("select id from kreditur where nama = 'AGEN'").get(0)[0];
        assertEquals(Arrays.asList(client, agen, "Beras", "500000.0"), Arrays.asList(rows("select client, idkreditur, produk, harga from hutang").get(0)));
        pullDown(h, R.id.sw_hutang);
        List<View> rows = list(h, R.id.rv_hutang);
        assertEquals(1, rows.size());
        // The hutang row shows its kreditur's name in the tcustomer field.
        assertEquals("AGEN", text(rows.get(0), R.id.tcustomer));
        assertEquals("Beras", text(rows.get(0), R.id.tproduk));
        assertEquals(rp(500000), total(h));
    }

    @Test public void hutangListsAndTotalsOnlyTheClientsRows() throws Exception {
        String client = account();
        // Two rows belong to this client (200000 + 350000 = 550000), and one row of 7 belongs to
        // client 999, which neither the count nor the total may include.
        sql("insert into hutang (client, produk, harga, tglkredit) values (?, 'A', 200000, getdate()), (?, 'B', 350000, getdate()), (999, 'C', 7, getdate())", client, client);
        Hutang h = (Hutang) customerEntry("Hutang");
        assertEquals(2, list(h, R.id.rv_hutang).size());
        assertEquals(rp(550000), total(h));
    }

    @Test public void searchFiltersKreditAndHutangRows() throws Exception {
        String client = account();
        String budi = customer("Budi");
        // Budi gets two kredit rows; searching KULKAS must keep only one of them.
        sql("insert into kredit (email, idcustomer, produk, tgltrans, tglkredit) values (?, ?, 'TV', getdate(), getdate()), (?, ?, 'KULKAS', getdate(), getdate())", EMAIL, budi, EMAIL, budi);
        sql("insert into kreditur (client, nama) values (?, 'BANK'), (?, 'AGEN')", client, client);
        // The select over kreditur makes one Beras row per kreditur, BANK and AGEN. The Gula row
        // uses kreditur 0, which matches no kreditur.
        sql("insert into hutang (client, idkreditur, produk, tgltrans, tglkredit) select ?, id, 'Beras', getdate(), getdate() from kreditur", client);
        sql("insert into hutang (client, idkreditur, produk, tgltrans, tglkredit) values (?, 0, 'Gula', getdate(), getdate())", client); // no kreditur
        Kredit k = (Kredit) customerEntry("Piutang");
        search(k, R.id.rv_kredit, "KULKAS", 1);
        assertEquals("KULKAS", text(list(k, R.id.rv_kredit).get(0), R.id.tproduk));
        search(k, R.id.rv_kredit, "", 2);
        Hutang h = start(Hutang.class, null);
        // The lower-case query "bank" still finds BANK by kreditur name, and the Gula row with no
        // kreditur is left out.
        search(h, R.id.rv_hutang, "bank", 1);
        assertEquals("BANK", text(list(h, R.id.rv_hutang).get(0), R.id.tcustomer));
    }

    @Test public void kreditLongPressEditsOrDeletesTheRow() throws Exception {
        account();
        String budi = customer("Budi"), ani = customer("Ani");
        // TV has the later tgltrans and is listed first, so row 0 is TV and row 1 is KULKAS.
        sql("insert into kredit (email, idcustomer, produk, harga, tgltrans, tglkredit) values (?, ?, 'TV', 500000, '2024-03-02', getdate()), (?, ?, 'KULKAS', 300000, '2024-03-01', getdate())", EMAIL, budi, EMAIL, ani);
        Kredit k = start(Kredit.class, new Intent().putExtra("pe_email", EMAIL));
        list(k, R.id.rv_kredit).get(0).findViewById(R.id.ly_kredit).performLongClick();
        press(BUTTON_NEGATIVE); // EDIT
        KreditEdit edit = (KreditEdit) next(k);
        assertEquals("TV", ((EditText) edit.findViewById(R.id.tproduk)).getText().toString());
        ((EditText) edit.findViewById(R.id.tharga)).setText("450000");
        // Saving the edit rewrites the TV row's harga to 450000.0.
        click(edit, R.id.fab_edit);
        assertEquals("450000.0", rows("select harga from kredit where produk = 'TV'").get(0)[0]);

        // Row 1 is KULKAS; HAPUS removes it from both the table and the list.
        list(k, R.id.rv_kredit).get(1).findViewById(R.id.ly_kredit).performLongClick();
        press(BUTTON_POSITIVE); // HAPUS
        assertEquals("[[TV]]", Arrays.deepToString(rows("select produk from kredit").toArray()));
        assertEquals(1, list(k, R.id.rv_kredit).size());
    }

    /** Kredit rows whose ids differ from their customers' ids: the list and KreditEdit name the row's customer. */
    @Test public void kreditShowsItsOwnCustomerAndKreditEditKeepsItsRow() throws Exception {
        account();
        // Budi takes the earlier customer id, so Ani's id and the kredit row's own id need not
        // match.
        customer("Budi");
        String ani = customer("Ani");
        sql("insert into kredit (email, idcustomer, produk, harga, tgltrans, tglkredit) values (?, ?, 'TV', 500000, getdate(), getdate())", EMAIL, ani);
        Kredit k = start(Kredit.class, null);
        assertEquals("Ani", text(list(k, R.id.rv_kredit).get(0), R.id.tcustomer));
        list(k, R.id.rv_kredit).get(0).findViewById(R.id.ly_kredit).performClick();
        assertEquals(ani, shadowOf(k).getNextStartedActivity().getStringExtra("pe_id"));   // CustomerDetail of Ani
        // KreditEdit is built through a controller so that it can be recreated, and its row is
        // given only by pe_idcustomer.
        ActivityController<KreditEdit> c = Robolectric.buildActivity(KreditEdit.class, new Intent().putExtra("pe_idcustomer", ani)).setup();
        idle();
        assertEquals("Ani", text(c.get().getWindow().getDecorView(), R.id.tnamacustomer));
        c.recreate();   // as on rotation
        idle();
        // After recreation the form still holds the same kredit row's product, TV.
        assertEquals("TV", ((EditText) c.get().findViewById(R.id.tproduk)).getText().toString());
    }

    @Test public void kreditAddRefusesThePlaceholderCustomer() throws Exception {
        account();
        customer("Budi");
        // No customer is chosen, so the spinner stays on its placeholder entry; saving is refused
        // and no kredit row is written.
        KreditAdd add = start(KreditAdd.class, null);
        click(add, R.id.fab);
        assertEquals("Silahkan Pilih Customer", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("select id from kredit").size());
    }

    @Test public void overlappingKreditReloadsListEachRowOnce() throws Exception {
        account();
        sql("insert into kredit (email, produk, tgltrans, tglkredit) values (?, 'TV', getdate(), getdate())", EMAIL);
        Kredit k = start(Kredit.class, null);
        // Two refreshes start while work is held and are then released together; the single kredit
        // row must be listed once, not once per load.
        List<Runnable> held = hold();
        pullDown(k, R.id.sw_kredit);
        pullDown(k, R.id.sw_kredit);
        release(held);
        assertEquals(1, list(k, R.id.rv_kredit).size());
    }

    /** HAPUS under a filter, then another row pressed before the delete ran; a failed delete says so. */
    @Test public void deleteTakesThePressedRowAndReportsFailure() throws Exception {
        String client = account();
        String budi = customer("Budi");
        sql("insert into kredit (email, idcustomer, produk, tgltrans, tglkredit) values (?, ?, 'TV', '2024-03-03', getdate()), (?, ?, 'RADIO', '2024-03-02', getdate()), (?, ?, 'KULKAS', '2024-03-01', getdate())", EMAIL, budi, EMAIL, budi, EMAIL, budi);
        sql("insert into hutang (client, produk, tgltrans, tglkredit) values (?, 'Beras', '2024-03-03', getdate()), (?, 'Gula', '2024-03-02', getdate()), (?, 'Kopi', '2024-03-01', getdate())", client, client, client);
        HomeFragment.stIdClient = client;   // as the home screen sets it
        Kredit k = start(Kredit.class, null);
        Hutang h = start(Hutang.class, null);
        // The same steps run for Kredit and Hutang. Each entry gives the screen, its list, the
        // filter text, the expected rows after the delete and the query that reads the table. Rows
        // are listed with the newest tgltrans first.
        for (Object[] s : new Object[][]{{k, R.id.rv_kredit, "RADIO", "[[TV], [KULKAS]]", "select produk from kredit order by id"},
                {h, R.id.rv_hutang, "Gula", "[[Beras], [Kopi]]", "select produk from hutang order by id"}}) {
            Activity a = (Activity) s[0];
            int rv = (Integer) s[1];
            // The filter leaves only the middle row, RADIO or Gula, as row 0.
            search(a, rv, (String) s[2], 1);
            List<Runnable> held = hold();
            list(a, rv).get(0).findViewById(R.id.ly_kredit).performLongClick();
            press(BUTTON_POSITIVE); // HAPUS
            // The pressed row leaves the list at once, before the held delete has run.
            assertEquals(0, list(a, rv).size());
            search(a, rv, "", 2);
            // With the filter cleared two rows remain. Pressing row 1 and choosing EDIT changes
            // the pressed row before the delete runs.
            list(a, rv).get(1).findViewById(R.id.ly_kredit).performLongClick();
            press(BUTTON_NEGATIVE); // EDIT another row before the delete runs
            release(held);
            // After release, the row deleted is the one pressed under the filter: TV and KULKAS,
            // or Beras and Kopi, remain in both table and list.
            assertEquals(s[3], Arrays.deepToString(rows((String) s[4]).toArray()));
            assertEquals(s[3], produk(a, rv));
        }
        System.setProperty("ukm.jdbc.url", "jdbc:none:offline");   // the server cannot be reached
        for (Activity a : new Activity[]{k, h}) {
            // Each screen's first row is pressed and HAPUS is chosen; with the server unreachable,
            // the toast must report the failure.
            list(a, a == k ? R.id.rv_kredit : R.id.rv_hutang).get(0).findViewById(R.id.ly_kredit).performLongClick();
            press(BUTTON_POSITIVE);
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("gagal dihapus...!!!"));
        }
    }

    /**
     * Builds the visible rows in the same [[a], [b]] form that Arrays.deepToString gives for table
     * rows, so both compare as one string.
     */
    private static String produk(Activity a, int rv) {
        List<List<String>> out = new ArrayList<>();
        for (View v : list(a, rv)) out.add(Arrays.asList(text(v, R.id.tproduk)));
        return out.toString();
    }
}
