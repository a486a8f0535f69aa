/*
 * Drives the customer screens end to end: the sheet on MainActivity, the Customer list with
 * search, block and refresh, CustomerTambah for adding, and CustomerDetail with its image,
 * transaction and edit screens. Rows are seeded with sql and read back with rows, so each
 * assertion checks both what a screen shows and what it stored. Photos come from the Gallery
 * provider and are uploaded to a FileHost started once for the class; the tests compare its folder
 * and URLs byte for byte. Failures are forced by pointing ukm.jdbc.url at a dead URL, stopping the
 * host, or an executor that cuts the server after a set number of AsyncTasks.
 */
package com.valtatia.ukmmarketing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.Form.Customer.*;
import com.valtatia.ukmmarketing.Form.Marketing.BroadcastWa;
import com.valtatia.ukmmarketing.HutangPiutang.Hutang.Hutang;
import com.valtatia.ukmmarketing.HutangPiutang.Piutang.Kredit;

import filehoststub.FileHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The customer menu, list, add, detail/edit/purchases/photo, and their rules. */
public class CustomerTest extends AppTestBase {
    /**
     * Shared by every test in the class; started before the first test and stopped after the last.
     */
    static FileHost host = new FileHost();

    /** The gallery app: answers every content Uri with the image file picked last. */
    public static class Gallery extends ContentProvider {
        /**
         * The path the next query returns; null gives a row whose DATA column is null.
         */
        static String picked;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The cursor has only the MediaStore DATA column, which is where a screen reading a
            // gallery result finds the file path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Exactly one row is returned whatever the Uri, projection or selection.
            c.addRow(new Object[]{picked});
            return c;
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        /**
         * Writes are ignored: insert returns no Uri, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @BeforeClass public static void up() throws Exception { host.start(); }
    @AfterClass public static void down() { host.stop(); }

    private static String customer(String nama, String nohp, String client) throws Exception {
        // Every seeded customer gets the same region, birth date 1990-05-07, register and
        // last-transaction dates, and an address of JL plus the name; client decides which account
        // owns the row.
        sql("insert into customer (client,nama,nohp,tgllahir,alamat,provinsi,kabupaten,kecamatan,desa,keterangan,gender,tglregister,lasttrans)"
                + " values (?,?,?,'1990-05-07',?,'JAWA BARAT','KOTA BANDUNG','COBLONG','DAGO','','WANITA','2024-01-02','2024-03-04')",
                client, nama, nohp, "JL " + nama);
        // The id is looked up by phone, so callers must keep phones unique within a test.
        return rows("select id from customer where nohp = ?", nohp).get(0)[0];
    }

    private static void waitFor(BooleanSupplier ok) throws Exception {
        // Polls up to 200 times at 10 ms, about two seconds, idling the looper each time so posted
        // results reach the list.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) { Thread.sleep(10); idle(); }
        // Fails the test if the condition never held within the wait.
        assertTrue(ok.getAsBoolean());
    }

    private static void set(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

    private static void select(Activity a, int id, String item) {
        Spinner sp = a.findViewById(id);
        // Matching uses equals on the adapter item, so item must be the exact string; if nothing
        // matches, the selection is unchanged and the assert below fails.
        for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).equals(item)) sp.setSelection(i);
        // Idling lets the selection listener run, so a spinner filled on this selection is ready
        // for the next select call.
        idle();
        assertEquals(item, sp.getSelectedItem());
    }

    private static List<String> items(Activity a, int id) {
        Spinner sp = a.findViewById(id);
        List<String> out = new ArrayList<>();
        // The cast assumes the spinner's items are strings.
        for (int i = 0; i < sp.getCount(); i++) out.add((String) sp.getItemAtPosition(i));
        return out;
    }

    /** Picks a fresh jpeg in the gallery for the given screen; returns its bytes. */
    private static byte[] pickPhoto(Activity a, int galleryButton) throws Exception {
        File f = File.createTempFile("foto", ".jpg");
        // An 8 by 6 RGB image is written as a real jpeg, so the uploaded bytes can be compared
        // with the file.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", f);
        Gallery.picked = f.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(a, galleryButton);
        // The gallery button must start an ACTION_PICK for result; the test then supplies that
        // result itself.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        idle();
        return Files.readAllBytes(f.toPath());
    }

