/*
 * Exercises the WhatsApp broadcast screen against seeded customer and par_contact_bc rows. Each
 * test seeds an account and customers, then opens BroadcastWa, either through the Customer sheet
 * or directly with a pe_email extra. It loads the contact list with a typed message, taps rows and
 * answers the dialogs that follow. The wa helper sums up the database effect in one string: the
 * customer's broadcast and whatsapp flags, followed by how many par_contact_bc rows name that
 * phone.
 */
package com.valtatia.ukmmarketing;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.valtatia.ukmmarketing.Form.Marketing.BroadcastTemplate;
import com.valtatia.ukmmarketing.Form.Marketing.BroadcastWa;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Map;

public class BroadcastTest extends AppTestBase {

    private static void customer(String nama, String nohp, String lasttrans) throws Exception {
        // tglmember is fixed and lasttrans varies; client is the account email, so the row belongs
        // to the test account.
        sql("insert into customer (client, nama, nohp, tglmember, lasttrans) values (?, ?, ?, '2024-01-02', ?)", EMAIL, nama, nohp, lasttrans);
    }

    private static String message() {
        // Reads the message of the newest dialog through the standard android message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Loads the contact list as its button does, with a message typed in. */
    private static ListView load(BroadcastWa bc) {
        ((EditText) bc.findViewById(R.id.tisipesan_bc)).setText("Promo lebaran");
        // The message is typed before the click, and the sent WhatsApp text ends with it.
        click(bc, R.id.btn_update_bc);
        return bc.findViewById(R.id.lv_bc);
    }

    private static String wa(String nohp) throws Exception {
        // Example: flags 1 and 1 with one log row give Arrays.toString "[1, 1]" plus the count
        // "1", i.e. "[1, 1]1"; get(0) requires the phone to exist in customer.
        return Arrays.toString(rows("select broadcast, whatsapp from customer where nohp = ?", nohp).get(0)) + rows("select id from par_contact_bc where customer = ?", nohp).size();
    }

    /** Customer sheet -> Broadcast Whatsapp: load, send (WhatsApp intent), mark and log, flag, reset, templates, dialogs, image pick. */
    @Test public void broadcastWhatsapp() throws Exception {
        account();
        customer("Budi Santoso", "08111", "2024-03-01");
        customer("Ani", "08222", "2024-03-05");
        // A customer of another client; the count of 2 below shows it is left out of the list.
        sql("insert into customer (client, nama, nohp) values ('lain@example.com', 'Lain', '08333')");
        BroadcastWa bc = (BroadcastWa) customerEntry("Broadcast Whatsapp");
        ListView lv = load(bc);
        assertEquals(2, lv.getCount());
        // List items are maps whose key A holds the customer name; Budi Santoso comes first here.
        assertEquals("Budi Santoso", ((Map<?, ?>) lv.getItemAtPosition(0)).get("A"));

        shadowOf(lv).performItemClick(0);
        idle();
        Intent send = shadowOf(bc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, send.getAction());
        // Phone 08111 is sent as 628111: the leading 0 gives way to 62.
        assertEquals("628111", send.getData().getQueryParameter("phone"));
        // The text opens with a greeting using the lower-cased first word of the name ("budi" from
        // "Budi Santoso"), then the typed message, with newline and space separators.
        assertEquals("hai kak budi\n \n Promo lebaran\n ", send.getData().getQueryParameter("text"));
        // The counter view reads 1 after one send.
        assertEquals("1", ((TextView) bc.findViewById(R.id.tjumlahbc)).getText().toString());
        assertEquals("Apakah Contact Ini Terdaftar di Whatsapp ?", message());
        // In this dialog the negative button is labelled YA, so BUTTON_NEGATIVE confirms the
        // contact is on WhatsApp.
        press(BUTTON_NEGATIVE); // "YA"
        // Confirming sets both flags to 1 and writes one par_contact_bc row for 08111.
        assertEquals("[1, 1]1", wa("08111"));
        // The log row's imei column holds the account email.
        assertEquals(EMAIL, rows("select imei from par_contact_bc").get(0)[0]);

        // The long-press is fired through the listener directly, with no row view; position 0 is
        // Budi.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        idle();
        press(BUTTON_NEGATIVE); // "TIDAK": not on WhatsApp
        shadowOf(bc).clickMenuItem(R.id.reset);
        press(BUTTON_POSITIVE);
        // After TIDAK and a confirmed reset, both flags are back to 0 while the log row stays,
        // giving "[0, 0]1".
        assertEquals("[0, 0]1", wa("08111"));

        ((CheckBox) bc.findViewById(R.id.sw_template)).performClick();
        idle();
        // The template checkbox starts checked here, so one click unchecks it.
        assertFalse(((CheckBox) bc.findViewById(R.id.sw_template)).isChecked());
        click(bc, R.id.tinfo);
        assertTrue(message().startsWith("Hati hati terjadi pemblokiran"));
        click(bc, R.id.tv_panduan);
        assertTrue(message().startsWith("Broadcast dengan gambar"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both sw_image and image_bc start an ACTION_PICK for result.
        click(bc, R.id.sw_image);
        assertEquals(Intent.ACTION_PICK, shadowOf(bc).getNextStartedActivityForResult().intent.getAction());
        click(bc, R.id.image_bc);
        assertEquals(Intent.ACTION_PICK, shadowOf(bc).getNextStartedActivityForResult().intent.getAction());

        click(bc, R.id.txt_template);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof BroadcastTemplate);
        ListView templates = d.findViewById(R.id.lv_template);
        // Exactly one template is listed, and picking it restarts BroadcastWa with that text and
        // the email.
        assertEquals(1, templates.getCount());
        shadowOf(templates).performItemClick(0);
        idle();
        Intent again = shadowOf(bc).getNextStartedActivity();
        assertEquals(BroadcastWa.class.getName(), again.getComponent().getClassName());
        assertEquals("Promo lebaran", again.getStringExtra("pe_BroadcastWa_template"));
        assertEquals(EMAIL, again.getStringExtra("pe_email"));
        // The old screen finishes, so the restarted one replaces it rather than stacking on it.
        assertTrue(bc.isFinishing());
        assertEquals("Promo lebaran", ((TextView) start(BroadcastWa.class, again).findViewById(R.id.tisipesan_bc)).getText().toString());
    }

    @Test public void aCustomerBroadcastFiveTimesIsSentOnlyAfterConfirming() throws Exception {
        account();
        customer("Citra", "08444", "2024-03-01");
        // Five earlier log rows for 08444 mark Citra as already broadcast five times, which brings
        // up the extra confirmation.
        for (int i = 0; i < 5; i++) sql("insert into par_contact_bc (imei, customer) values (?, '08444')", EMAIL);
        BroadcastWa bc = start(BroadcastWa.class, new Intent().putExtra("pe_email", EMAIL));
        ListView lv = load(bc);
        shadowOf(lv).performItemClick(0);
        idle();
        assertEquals("Apakah Tetap diBroadcast ?", message());
        // Here the negative button is TIDAK: declining sends nothing and leaves the flags and the
        // five log rows untouched.
        press(BUTTON_NEGATIVE); // "TIDAK"
        assertNull(shadowOf(bc).getNextStartedActivity());
        assertEquals("[0, 0]5", wa("08444"));
        shadowOf(lv).performItemClick(0);
        idle();
        // Continuing sets broadcast to 1 and writes a sixth log row; whatsapp stays 0 because the
        // WhatsApp question is left unanswered.
        press(BUTTON_POSITIVE);
        assertEquals("628444", shadowOf(bc).getNextStartedActivity().getData().getQueryParameter("phone"));
        assertEquals("[1, 0]6", wa("08444"));
    }

    @Test public void nothingSentLeavesCustomerUnmarkedAndPathlessImageIsNotKept() throws Exception {
        account();
        customer("Citra", "08444", "2024-03-01");
        BroadcastWa bc = start(BroadcastWa.class, new Intent().putExtra("pe_email", EMAIL));
        ((CheckBox) bc.findViewById(R.id.sw_text)).setChecked(false);
        // With the text option off, the tap sends nothing, and the flags and the log stay at zero.
        shadowOf(load(bc)).performItemClick(0);
        idle();
        assertEquals("[0, 0]0", wa("08444"));
        // A null path makes the gallery cursor return a null DATA column.
        CustomerTest.Gallery.picked = null;   // a provider that gives no file path
        Robolectric.setupContentProvider(CustomerTest.Gallery.class, "gallery");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(bc, R.id.sw_image);
        // Returns a content Uri as the picker result; the image toggle ends unchecked because no
        // file path could be read for it.
        shadowOf(bc).receiveResult(shadowOf(bc).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/2")));
        idle();
        assertFalse(((CheckBox) bc.findViewById(R.id.sw_image)).isChecked());
    }
}
