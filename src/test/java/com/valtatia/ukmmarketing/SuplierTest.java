/*
 * Tests the supplier screens: the SuplierAdd form with its list, the SuplierEdit dialog opened by
 * tapping a row, deletion by long press with a confirmation dialog, and the Suplier screen reached
 * from PembelianProduk. type fills the three fields and presses Simpan, and shown reads one list
 * row, whose items are maps with the supplier name under the key "B". Each step is checked both on
 * screen and against master_suplier read back through rows, and names typed in lower case are
 * expected upper-cased in both. The client id from account() ends up in the client column of saved
 * rows.
 */
package com.valtatia.ukmmarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valtatia.ukmmarketing.Produk.PembelianProduk;
import com.valtatia.ukmmarketing.SuplierKreditur.Suplier;
import com.valtatia.ukmmarketing.SuplierKreditur.SuplierAdd;
import com.valtatia.ukmmarketing.SuplierKreditur.SuplierEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class SuplierTest extends AppTestBase {

    private static void type(SuplierAdd s, String nama, String telp, String alamat) {
        ((EditText) s.findViewById(R.id.txt_namasuplier)).setText(nama);
        ((EditText) s.findViewById(R.id.txt_notelpsuplier)).setText(telp);
        ((EditText) s.findViewById(R.id.txt_alamatsuplier)).setText(alamat);
        click(s, R.id.btn_simpan);
    }

    private static String shown(ListView lv, int row, String key) {
        // The adapter's items are maps, so a row is read by key rather than from its views.
        return (String) ((Map<?, ?>) lv.getItemAtPosition(row)).get(key);
    }

    /** Produk tab menu -> SuplierAdd: add on the first Simpan, edit by tap (SuplierEdit), delete by long press; Suplier's screen. */
    @Test public void suppliersAddEditDelete() throws Exception {
        String client = account();
        MainActivity main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_produk);
        idle();
        shadowOf(main).clickMenuItem(R.id.suplier);
        SuplierAdd s = (SuplierAdd) next(main);
        type(s, "cv sumber", "0813", "jl raya 5");
        assertEquals("Disimpan...!!!", ShadowToast.getTextOfLatestToast());
        String[] row = rows("select id, client, suplier, notelp, alamat, url from master_suplier").get(0);
        // Supplier name and address are stored upper-cased, the phone as typed, url as "-", and
        // client as the id from account(); the generated id is taken from the row itself, so the
        // expected string can include it.
        assertEquals("[" + row[0] + ", " + client + ", CV SUMBER, 0813, JL RAYA 5, -]", java.util.Arrays.toString(row));
        ListView lv = s.findViewById(R.id.lv_mastersuplier);
        assertEquals(1, lv.getCount());
        assertEquals("CV SUMBER", shown(lv, 0, "B"));

        // Tapping a row opens a SuplierEdit dialog filled from that row.
        shadowOf(lv).performItemClick(0);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SuplierEdit);
        EditText nama = d.findViewById(R.id.txt_namasuplier);
        assertEquals("CV SUMBER", nama.getText().toString());
        assertEquals("JL RAYA 5", ((EditText) d.findViewById(R.id.txt_alamatsuplier)).getText().toString());
        nama.setText("cv sumber jaya");
        // Saving in the dialog closes it, and both the table row and list row 0 then carry the new
        // name, so the list is reloaded after an edit.
        d.findViewById(R.id.btn_simpan).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals("CV SUMBER JAYA", rows("select suplier from master_suplier where id = ?", row[0]).get(0)[0]);
        assertEquals("CV SUMBER JAYA", shown(lv, 0, "B"));

        // The long-click listener is called directly with a null view, which this handler accepts;
        // confirming the dialog removes the table row and the list entry.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows("select id from master_suplier").isEmpty());
        assertEquals(0, lv.getCount());

        // PembelianProduk is given the signed-in email as pe_email; its suplier menu item opens
        // Suplier, which must have a support action bar.
        PembelianProduk beli = start(PembelianProduk.class, new Intent().putExtra("pe_email", EMAIL));
        shadowOf(beli).clickMenuItem(R.id.suplier);
        Suplier sup = (Suplier) next(beli);
        assertNotNull(sup.getSupportActionBar());
    }

    /** After a tapped row's edit and after a delete, Simpan adds again. */
    @Test public void suplierAddAddsAgainAfterEditAndDelete() throws Exception {
        // SuplierAdd is started directly here, not through MainActivity, so the client id is set
        // on HomeFragment by the test.
        com.valtatia.ukmmarketing.ui.home.HomeFragment.stIdClient = account();
        SuplierAdd s = start(SuplierAdd.class, null);
        type(s, "cv a", "1", "x");
        ListView lv = s.findViewById(R.id.lv_mastersuplier);
        // Tapping a row and then dismissing its dialog without saving, and later deleting a row,
        // are the two states after which Simpan must insert again rather than update the row last
        // touched.
        shadowOf(lv).performItemClick(0);
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        type(s, "cv b", "2", "y");
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        type(s, "cv c", "3", "z");
        // Trace: CV A is added, tapped and left; CV B is added, giving CV A and CV B; CV A at row
        // 0 is deleted; CV C is added, leaving CV B and CV C in that order.
        assertEquals("CV B CV C", shown(lv, 0, "B") + " " + shown(lv, 1, "B"));
    }

    @Test public void suplierAddFlagsEachEmptyInputAndSavesNothing() throws Exception {
        account();
        SuplierAdd s = start(SuplierAdd.class, null);
        // Name and address empty, phone filled: each empty field gets its own error, the filled
        // one gets none, and nothing is inserted.
        type(s, "", "0813", "");
        assertEquals("Isikan Nama Suplier !", ((EditText) s.findViewById(R.id.txt_namasuplier)).getError());
        assertNull(((EditText) s.findViewById(R.id.txt_notelpsuplier)).getError());
        assertEquals("Isikan Alamat Suplier !", ((EditText) s.findViewById(R.id.txt_alamatsuplier)).getError());
        assertTrue(rows("select id from master_suplier").isEmpty());
    }
}