    private static void assertHosted(String url, String name, byte[] bytes) throws Exception {
        // Checks both the file in the host's folder and the same bytes fetched through the URL.
        assertArrayEquals(bytes, Files.readAllBytes(host.folder().resolve(name)));
        try (InputStream in = new URL(url).openStream()) { assertArrayEquals(bytes, in.readAllBytes()); }
    }

    private static void swipe(Activity a) throws Exception {
        // Uses the same private-field route as pullDown in the base class, fixed to the
        // sw_customer layout.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.sw_customer))).onRefresh();
        idle();
    }

    /**
     * Rows of the customer RecyclerView, laid out tall so every row is bound.
     */
    private static List<View> list(Activity a) { return items((RecyclerView) a.findViewById(R.id.rv_customer)); }

    /** Fills CustomerTambah's form with a Bandung address and the birth date 5/7/1990. */
    private static CustomerTambah tambah(String nama, String nohp) {
        CustomerTambah t = start(CustomerTambah.class, null);
        set(t, R.id.tnama, nama); set(t, R.id.tnohp, nohp); set(t, R.id.talamat, "JL MAWAR 2");
        // The region spinners are chosen top down (province, city, district, village), each one
        // filled after the one above is selected.
        select(t, R.id.sp_provinsi, "JAWA BARAT");
        select(t, R.id.sp_kota, "KOTA BANDUNG");
        select(t, R.id.sp_kecamatan, "COBLONG");
        select(t, R.id.sp_desa, "LEBAK SILIWANGI");
        // Day, month and year are chosen as strings and give a birth date of 7 May 1990, which is
        // stored as 1990-05-07.
        select(t, R.id.sp_tanggal, "7"); select(t, R.id.sp_bulan, "5"); select(t, R.id.sp_tahun, "1990");
        return t;
    }

    @Test public void customerEntryOpensSheetWhoseEntriesOpenTheirScreens() throws Exception {
        account();
        MainActivity main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_customer);
        idle();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("customer");
        // Rows come from the sheet's dialog; the first four must open Customer, BroadcastWa,
        // Kredit and Hutang, in that order.
        List<View> rows = items((RecyclerView) sheet.getDialog().findViewById(R.id.rv_bottom_customer));
        Class<?>[] targets = {Customer.class, BroadcastWa.class, Kredit.class, Hutang.class};
        for (int i = 0; i < targets.length; i++) {
            // The click goes to the cv_menu view inside each row, not to the row itself.
            rows.get(i).findViewById(R.id.cv_menu).performClick();
            Intent in = shadowOf(main).getNextStartedActivity();
            assertEquals(targets[i].getName(), in.getComponent().getClassName());
            assertEquals(EMAIL, in.getStringExtra("pe_email"));
        }
    }

