/*
 * Drives the Profile screen through Google sign-in, filling in the business form and confirming
 * Simpan, then checks the result in two places: the client table, read through rows, and the local
 * Db_Account table. signIn answers the account-picker request that Profile starts on creation,
 * simpan presses the button and then confirms the dialog, and local flattens the local table into
 * one string. The Google account is signed out before each test, so a later test's silent sign-in
 * cannot pick up an account signed in earlier. The cases are a first registration, an update of an
 * already registered email, a failed email check and logout.
 */
package com.valtatia.ukmmarketing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;


import com.google.android.gms.auth.api.Auth;
import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ProfileTest extends AppTestBase {

    @Before
    public void signedOut() {
        Auth.GoogleSignInApi.signOut(null);   // the stand-in keeps the last account for the process
    }

    /** Starts Profile and answers the account picker it opens, as the user choosing an account. */
    private static Profile signIn() {
        Profile p = start(Profile.class, null);
        // Profile starts the picker for a result by itself, so the test takes the intent it
        // started instead of building one; receiveResult must be given that same intent to reach
        // the activity's result handling.
        Intent picker = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.ACCOUNT_PICKER", picker.getAction());
        // The extras email and displayName are what later appear in temail and tnama, as the first
        // test asserts.
        shadowOf(p).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("email", EMAIL).putExtra("displayName", "Budi"));
        idle();
        return p;
    }

    private static void simpan(Profile p) {
        click(p, R.id.btn_simpan);
        // Simpan only asks for confirmation, and pressing the positive button of that dialog is
        // what saves, so skipping the press would leave both tables untouched.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The local account rows: email and business name. */
    private static String local(Activity a) {
        // Column 1 is compared against the email and column 3 against the business name; each row
        // ends in ';', so a second local row would make the string longer and fail the comparison.
        Cursor c = new Db_Account(a).getAllData();
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) out.append(c.getString(1)).append(' ').append(c.getString(3)).append(';');
        return out.toString();
    }

    @Test
    public void signInAndSimpanRegistersTheEmailAndStoresTheAccount() throws Exception {
        Profile p = signIn();
        assertEquals("Budi", shown(p, R.id.tnama));
        assertEquals(EMAIL, shown(p, R.id.temail));
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_simpan).getVisibility());
        // The client row is expected to hold these five values in the order of ids, followed by
        // the signed-in display name in the nama column.
        String[] form = {"Toko Budi", "Jl. Pasar 1", "0811", "Budi", "0812"};
        int[] ids = {R.id.et_namausaha, R.id.et_alamatusaha, R.id.et_telpusaha, R.id.et_namaowner, R.id.et_telpowner};
        for (int i = 0; i < ids.length; i++) ((EditText) p.findViewById(ids[i])).setText(form[i]);
        simpan(p);
        List<String[]> client = rows("select namausaha, alamatusaha, telpusaha, namaowner, telpowner, nama from client where email = ?", EMAIL);
        // Exactly one row for the email shows that the first Simpan inserts once.
        assertEquals(1, client.size());
        assertArrayEquals(new String[]{"Toko Budi", "Jl. Pasar 1", "0811", "Budi", "0812", "Budi"}, client.get(0));
        assertEquals(EMAIL + " Toko Budi;", local(p));
    }

    @Test
    public void simpanWithARegisteredEmailUpdatesItsClientRow() throws Exception {
        // account() registers EMAIL beforehand, so this sign-in finds an existing account and
        // Simpan takes the update path rather than inserting.
        account();
        Profile p = signIn();
        assertEquals("Toko Budi", shown(p, R.id.et_namausaha));   // the stored account fills the form
        ((EditText) p.findViewById(R.id.et_namausaha)).setText("Toko Baru");
        simpan(p);
        assertEquals("Update Data Berhasil", ShadowToast.getTextOfLatestToast());
        List<String[]> client = rows("select namausaha from client where email = ?", EMAIL);
        assertEquals(1, client.size());
        assertEquals("Toko Baru", client.get(0)[0]);
        // The local table is rewritten too, still with one row, now carrying the new business
        // name.
        assertEquals(EMAIL + " Toko Baru;", local(p));
    }

    @Test
    public void aFailedEmailCheckRegistersNoSecondClientRow() throws Exception {
        account();
        Profile p = signIn();
        // The configured URL is kept so the executor below can restore it.
        String url = System.getProperty("ukm.jdbc.url");
        System.setProperty("ukm.jdbc.url", "jdbc:none:down");   // the check meets a network error, then it is back
        // The executor runs each task and then puts the URL back, so only the first background
        // task, the email check, meets the unusable URL and later connections work.
        ShadowPausedAsyncTask.overrideExecutor(r -> { r.run(); System.setProperty("ukm.jdbc.url", url); });
        simpan(p);
        // One row still: a check that failed must not count as an unregistered email, which would
        // insert a duplicate client row.
        assertEquals(1, rows("select id from client where email = ?", EMAIL).size());
        assertEquals("(z3) Koneksi Error !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void silentSignInBringsTheAccountBackUntilLogout() {
        signIn();
        // This Profile gets no picker answer, so its email can only come from the earlier sign-in
        // being found silently.
        Profile again = start(Profile.class, null);
        assertEquals(EMAIL, shown(again, R.id.temail));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_simpan).getVisibility());
        click(again, R.id.btnlogout);
        assertEquals("Logout Berhasil", ShadowToast.getTextOfLatestToast());
        assertEquals("", shown(again, R.id.temail));
        assertEquals("", shown(again, R.id.tnama));
        assertEquals(View.GONE, again.findViewById(R.id.btn_simpan).getVisibility());
        // A fresh Profile after logout shows no email, so logout also ends the silent sign-in.
        assertEquals("", shown(start(Profile.class, null), R.id.temail));
    }
}
