/*
 * Robolectric tests for the check-in screen and the Home menu's help entries, built on AppTestBase
 * helpers such as account, start, click, next, sql and rows. The first test follows the path from
 * the main screen: opening the Home menu sheet, choosing Absensi, checking the email extra, then
 * saving a name and checking both the stored row and the list. The others check the blank-name
 * guard and that About, Developer and Panduan open the expected screens.
 */
package com.valtatia.ukmmarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatia.ukmmarketing.Karyawan.Absensi;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Employee check-in from the Home bottom menu, and the Home menu's help screens. */
public class AbsensiHelpTest extends AppTestBase {

    @Test
    public void absensiFromHomeMenuStoresArrivalAndListsToday() throws Exception {
        String client = account();
        MainActivity main = start(MainActivity.class, new Intent());
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        click(main, R.id.fab_x);
        Fragment sheet = home.getChildFragmentManager().getFragments().get(0);
        for (View item : items((RecyclerView) sheet.getView().findViewById(R.id.rv_menu_home)))
            if (text(item, R.id.tmenu).equals("Absensi")) item.findViewById(R.id.cv_menu).performClick();
        assertEquals(EMAIL, shadowOf(main).peekNextStartedActivity().getStringExtra("pe_email"));
        // Seeds a row dated yesterday for the same client, so the checks below show that only
        // today's rows are selected and listed.
        sql("insert into absensi (client, nama, tanggal) values (?, 'KEMARIN', dateadd(day, -1, getdate()))", client);

        // Takes the activity the menu click started; its Intent's email extra was already checked
        // above.
        Absensi a = (Absensi) next(main);
        ((TextView) a.findViewById(R.id.tnama)).setText("Siti");
        click(a, R.id.btn_masuk);
        // Only SITI, upper-cased by InsertData, falls on or after today's midnight; the seeded row
        // from yesterday is before that cutoff.
        assertEquals("[[" + client + ", SITI]]", java.util.Arrays.deepToString(
                rows("select client, nama from absensi where tanggal >= cast(getdate() as date)").toArray()));
        ListView lv = a.findViewById(R.id.lv_absensi);
        // A single entry shows FillList ran again after the insert and left out yesterday's row.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("SITI", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("A"));
        // The name field is cleared only after a successful insert.
        assertEquals("", ((TextView) a.findViewById(R.id.tnama)).getText().toString());
    }

    @Test
    public void absensiRefusesEmptyName() throws Exception {
        // Absensi reads the client id from this static field, so it is set directly when the
        // activity is started without the main screen.
        HomeFragment.stIdClient = account();
        Absensi a = start(Absensi.class, new Intent());
        ((TextView) a.findViewById(R.id.tnama)).setText("  ");
        click(a, R.id.btn_masuk);
        assertEquals("Nama Karyawan Kosong", ShadowToast.getTextOfLatestToast());
        // No row at all, because the blank-name guard returns before InsertData is ever created.
        assertEquals(0, rows("select id from absensi").size());
    }

    @Test
    public void homeMenuOpensDeveloperAndPanduan() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.about);
        Activity about = next(main);
        assertEquals("UKM Marketing\nVersi 1.0", ((TextView) about.findViewById(R.id.tversi)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.developer);
        // Developer opens the same activity class as About.
        assertEquals(about.getClass(), next(main).getClass());
        shadowOf(main).clickMenuItem(R.id.panduan);
        Activity panduan = next(main);
        View guide = ((android.view.ViewGroup) panduan.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(viewText(guide).contains("Retur Barang"));
    }

    /**
     * Joins the text of every TextView under v, depth first and without separators; leaf views
     * that are not TextViews add nothing.
     */
    static String viewText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(viewText(((android.view.ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