    @Test public void listShowsAccountCustomersWithBroadcastCountAndOpensDetailAndAdd() throws Exception {
        account();
        String id = customer("ANI", "0811", EMAIL);
        customer("LAIN", "0899", "lain@example.com");
        // Two par_contact_bc rows for 0811 make the broadcast count shown for ANI equal 2.
        for (int i = 0; i < 2; i++) sql("insert par_contact_bc (imei,customer,tgltrans,cabang,nama) values (?,?,getdate(),?,?)", EMAIL, "0811", EMAIL, EMAIL);
        Customer c = start(Customer.class, null);
        List<View> rows = list(c);
        assertEquals(1, rows.size());
        assertEquals("1", text(rows.get(0), R.id.tnourut));
        assertEquals("ANI", text(rows.get(0), R.id.tnama));
        assertEquals("2", text(rows.get(0), R.id.tunit));
        rows.get(0).performClick();
        Intent in = shadowOf(c).getNextStartedActivity();
        assertEquals(CustomerDetail.class.getName(), in.getComponent().getClassName());
        // Tapping a row passes the customer's id as pe_id.
        assertEquals(id, in.getStringExtra("pe_id"));
        click(c, R.id.fab);
        assertEquals(CustomerTambah.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void tambahSavesCustomerAndUploadsPhoto() throws Exception {
        account();
        CustomerTambah t = tambah("ANI", "0813");
        // For the chosen province and district, the lists hold exactly these city and village
        // values.
        assertEquals(List.of("KOTA BANDUNG"), items(t, R.id.sp_kota));
        assertEquals(List.of("DAGO", "LEBAK SILIWANGI"), items(t, R.id.sp_desa));
        byte[] photo = pickPhoto(t, R.id.iv_loadgallery);
        click(t, R.id.fab_save2);
        // The save button asks for confirmation, and positive saves.
        press(DialogInterface.BUTTON_POSITIVE);
        String[] row = rows("select id, client, nama, desa, url from customer").get(0);
        assertEquals(EMAIL, row[1]);
        assertEquals("ANI", row[2]);
        assertEquals("LEBAK SILIWANGI", row[3]);
        // The stored URL joins the phone and the new id with an underscore under the store's
        // customer folder, e.g. 0813_ plus the id, then .jpg.
        assertEquals("http://shop.example/store/customer/0813_" + row[0] + ".jpg", row[4]);
        assertHosted(row[4], "0813_" + row[0] + ".jpg", photo);
    }

    @Test public void detailShowsCustomerAndOpensImageTransactionsAndEdit() throws Exception {
        account();
        String id = customer("ANI", "0811", EMAIL);
        // jenis holds the customer id, which links this purchase to ANI.
        sql("insert into tran_kasirhpbaru (tgltrans,jenis,merk,seri,jual,namasales,cabang) values (getdate(),?,'OPPO','A5',1500000,'RINA','PUSAT')", id);
        Intent in = new Intent().putExtra("pe_id", id);
        CustomerDetail d = start(CustomerDetail.class, in);
        assertEquals("ANI", ((TextView) d.findViewById(R.id.tnama)).getText().toString());
        // twilayah lists village, district, city and province, from smallest to largest.
        assertEquals("DAGO, COBLONG, KOTA BANDUNG, JAWA BARAT", ((TextView) d.findViewById(R.id.twilayah)).getText().toString());
        // A stored 2024-01-02 shows as dd-MM-yyyy, 02-01-2024.
        assertEquals("02-01-2024", ((TextView) d.findViewById(R.id.ttglregister)).getText().toString());
        assertEquals("04-03-2024", ((TextView) d.findViewById(R.id.tlasttrans)).getText().toString());

        click(d, R.id.iv_customer);
        Dialog img = ShadowDialog.getLatestDialog();
        assertTrue(img instanceof CustomerImage && img.isShowing());
        // The image dialog is keyed by phone and id joined with an underscore.
        assertEquals("0811_" + id, ((CustomerImage) img).intentKode);
        img.dismiss();

        click(d, R.id.btn_transaksi);
        // The transaction screen shows the phone and the one seeded purchase.
        Activity tr = next(d);
        assertEquals("0811", ((TextView) tr.findViewById(R.id.tnohp)).getText().toString());
        assertEquals(1, ((ListView) tr.findViewById(R.id.lv_transaksi)).getCount());

        click(d, R.id.btn_edit);
        Activity e = next(d);
        assertEquals("ANI", ((TextView) e.findViewById(R.id.tnama)).getText().toString());
        byte[] photo = pickPhoto(e, R.id.iv_loadgallery);
        // Picking a photo on the edit screen uploads it at once, under a different base URL than
        // CustomerTambah uses, and updates the url column before any save.
        assertHosted("http://files.example/app/customer/0811_" + id + ".jpg", "0811_" + id + ".jpg", photo);
        assertEquals("http://files.example/app/customer/0811_" + id + ".jpg", rows("select url from customer").get(0)[0]);
        set(e, R.id.tnama, "ANI WIJAYA");
        click(e, R.id.fab_save);
        press(DialogInterface.BUTTON_POSITIVE);
        // Saving shows the update toast and stores the new name.
        assertEquals("Data Berhasil Diupdate", ShadowToast.getTextOfLatestToast());
        assertEquals("ANI WIJAYA", rows("select nama from customer where id = ?", id).get(0)[0]);
    }

    /**
     * No account() call here: with no stored account, the Customer screen starts Profile.
     */
    @Test public void customerWithoutAccountOpensProfile() {
        Customer c = start(Customer.class, null);
        assertEquals(Profile.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void searchFiltersByNameOrPhone() throws Exception {
        account();
        customer("ANI", "0811", EMAIL); customer("BUDI", "0822", EMAIL); customer("CICI", "0833", EMAIL);
        Customer c = start(Customer.class, null);
        RecyclerView rv = c.findViewById(R.id.rv_customer);
        SearchView sv = (SearchView) ((Toolbar) c.findViewById(R.id.toolbar)).getMenu().findItem(R.id.cs_filter).getActionView();
        // setQuery with submit false filters as typing does; bud matches BUDI without regard to
        // case.
        sv.setQuery("bud", false);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("BUDI", text(list(c).get(0), R.id.tnama));
        // A phone fragment also filters: 0833 leaves only CICI.
        sv.setQuery("0833", false);
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && text(list(c).get(0), R.id.tnama).equals("CICI"));
        // An empty query brings back all three.
        sv.setQuery("", false);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
    }

    @Test public void blockHighlightsAfterReloadAndUnblockClearsIt() throws Exception {
        account();
        String id = customer("ANI", "0811", EMAIL);
        Customer c = start(Customer.class, null);
        // A long-press answered with positive blocks ANI, so par_customer gets blokir 1 keyed by
        // the customer id.
        list(c).get(0).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", rows("select blokir from par_customer where kode = ?", id).get(0)[0]);
        // The blocked row leaves the list at once.
        assertTrue(list(c).isEmpty());
        // After a refresh, the blocked customer is listed again with the accent colour as
        // background.
        swipe(c);
        int accent = c.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((ColorDrawable) list(c).get(0).getBackground()).getColor());
        list(c).get(0).performLongClick();
        // Negative here unblocks and writes blokir 0; the next refresh sets the background back to
        // transparent.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", rows("select blokir from par_customer where kode = ?", id).get(0)[0]);
        swipe(c);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) list(c).get(0).getBackground()).getColor());
    }

    @Test public void tambahRefusesEmptyNamePhoneAddressAndUnchosenProvince() throws Exception {
        account();
        CustomerTambah t = start(CustomerTambah.class, null);
        // Each step fills one more field and expects the toast for the next missing one: name,
        // phone, address, then province.
        String[][] steps = {{"", "Masukkan Nama Customer"}, {"ANI", "Masukkan No Hp Customer"}, {"0811", "Masukkan Alamat Customer"}, {"JL MAWAR 2", "Pilih Provinsi"}};
        // A 0 entry sets nothing, so the first save runs with every field empty.
        int[] fields = {0, R.id.tnama, R.id.tnohp, R.id.talamat};
        for (int i = 0; i < steps.length; i++) {
            if (fields[i] != 0) set(t, fields[i], steps[i][0]);
            click(t, R.id.fab_save2);
            assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
        }
        // No confirmation dialog appears and no row is written while a required field is missing.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(rows("select id from customer").isEmpty());
    }

    @Test public void birthDateSavedOnTambahLoadsBackOnEdit() throws Exception {
        account();
        click(tambah("ANI", "0814"), R.id.fab_save2);
        press(DialogInterface.BUTTON_POSITIVE);
        String[] row = rows("select id, tgllahir from customer").get(0);
        // startsWith allows the stored date to carry a time part.
        assertTrue(row[1].startsWith("1990-05-07"));
        Activity e = start(CustomerEdit.class, new Intent().putExtra("pe_id", row[0]));
        // The edit screen selects day 7, month 5 and year 1990 from the stored date.
        assertEquals("7", ((Spinner) e.findViewById(R.id.sp_tanggal)).getSelectedItem());
        assertEquals("5", ((Spinner) e.findViewById(R.id.sp_bulan)).getSelectedItem());
        assertEquals("1990", ((Spinner) e.findViewById(R.id.sp_tahun)).getSelectedItem());
    }

    /**
     * Any connection made after this finds no server, until the test restores the saved URL.
     */
    private static void serverDown() { System.setProperty("ukm.jdbc.url", "jdbc:none:down"); }

    @Test public void blockInFilteredListRemovesThatCustomerAndFailureIsShown() throws Exception {
        account();
        customer("ANI", "0811", EMAIL); customer("BUDI", "0822", EMAIL); String id = customer("CICI", "0833", EMAIL);
        Customer c = start(Customer.class, null);
        RecyclerView rv = c.findViewById(R.id.rv_customer);
        SearchView sv = (SearchView) ((Toolbar) c.findViewById(R.id.toolbar)).getMenu().findItem(R.id.cs_filter).getActionView();
        sv.setQuery("cici", false);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        list(c).get(0).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", rows("select blokir from par_customer where kode = ?", id).get(0)[0]);
        // Blocking in the filtered list removes CICI, leaving zero rows.
        assertEquals(0, rv.getAdapter().getItemCount());
        sv.setQuery("", false);
        // With the filter cleared, only ANI and BUDI remain, because CICI is blocked.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("ANI", text(list(c).get(0), R.id.tnama));
        assertEquals("BUDI", text(list(c).get(1), R.id.tnama));
        serverDown();
        list(c).get(0).performLongClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        // With the server down, the unblock answer shows this toast.
        assertEquals("(z3) Koneksi Error !", ShadowToast.getTextOfLatestToast());
    }

    @Test public void transaksiAndEditKeepTheirCustomerWhenRecreated() throws Exception {
        account();
        String id = customer("ANI", "0811", EMAIL);
        sql("insert into tran_kasirhpbaru (tgltrans,jenis,merk,seri,jual,namasales,cabang) values (getdate(),?,'OPPO','A5',1500000,'RINA','PUSAT')", id);
        // CustomerTransaksi takes its id, name and phone from these screen-specific extras rather
        // than pe_id.
        Intent in = new Intent().putExtra("pe_CustomerTransaksi_id", id).putExtra("pe_CustomerTransaksi_nama", "ANI").putExtra("pe_CustomerTransaksi_nohp", "0811");
        // recreate destroys and rebuilds the activity, which checks that the customer is still
        // shown after the rebuild.
        Activity tr = Robolectric.buildActivity(CustomerTransaksi.class, in).setup().recreate().get();
        idle();
        assertEquals("0811", shown(tr, R.id.tnohp));
        assertEquals(1, ((ListView) tr.findViewById(R.id.lv_transaksi)).getCount());
        Activity e = Robolectric.buildActivity(CustomerEdit.class, new Intent().putExtra("pe_id", id)).setup().recreate().get();
        idle();
        assertEquals("ANI", shown(e, R.id.tnama));
    }

    @Test public void tambahAndEditOpenWhenRegionListFails() throws Exception {
        account();
        String id = customer("ANI", "0811", EMAIL);
        // Dropping the province table makes the region load fail; both screens must still open.
        sql("drop table Indo_provinces");
        start(CustomerTambah.class, null);
        assertEquals("ANI", shown(start(CustomerEdit.class, new Intent().putExtra("pe_id", id)), R.id.tnama));
    }

    @Test public void tambahReportsFailedSaveAndUpdate() throws Exception {
        account();
        String url = System.getProperty("ukm.jdbc.url");
        // A one-element array lets the lambda count its runs.
        int[] runs = {0};
        CustomerTambah a = tambah("ANI", "0811");
        // Runs each task inline and counts it; the second run switches the URL to the dead one.
        ShadowPausedAsyncTask.overrideExecutor(r -> { r.run(); if (++runs[0] == 2) serverDown(); });
        click(a, R.id.fab_save2);
        press(DialogInterface.BUTTON_POSITIVE);   // check, save, then the id lookup finds no server
        // The failed id lookup shows URL Gagal Upload.
        assertEquals("URL Gagal Upload", ShadowToast.getTextOfLatestToast());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        System.setProperty("ukm.jdbc.url", url);
        // t reuses phone 0811, so its save meets the existing record; c uses a new phone.
        CustomerTambah t = tambah("ANI BARU", "0811"), c = tambah("CICI", "0833");
        click(t, R.id.fab_save2);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);   // "Data Eksis": update it
        assertTrue(ShadowToast.showedToast("Data Berhasil Diupdate"));
        // The existing row is updated in place, so the one customer row now holds the new name.
        assertEquals("ANI BARU", rows("select nama from customer").get(0)[0]);
        click(t, R.id.fab_save2);
        press(DialogInterface.BUTTON_POSITIVE);
        // The server is cut between the first answer and the update confirmation, so the update
        // reports the SQL error.
        serverDown();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error in connection with SQL server", ShadowToast.getTextOfLatestToast());
        // c's save fails at once because the server is still down.
        click(c, R.id.fab_save2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Error in connection with SQL server", ShadowToast.getTextOfLatestToast());
    }

    @Test public void editUploadsUnderEditedPhoneAndReportsFailures() throws Exception {
        account();
        String id = customer("ANI", "0811", EMAIL);
        Activity e = start(CustomerEdit.class, new Intent().putExtra("pe_id", id));
        set(e, R.id.tnohp, "0899");
        byte[] photo = pickPhoto(e, R.id.iv_loadgallery);
        String url = rows("select url from customer").get(0)[0];
        // The upload name uses the phone typed in the form, 0899, not the stored 0811.
        assertEquals("http://files.example/app/customer/0899_" + id + ".jpg", url);
        assertHosted(url, "0899_" + id + ".jpg", photo);
        sql("update customer set url = null");
        // Stopping the host makes the next upload fail; the finally block restarts it for later
        // tests.
        host.stop();
        try {
            pickPhoto(e, R.id.iv_loadgallery);
            assertEquals("File Gagal Diupload", ShadowToast.getTextOfLatestToast());
            // A failed upload leaves url null.
            assertNull(rows("select url from customer").get(0)[0]);
        } finally { host.start(); }
        String db = System.getProperty("ukm.jdbc.url");
        int[] runs = {0};
        // The first task, the upload, runs with the server up; the URL then dies, so the url
        // update that follows fails.
        ShadowPausedAsyncTask.overrideExecutor(r -> { r.run(); if (++runs[0] == 1) serverDown(); });
        pickPhoto(e, R.id.iv_loadgallery);   // uploaded, then the url update finds no server
        click(e, R.id.fab_save);
        press(DialogInterface.BUTTON_POSITIVE);
        // Saving with the server down shows the SQL error toast.
        assertEquals("Error in connection with SQL server", ShadowToast.getTextOfLatestToast());
        System.setProperty("ukm.jdbc.url", db);
        // url stays null because the update after the upload never reached the server.
        assertNull(rows("select url from customer").get(0)[0]);
    }
}
