/*
 * Tests the journal screens: Transaksi, which lists acc_transaksi rows for a date range with debet
 * and kredit sums and a search filter; TransaksiAdd, which writes a debet row and a kredit row;
 * and TransaksiEdit, which loads and saves one row. The @Before hook creates the account and
 * copies its client id into HomeFragment.stIdClient, which the screens use to select and tag rows.
 * pair inserts a row pair in the shape TransaksiAdd writes, so list tests need not go through the
 * form; names, pick, pickDate and query drive and read the screens. The account numbers here
 * follow acc_akun as the assertions show: 1110 KAS, 1120 BANK, 1170 PERSEDIAAN BARANG, 4110
 * PENJUALAN.
 */
package com.valtatia.ukmmarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatia.ukmmarketing.Akuntansi.Transaksi;
import com.valtatia.ukmmarketing.Akuntansi.TransaksiAdapter;
import com.valtatia.ukmmarketing.Akuntansi.TransaksiAdd;
import com.valtatia.ukmmarketing.Akuntansi.TransaksiEdit;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TransaksiTest extends AppTestBase {
    private String client;

    @Before
    public void signedIn() throws Exception {
        client = account();
        HomeFragment.stIdClient = client;   // as the home screen sets it
    }

    /** A journal pair as TransaksiAdd writes it: a debet row and a kredit row sharing kodetrans. */
    private void pair(int daysAgo, String text, double amount, int debet, int kredit) throws Exception {
        // Whole days are subtracted from the current moment, so daysAgo 1 gives yesterday at the
        // current time of day, which the date-range test relies on.
        Timestamp when = Timestamp.valueOf(LocalDateTime.now().minusDays(daysAgo));
        // For client 7 the code is "7/" followed by the timestamp's text, so both rows of one pair
        // share it and the add test can check the "client/" prefix.
        String kode = client + "/" + when;
        // Each row fills only its own side's account and amount, leaving the other side's columns
        // out of the insert.
        sql("insert into acc_transaksi (client, tanggal, reff_debet, transaksi, debet, kodetrans) values (?, ?, ?, ?, ?, ?)", client, when, debet, text, amount, kode);
        sql("insert into acc_transaksi (client, tanggal, reff_kredit, transaksi, kredit, kodetrans) values (?, ?, ?, ?, ?, ?)", client, when, kredit, text, amount, kode);
    }

    private static List<View> listed(Activity t) {
        return items((RecyclerView) t.findViewById(R.id.rv_transaksi));
    }

    /** The listed rows as "text account", sorted. */
    private static List<String> names(Activity t) {
        List<String> out = new ArrayList<>();
        // Sorted because the checks are about which rows are listed, not their order.
        for (View v : listed(t)) out.add(text(v, R.id.ttransaksi) + " " + text(v, R.id.tnamaakun));
        Collections.sort(out);
        return out;
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void pick(Activity a, int spinner, String item) {
        Spinner s = a.findViewById(spinner);
        // Matches by the shown text, not by index; text that no item has leaves the selection as
        // it was.
        for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i))) s.setSelection(i, false);
        idle();
    }

    private static void pickDate(Activity a, int field, LocalDate d) {
        click(a, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0, so LocalDate's month 1 to 12 is lowered by one.
        dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        // updateDate only moves the picker; the positive button is what hands the date to the
        // dialog's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void transaksiListsTodaysRowsAndLeadsToEditDeleteAndAdd() throws Exception {
        pair(0, "JUAL KOPI", 50000, 1110, 4110);
        // A row of client 999 dated now must not be listed, nor counted in the sums, which stay at
        // 50000.
        sql("insert into acc_transaksi (client, tanggal, reff_debet, transaksi, debet) values (999, ?, 1110, 'LAIN', 7)",
                new Timestamp(System.currentTimeMillis()));
        Transaksi t = start(Transaksi.class, null);
        // The account name comes from the row's reff column: 1110 shows as KAS on the debet row,
        // 4110 as PENJUALAN on the kredit row.
        assertEquals(Arrays.asList("JUAL KOPI KAS", "JUAL KOPI PENJUALAN"), names(t));
        assertEquals(rp(50000), shown(t, R.id.tsum_debet));
        assertEquals(rp(50000), shown(t, R.id.tsum_kredit));

        View row = listed(t).get(0);
        String id = text(row, R.id.tid);
        // A tap starts TransaksiEdit with the tapped row's id as pe_id.
        row.performClick();
        Intent edit = shadowOf(t).getNextStartedActivity();
        assertEquals(TransaksiEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getStringExtra("pe_id"));

        // A long press deletes only the pressed row, not its kodetrans partner, so one row of the
        // pair stays in the table and in the list.
        row.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Transaksi Berhasil Dihapus...!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("select id from acc_transaksi where client = ?", client).size());
        assertEquals(0, rows("select id from acc_transaksi where id = ?", id).size());
        assertEquals(1, listed(t).size());

        click(t, R.id.fab);
        Intent add = shadowOf(t).getNextStartedActivity();
        assertEquals(TransaksiAdd.class.getName(), add.getComponent().getClassName());
        // The pair is written as if the started TransaksiAdd had saved it; the OK result with key
        // "1" then makes Transaksi reload, giving the one remaining row plus two new ones, 3.
        pair(0, "BELI GULA", 20000, 1170, 1110);   // saved on TransaksiAdd
        shadowOf(t).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("key", "1"));
        idle();
        assertTrue(names(t).containsAll(Arrays.asList("BELI GULA KAS", "BELI GULA PERSEDIAAN BARANG")));
        assertEquals(3, listed(t).size());
    }

    @Test
    public void transaksiAddShowsAccountNumbersAndWritesTheDebetAndKreditRows() throws Exception {
        TransaksiAdd a = start(TransaksiAdd.class, null);
        Spinner debet = a.findViewById(R.id.sp_debet);
        assertEquals(10, debet.getCount());   // the placeholder and the nine accounts of acc_akun
        pick(a, R.id.sp_debet, "KAS");
        // Picking an account by name fills its number into the matching treff field.
        assertEquals("1110", shown(a, R.id.treff_debet));
        pick(a, R.id.sp_kredit, "PENJUALAN");
        assertEquals("4110", shown(a, R.id.treff_kredit));
        type(a, R.id.ttransaksi, "jual kopi");
        type(a, R.id.tdebet, "50000");
        type(a, R.id.tkredit, "50000");
        click(a, R.id.fab);
        assertEquals("Berhasil Disimpan...!!!", ShadowToast.getTextOfLatestToast());
        List<String[]> saved = rows("select reff_debet, reff_kredit, debet, kredit, transaksi, kodetrans from acc_transaksi where client = ? order by id", client);
        assertEquals(2, saved.size());
        // The debet row stores reff_kredit 0 and kredit 0, the kredit row the reverse, and the
        // lower-case text is stored upper-cased.
        assertEquals(Arrays.asList("1110", "0", 50000.0, 0.0, "JUAL KOPI"), row(saved.get(0)));
        assertEquals(Arrays.asList("0", "4110", 0.0, 50000.0, "JUAL KOPI"), row(saved.get(1)));
        assertEquals(saved.get(0)[5], saved.get(1)[5]);
        assertTrue(saved.get(0)[5].startsWith(client + "/"));
    }

    /**
     * Leaves out kodetrans and parses the amounts, so "50000" and "50000.0" in the column text
     * compare equal.
     */
    private static List<Object> row(String[] r) {
        return Arrays.asList(r[0], r[1], Double.parseDouble(r[2]), Double.parseDouble(r[3]), r[4]);
    }

    @Test
    public void transaksiAddSaysWhichAccountIsMissing() throws Exception {
        TransaksiAdd a = start(TransaksiAdd.class, null);
        // With no account picked the message names both sides; after each pick it names only the
        // side still missing.
        click(a, R.id.fab);
        assertEquals("Silahkan Pilih Akun Debet dan Kredit", ShadowToast.getTextOfLatestToast());
        pick(a, R.id.sp_debet, "KAS");
        click(a, R.id.fab);
        assertEquals("Silahkan Pilih Akun Kredit", ShadowToast.getTextOfLatestToast());
        // Picking the placeholder "Akun Debet" again counts as no debet account.
        pick(a, R.id.sp_debet, "Akun Debet");
        pick(a, R.id.sp_kredit, "PENJUALAN");
        click(a, R.id.fab);
        assertEquals("Silahkan Pilih Akun Debet", ShadowToast.getTextOfLatestToast());
        // None of the three refused saves wrote a row.
        assertEquals(0, rows("select id from acc_transaksi").size());
    }

    @Test
    public void transaksiEditLoadsTheTappedRowAndSavesIt() throws Exception {
        pair(0, "JUAL KOPI", 50000, 1110, 4110);
        Transaksi t = start(Transaksi.class, null);
        View kas = null;
        // The KAS row is the debet half of the pair, which the edit screen treats as a debet row.
        for (View v : listed(t)) if (text(v, R.id.tnamaakun).equals("KAS")) kas = v;
        String id = text(kas, R.id.tid);
        kas.performClick();
        TransaksiEdit e = (TransaksiEdit) next(t);
        assertEquals("JUAL KOPI", shown(e, R.id.ttransaksi));
        assertEquals(50000.0, Double.parseDouble(shown(e, R.id.tdebet)), 0);
        // A debet row hides the kredit card, so only the debet account and amount can change.
        assertEquals(View.GONE, e.findViewById(R.id.cv_kredit).getVisibility());
        assertEquals("KAS", ((Spinner) e.findViewById(R.id.sp_debet)).getSelectedItem());
        pick(e, R.id.sp_debet, "BANK");
        type(e, R.id.tdebet, "75000");
        type(e, R.id.ttransaksi, "JUAL TEH");
        click(e, R.id.fab);
        assertEquals("Disimpan...!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        // The row keeps its id, now with account 1120 (BANK), the new amount and text, and
        // reff_kredit 0.
        String[] saved = rows("select reff_debet, debet, transaksi, reff_kredit from acc_transaksi where id = ?", id).get(0);
        assertEquals("1120", saved[0]);
        assertEquals("0", saved[3]);
        assertEquals(75000.0, Double.parseDouble(saved[1]), 0);
        assertEquals("JUAL TEH", saved[2]);
        // TransaksiEdit's own result is handed to Transaksi, so the list refresh depends on what
        // the edit screen set when it finished.
        shadowOf(t).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        idle();
        List<String> texts = new ArrayList<>();
        for (View v : listed(t)) texts.add(text(v, R.id.ttransaksi));
        assertTrue(texts.contains("JUAL TEH"));
    }

    @Test
    public void yesterdaysRowIsLeftOutOfTodayButFoundByARangeCoveringIt() throws Exception {
        pair(0, "JUAL KOPI", 50000, 1110, 4110);
        pair(1, "KEMARIN", 30000, 1110, 4110);
        Transaksi t = start(Transaksi.class, null);
        // The default range is today only, so the pair from one day earlier is not listed.
        assertEquals(Arrays.asList("JUAL KOPI KAS", "JUAL KOPI PENJUALAN"), names(t));
        assertEquals(rp(50000), shown(t, R.id.tsum_debet));
        pickDate(t, R.id.t_tglawal, LocalDate.now().minusDays(2));
        // With the range from two days ago up to today 00:00, yesterday's rows, at yesterday's
        // current time, fall inside, while today's rows, written after midnight, fall outside.
        pickDate(t, R.id.t_tglakhir, LocalDate.now());   // up to today 00:00, as SQL Server reads a bare date
        click(t, R.id.btn_update);
        assertEquals(Arrays.asList("KEMARIN KAS", "KEMARIN PENJUALAN"), names(t));
        assertEquals(rp(30000), shown(t, R.id.tsum_debet));
        assertEquals(rp(30000), shown(t, R.id.tsum_kredit));
    }

    @Test
    public void searchFiltersTheListedRows() throws Exception {
        pair(0, "JUAL KOPI", 50000, 1110, 4110);
        pair(0, "BELI GULA", 20000, 1170, 1110);
        Transaksi t = start(Transaksi.class, null);
        // Two pairs give four rows.
        assertEquals(4, listed(t).size());
        // The rows are stored as "BELI GULA", so the lower-case query shows the filter ignores
        // case.
        query(t, "gula", 2);
        assertEquals(Arrays.asList("BELI GULA KAS", "BELI GULA PERSEDIAAN BARANG"), names(t));
        View shown = listed(t).get(1);   // deleting a filtered row takes that row off the list
        String id = text(shown, R.id.tid), gone = text(shown, R.id.tnamaakun);
        shown.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows("select id from acc_transaksi where id = ?", id).size());
        assertEquals(1, listed(t).size());
        // Clearing the query shows three rows, so the deleted row is gone from the full list too,
        // not only from the filtered one.
        query(t, "", 3);
        assertTrue(!names(t).contains("BELI GULA " + gone));
        query(t, "20", 3);   // every date holds "20", the gula amounts too: each row still once
    }

    private static void query(Activity t, String q, int rows) throws Exception {
        Toolbar bar = t.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.cs_filter).getActionView()).setQuery(q, false);
        // Polls up to 200 times, 10 ms apart, about two seconds in all, then asserts, so a wrong
        // count fails only after that wait.
        for (int i = 0; i < 200 && listed(t).size() != rows; i++) {   // the filter runs on its own thread
            Thread.sleep(10);
            idle();
        }
        assertEquals(rows, listed(t).size());
    }

    @Test
    public void overlappingReloadsListEachRowOnce() throws Exception {
        pair(0, "JUAL KOPI", 50000, 1110, 4110);
        Transaksi t = start(Transaksi.class, null);
        // Tasks gathered by hold() run only at release, which is what lets the two reloads
        // overlap; with the pair's 2 rows, a reload that appended to the earlier result would list
        // 4.
        List<Runnable> held = hold();
        pullDown(t, R.id.sw_transaksi);
        pullDown(t, R.id.sw_transaksi);   // the second starts before the first has run
        release(held);
        assertEquals(2, listed(t).size());
    }

    @Test
    public void aFailedKreditRowTakesBackItsDebetRow() throws Exception {
        TransaksiAdd a = start(TransaksiAdd.class, null);
        pick(a, R.id.sp_debet, "KAS");
        pick(a, R.id.sp_kredit, "PENJUALAN");
        type(a, R.id.ttransaksi, "jual kopi");
        type(a, R.id.tdebet, "50000");
        type(a, R.id.tkredit, "50,000");   // not a number, so the kredit row is refused
        click(a, R.id.fab);
        // The debet row is written first, and it is deleted again after the kredit insert fails,
        // so the table ends empty.
        assertEquals("Gagal...!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("select id from acc_transaksi").size());
    }

    @Test
    public void transaksiEditLoadsANullAmountAndRefusesAMissingRow() throws Exception {
        // getdate() gives the current server time, so the row counts as today's; it has no
        // kodetrans and a null kredit.
        sql("insert into acc_transaksi (client, tanggal, reff_debet, transaksi, debet, kredit) values (?, getdate(), 1110, 'SETOR', 1000, null)", client);
        // TransaksiEdit takes the row id from TransaksiAdapter.stIdTransaksi, not from an intent
        // extra; max(id) is the row just inserted.
        TransaksiAdapter.stIdTransaksi = rows("select max(id) from acc_transaksi").get(0)[0];
        assertEquals("SETOR", shown(start(TransaksiEdit.class, null), R.id.ttransaksi));
        // With an id that has no row the load fails, and a later save is refused too.
        TransaksiAdapter.stIdTransaksi = "999";
        TransaksiEdit e = start(TransaksiEdit.class, null);
        assertEquals("GAGAL Load !!!", ShadowToast.getTextOfLatestToast());
        click(e, R.id.fab);
        assertEquals("Gagal...!!!", ShadowToast.getTextOfLatestToast());
    }
}
