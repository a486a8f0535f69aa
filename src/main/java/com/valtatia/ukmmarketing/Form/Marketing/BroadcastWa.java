/*
 * Lets a user pick customers from a SQL server list and open WhatsApp for each one with a greeting
 * and a message, optionally with an image, counting and logging every send. onCreate reads the
 * message template and account email, loads the local account row, binds the views and fills two
 * spinners. The refresh button then runs one of four list tasks, and each fetches up to five
 * unbroadcast, unblocked customers for the account and binds them to the list. Tapping a row
 * copies its name and phone into shared fields, and CheckCounter and ProsesData then start the
 * WhatsApp intent and queue two background writes that mark the customer as broadcast and log the
 * send. Long-pressing a row instead sets the customer's WhatsApp flag, and the send methods work
 * only after a row handler has filled Nama, Nohp and nohpuser.
 */
package com.valtatia.ukmmarketing.Form.Marketing;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.Tools.ProgressDialogku;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for the views registered in setListeners, dispatching on view id in
 * onClick. List rows get separate listeners, attached by each list task when it binds its results.
 */
public class BroadcastWa extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate before any task can run. Each server task calls CONN_G on it for a fresh
     * connection, treats a null return as a connection error and closes the connection in its own
     * finally block.
     */
    ConnGuffy connGuffy;
    /**
     * Static, so the value is shared by every instance of this activity. It is set to an empty
     * string when the intent carries no extras.
     */
    public static String pe_email ;

    /**
     * Nama holds "Hai kak " plus the chosen customer's first name. Nohp and nohpuser hold the same
     * phone string from the row's B key, and StatusWhatsapp holds the raw whatsapp column text.
     * TEMPLATE is the starting message text that init places in tvisipesan.
     */
    String Nama,Nohp,StatusWhatsapp,TEMPLATE ;
    /**
     * Parsed from StatusWhatsapp in ProsesData. If parsing fails it keeps its previous value,
     * which is 0 before the first successful parse.
     */
    int StatusWA ;
    /**
     * Counts send attempts in this activity. init resets it to 0, CheckCounter increments it, and
     * tvjumlah shows it.
     */
    int mCounter;
    CheckBox  cbDataCabang,checkBox_limit,checkBox_template,checkBox_text,checkBox_image;
    private static Button refreshContact;
    /**
     * The last three are written by LoadCabangUser from the par_cabang row whose namacabang equals
     * stcabangUser. The outlet name and phone are wrapped in "_*" and "*_".
     */
    String stcabangUser,stnamaoutletUser,stalamatoutletUser,stteleponUser;
    Spinner sp_urutan,sp_contact ;
    ProgressBar pbbar,pbcabang;
    /**
     * Shows the decoded picture chosen in the picker. Tapping it reopens the picker while the
     * image box is ticked.
     */
    private static ImageView imageBc;
    Bitmap bitmapku;
    /**
     * Shown by SaveTemplate in onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog myDialog;

    TextView tvjumlah,tvinfo,tvpanduan,tvcharacter,tvisipesan,tvtemplate;
    ListView list_custm;

    /**
     * Request code passed to the image picker and matched again in onActivityResult to recognise
     * the picker's result.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * picturePath is the file path read from the MediaStore DATA column, and sendWhatsappImageText
     * turns it into a file Uri. filename is its last path segment.
     */
    String picturePath,filename;

    //begin sql lite
    Db_Account dbAccount ;
    /**
     * Copied by column index 0 to 7 from the first row of the local account table. sql_EMAIL is
     * the key bound into every server query as client or imei. nohpuser is set by the row handlers
     * and is the phone number the update and log tasks target.
     */
    String sql_ID,sql_EMAIL,sql_NAMA,sql_NAMAUSAHA,sql_ALAMATUSAHA,sql_NOTELPUSAHA,sql_PEMILIK,sql_NOTELPPEMILIK,nohpuser;
    //end sql lite

    Integer Revisi ;

    /**
     * The order matters. The extras are read before init so TEMPLATE can be written into the
     * message box. init runs before setListeners and LoadSpinner because both use the views it
     * looks up. LoadDataSql runs early so sql_EMAIL is ready before any server task can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_wa);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the up arrow only when setSupportActionBar produced an action bar.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A fresh launch reads both values from the intent extras. A recreated activity reads the
        // same keys from the saved bundle and casts them to String.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // With no extras both values fall back to an empty string, so init puts an empty
            // message in the box.
            if(extras == null) {
                pe_email= "";
                TEMPLATE  ="";
            } else {
                TEMPLATE = extras.getString("pe_BroadcastWa_template");
                pe_email  = extras.getString("pe_email");
            }
        } else {
            TEMPLATE = (String) savedInstanceState.getSerializable("pe_BroadcastWa_template");
            pe_email  = (String) savedInstanceState.getSerializable("pe_email");
        }

        // On failure this opens the profile screen, while this activity keeps running with null
        // sql_ fields.
        LoadDataSql();

        connGuffy = new ConnGuffy();
        init();
        setListeners();

        // The watcher is attached after init has already set TEMPLATE, so the counter does not
        // reflect the starting template until the first edit. From then on each change shows the
        // full length: for example, typing "Halo" into an empty box shows 4.
        tvisipesan.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // length counts every character in the box, spaces and newlines included.
                String characterCount = String.valueOf(tvisipesan.length());
                tvcharacter.setText(characterCount);
            }
        });

        // The first item of each list is the spinner's default selection, so a refresh without
        // touching either spinner runs Contact_Asc.
        LoadSpinner();
    }

    /**
     * Reads the single account row from the local database into the sql_ fields. When the table is
     * empty, moveToFirst fails and getString throws because the cursor has no current row. That
     * error, or any other, sends the user to the profile screen instead.
     */
    private void LoadDataSql () {
        try {
            dbAccount = new Db_Account(getApplicationContext());
            Cursor res = dbAccount.getAllData();
            // Only the first row is read; any further rows in the account table are ignored.
            res.moveToFirst();
            sql_ID = res.getString(0);
            sql_EMAIL = res.getString(1);
            sql_NAMA = res.getString(2);
            sql_NAMAUSAHA = res.getString(3);
            sql_ALAMATUSAHA = res.getString(4);
            sql_NOTELPUSAHA = res.getString(5);
            sql_PEMILIK = res.getString(6);
            sql_NOTELPPEMILIK = res.getString(7);
            dbAccount.close();
        }catch (Exception e) {
            startActivity(new Intent(getApplicationContext(),Profile.class));
        }
    }


    /**
     * Looks up every view used elsewhere and sets the defaults: both progress bars hidden, counter
     * at 0, limit box ticked, image box unticked and text box ticked. A first send therefore goes
     * out as text only, with the 50-send warning active.
     */
    private void init() {
        pbbar=(ProgressBar) findViewById(R.id.pb_bc);
        pbbar.setVisibility(View.GONE);
        pbcabang=(ProgressBar) findViewById(R.id.pb_loadcabang);
        pbcabang.setVisibility(View.GONE);
        tvisipesan=(TextView) findViewById(R.id.tisipesan_bc);
        tvisipesan.setText("");
        tvisipesan.setText(TEMPLATE);
        list_custm=(ListView) findViewById(R.id.lv_bc);
        tvjumlah = (TextView) findViewById(R.id.tjumlahbc);
        tvjumlah.setText("0");
        tvcharacter = (TextView) findViewById(R.id.txt_character) ;

        checkBox_limit = (CheckBox) findViewById(R.id.sw_batas) ;
        // While this box is ticked, CheckCounter asks for confirmation once more than 50 sends
        // have been counted.
        checkBox_limit.setChecked(true);
        checkBox_image = (CheckBox) findViewById(R.id.sw_image) ;
        // With the image box unticked and the text box ticked, ProsesData takes the text-only
        // path.
        checkBox_image.setChecked(false);
        checkBox_text = (CheckBox) findViewById(R.id.sw_text) ;
        checkBox_text.setChecked(true);


        checkBox_template= (CheckBox) findViewById(R.id.sw_template);
        mCounter =0;
        tvinfo=(TextView) findViewById(R.id.tinfo);
        tvpanduan=(TextView) findViewById(R.id.tv_panduan);
        tvtemplate= (TextView) findViewById(R.id.txt_template);
        imageBc=(ImageView) findViewById(R.id.image_bc);
        sp_urutan=(Spinner) findViewById(R.id.sp_urutkan);
        sp_contact=(Spinner) findViewById(R.id.sp_contact);
        refreshContact = (Button) findViewById(R.id.btn_update_bc);
        cbDataCabang =(CheckBox) findViewById(R.id.cb_datacabang);
    }

    /**
     * Opens the gallery picker only while the image box is ticked. A tap that unticks the box, or
     * a tap on the preview while the box is unticked, does nothing.
     */
    public void ChooseImage() {

        if (checkBox_image.isChecked()) {
            // The picker is offered only when external storage reports mounted; otherwise a toast
            // is shown and nothing is picked.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
                // The chosen image comes back through onActivityResult under RESULT_LOAD_IMAGE.
                Intent i = new Intent(Intent.ACTION_PICK);i.setType("image/*");startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
            else {
                Toast.makeText(this, "No activity found to perform this task", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The image box and the preview image both route to ChooseImage. The refresh button, the
     * template box and the two info texts each have their own case in onClick.
     */
    private void setListeners(){
        tvinfo.setOnClickListener(this);
        tvpanduan.setOnClickListener(this);
        checkBox_image.setOnClickListener(this);
        tvtemplate.setOnClickListener(this);
        refreshContact.setOnClickListener(this);
        checkBox_template.setOnClickListener(this);
        imageBc.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The two spinner texts are compared with the exact strings added in LoadSpinner.
            // "Contact" picks customers with whatsapp = 0 and "Whatsapp" those with whatsapp = 1,
            // while "Terlama" sorts ascending and "Terbaru" descending. For example, "Whatsapp"
            // with "Terbaru" runs Whatsapp_Desc.
            case R.id.btn_update_bc:
                // LoadSpinner fills both spinners in onCreate, so a selection exists by the time
                // the button can be tapped.
                String iotabc = sp_contact.getSelectedItem().toString() ;
                String iotabcc = sp_urutan.getSelectedItem().toString() ;
                if (iotabc.equals("Contact")){
                    if (iotabcc.equals("Terlama")) {
                        Contact_Asc next = new Contact_Asc();
                        next.execute("");
                    } else if (iotabcc.equals("Terbaru")) {
                        Contact_Desc next = new Contact_Desc();
                        next.execute("");
                    }
                } else if (iotabc.equals("Whatsapp")){
                    if (iotabcc.equals("Terlama")) {
                        Whatsapp_Asc next = new Whatsapp_Asc();
                        next.execute("");
                    } else if (iotabcc.equals("Terbaru")) {
                        Whatsapp_Desc next = new Whatsapp_Desc();
                        next.execute("");
                    }
                }

                break;
            // Tapping the preview behaves like tapping the image box.
            case R.id.image_bc:
                ChooseImage();
                break;
            case R.id.sw_image:
                ChooseImage();
                break;
            // The click has already toggled the box; SaveTemplate sets it again from the save
            // result.
            case R.id.sw_template:
                SaveTemplate next = new SaveTemplate();
                next.execute();
                break;
            case R.id.tinfo:
                infoblokir(v);
                break;
            case R.id.tv_panduan:
                panduan(v);
                break;
            // Opens the template dialog for the current account.
            case R.id.txt_template:
                dialogtemplate();
                break;
        }
    }

    /**
     * Shares the chosen image with WhatsApp for nohpuser, with the greeting and message as text.
     * The text is the lower-cased Nama, a blank line, then the box text. The number is "62"
     * followed by nohpuser without its first character, so "08123" becomes "628123". Nama and
     * nohpuser are read outside the try blocks, so a row handler must set them first.
     */
    private void sendWhatsappImageText () {
        String msgphone;
        // Installing a VM policy built with no detections replaces the current one, so newer
        // Android versions do not reject the file Uri passed to another app.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        String namacust = Nama.toLowerCase();
        String translates2 = namacust+"\n \n "+tvisipesan.getText().toString();
        msgphone = "62"+nohpuser.substring(1);
        // Aims at the standard WhatsApp package. Any exception, such as the app not being
        // installed, is swallowed so that the second attempt still runs.
        try {
            StrictMode.setVmPolicy(builder.build());
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            Uri imageUri = Uri.fromFile(new File(picturePath)); //Convert file path to Uri
            share.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"));
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            // The jid extra names the recipient as the digits plus "@s.whatsapp.net", after
            // separators are stripped from the number.
            share.putExtra("jid", PhoneNumberUtils.stripSeparators(msgphone) + "@s.whatsapp.net");
            share.putExtra(Intent.EXTRA_TEXT, translates2);
            startActivity(share);
        } catch (Exception e){
        }

        // Targets the business app package. This attempt runs even when the first one started, so
        // with both apps installed two share screens open.
        try {
            StrictMode.setVmPolicy(builder.build());
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            Uri imageUri = Uri.fromFile(new File(picturePath)); //Convert file path to Uri
            share.setComponent(new ComponentName("com.whatsapp.w4b", "com.whatsapp.ContactPicker"));
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.putExtra("jid", PhoneNumberUtils.stripSeparators(msgphone) + "@s.whatsapp.net");
            share.putExtra(Intent.EXTRA_TEXT, translates2);
            startActivity(share);
        } catch (Exception e){
        }
    }

    /**
     * Opens a WhatsApp send link for Nohp with the same greeting-and-message text plus a trailing
     * newline. Whichever app handles the link receives it. The phone conversion sits inside the
     * try, so an empty Nohp just sends nothing, while a null Nama still throws before the try.
     */
    private void sendWhatsappText() {
        String msgphone;
        String namacust = Nama.toLowerCase();
        String translates2 = namacust+"\n \n "+tvisipesan.getText().toString();
        try {
            msgphone = "62"+Nohp.substring(1);
            // Uri.encode escapes the message so that newlines, spaces and symbols survive inside
            // the link's text parameter.
            Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + msgphone + "&text=" + Uri.encode(translates2+"\n "));
            Intent sendIntent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(sendIntent);
        } catch (Exception e){
        }
    }

    /**
     * Fills the sort and source spinners; onClick depends on these exact strings.
     */
    private void LoadSpinner () {
        List<String> categories = new ArrayList<String>();
        categories.add("Terlama");
        categories.add("Terbaru");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_urutan.setAdapter(dataAdapter);

        List<String> categories2 = new ArrayList<String>();
        categories2.add("Contact");
        categories2.add("Whatsapp");
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_contact.setAdapter(dataAdapter2);
    }

    /**
     * Asked after a send when StatusWA is 0. The button labelled "YA" is registered as the
     * negative button and is the one that runs Update_DataCustomer_WA; "TIDAK" only closes the
     * dialog. Because the dialog is not cancelable, one of the two buttons must be chosen.
     */
    private void CheckStatusWhatsapp () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Contact Whatsapp");
        builder.setMessage("Apakah Contact Ini Terdaftar di Whatsapp ?")
                .setCancelable(false)
                .setPositiveButton("TIDAK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton("YA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new Update_DataCustomer_WA().execute("");
                    }
                });
        builder.create().show();
    }

    /**
     * Sets whatsapp = 1 on every customer row whose nohp equals nohpuser. nohpuser is read when
     * doInBackground runs, so the update targets whichever row was last tapped or long-pressed by
     * then. onPostExecute does nothing with either outcome, so the user sees no result.
     */
    private class Update_DataCustomer_WA extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {}
        @Override
        protected void onPostExecute(String r) {
            if (isSuccess){
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    // A null connection sets only z; isSuccess stays false.
                    z = "(z3) Koneksi Error !";
                } else {

                    String query = "update customer \n" +
                            " set whatsapp = 1 where \n" +
                            " nohp = ? ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, nohpuser);
                    stmt.setQueryTimeout(10);

                    ResultSet rs = stmt.executeQuery();
                    // isSuccess becomes true only when the statement returns a result set with at
                    // least one row.
                    if (rs.next()) {
                        isSuccess = true;
                        z = "OK";
                    } else {
                        isSuccess = false;
                        z = "FAIL";
                    }
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "ERROR UPDATE customer";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Mirror of Update_DataCustomer_WA that sets whatsapp = 0 for nohpuser. It runs from the
     * "TIDAK" button of the long-press dialog.
     */
    private class Update_DataCustomer_WA_revisi extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {}
        @Override
        protected void onPostExecute(String r) {
            if (isSuccess){
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "(z3) Koneksi Error !";
                } else {

                    String query = "update customer \n" +
                            " set whatsapp = 0 where \n" +
                            " nohp = ? ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, nohpuser);
                    stmt.setQueryTimeout(10);

                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        isSuccess = true;
                        z = "OK";
                    } else {
                        isSuccess = false;
                        z = "FAIL";
                    }
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "ERROR UPDATE customer";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Sets broadcast = 1 for nohpuser. All four list queries select only broadcast = 0, so this
     * removes the customer from every list until ResetDataSql clears the flag again.
     */
    private class Update_DataCustomer_BC extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {}
        @Override
        protected void onPostExecute(String r) {
            if (isSuccess){
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "(z3) Koneksi Error !";
                } else {

                    String query = "update customer \n" +
                            " set broadcast = 1 where \n" +
                            " nohp = ? ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, nohpuser);
                    stmt.setQueryTimeout(10);

                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        isSuccess = true;
                        z = "OK";
                    } else {
                        isSuccess = false;
                        z = "FAIL";
                    }
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "ERROR UPDATE customer";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Inserts one log row per send into par_contact_bc. Each list query counts those rows per
     * phone as its unit column, and the row handlers compare that count with 5.
     */
    private class Update_DataBC extends AsyncTask<String, String, String> {
        String z = "";
        /**
         * The timestamp is taken when the task object is created in ProsesData, not when the
         * insert runs. The English locale keeps the digits and layout of the pattern fixed.
         */
        SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        String dates = s.format(Calendar.getInstance().getTime());
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected void onPostExecute(String r) {
            if (isSuccess){
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "(z3) Koneksi Error !";
                } else {
                    String queryx = "insert par_contact_bc " +
                            " (imei,customer,tgltrans,cabang,nama) " +
                            " values " +
                            " (? ," +
                            "?, " +
                            "?," +
                            "?," +
                            "?) " ;
                    PreparedStatement preps = con.prepareStatement(queryx);
                    // The imei, cabang and nama columns all receive sql_EMAIL, and the customer
                    // column receives nohpuser.
                    preps.setString(1, sql_EMAIL);
                    preps.setString(2, nohpuser);
                    preps.setString(3, dates);
                    preps.setString(4, sql_EMAIL);
                    preps.setString(5, sql_EMAIL);
                    // Each send adds one row, so unit grows by one per send. A customer at 4
                    // reaches 5 and, once listed again after a reset, triggers the confirmation.
                    preps.executeUpdate();
                    z = "ok";
                    isSuccess = true;

                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "ERROR UPDATE PAR_BC";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Increments first, so the count includes the send about to happen: at 50 the send goes ahead
     * directly, and at 51 the warning appears. With the limit box unticked, every call goes
     * straight to ProsesData.
     */
    private void CheckCounter () {
        mCounter = mCounter + 1;
        tvjumlah.setText(Integer.toString(mCounter));

        if (checkBox_limit.isChecked()){
            if (mCounter > 50) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Awas Blokir ("+mCounter+") Chat");
                builder.setMessage("Hati hati terjadi pemblokiran Akun Whatsapp, Kami sarankan Maksimal 50 Chat dalam sekali proses kirim, Apakah Yakin tetap diteruskan ?")
                        .setCancelable(false)
                        .setPositiveButton("TIDAK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the broadcast screen without sending to this row.
                                finish();
                            }
                        })
                        .setNegativeButton("YA", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Sends, then unticks the limit box so that later sends in this
                                // session skip the warning.
                                ProsesData ();
                                checkBox_limit.setChecked(false);
                            }
                        });
                builder.create().show();

            } else {
                ProsesData();
            }
        } else if (!checkBox_limit.isChecked()){
            ProsesData();
        }
    }

    //dialog
    private void dialogtemplate(){
        BroadcastTemplate cdd = new BroadcastTemplate(BroadcastWa.this,sql_EMAIL);
        cdd.show();
    }

    /**
     * Static reminder of the 50-chat recommendation that CheckCounter applies.
     */
    public void infoblokir(View v) {
        final AlertDialog alertDialog = new AlertDialog.Builder(BroadcastWa.this).create();
        alertDialog.setTitle("Info");
        alertDialog.setMessage("Hati hati terjadi pemblokiran Akun Whatsapp,"+
                "  Kami sarankan Maksimal 50 Chat dalam sekali proses kirim");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }


    /**
     * Explains that image broadcasts only reach customers who have been chatted with before, so
     * text should be sent first.
     */
    public void panduan(View v) {
        final AlertDialog alertDialog = new AlertDialog.Builder(BroadcastWa.this).create();
        alertDialog.setTitle("Panduan BC Gambar");
        alertDialog.setMessage("Broadcast dengan gambar hanya dapat dilakukan jika Contact Customer pernah anda chat sebelumnya. " +
                "Jika belum pernah anda chat maka tidak akan terbaca secara otomatis. Maka dianjurkan untuk " +
                "Broadcast Text terlebih dahulu sebelum melakukan Broadcast dengan Gambar.");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Lists up to five customers of the account with broadcast = 0, whatsapp = 0 and blokir = 0,
     * oldest activity first. onPreExecute clears the list, doInBackground fills data_array, and
     * onPostExecute binds it and attaches the tap and long-press handlers.
     */
    private class Contact_Asc extends AsyncTask<String, String, String> {
        String z = "";
        /**
         * Filled on the background thread and read only in onPostExecute, after the query has
         * finished.
         */
        List<Map<String, String>> data_array = new ArrayList<Map<String, String>>();;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            // Removing the adapter clears the old rows while the new query runs.
            list_custm.setAdapter(null);
        }

        @Override
        protected void onPostExecute(String s) {
            // The list is bound whatever z holds, so a connection or query error shows an empty
            // list with no message.
            pbbar.setVisibility(View.GONE);
            // Map keys A to F are bound in order to the six row views. For example, key B (nohp)
            // fills col_telp and key F (the unit count) fills tbc.
            String[] from = {"A", "B","C","D","E","F"};
            int[] views = {R.id.col_nama, R.id.col_telp,R.id.col_lasttrans,R.id.col_tglmember,R.id.col_wa,R.id.tbc};

            SimpleAdapter ADA;
            // API 22 and above use template_bc; older devices use template_bcsdk22.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                //set your API >= 22 layout here.
                ADA = new SimpleAdapter(BroadcastWa.this, data_array, R.layout.template_bc, from,views );
            }
            else
            {
                ADA = new SimpleAdapter(BroadcastWa.this, data_array, R.layout.template_bcsdk22, from,views );
            }
            list_custm.setAdapter(ADA);
            // The handlers read each row's map back through this adapter by position.
            final SimpleAdapter itemAdapter = ADA;
            list_custm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem returns the map that doInBackground built for this position, so
                    // every value is a String or null.
                    HashMap item = (HashMap) itemAdapter.getItem(position);
                    String s = (String) item.get("F") ;

                    String[] parts;
                    String namacust;
                    try {
                        // Splits at the first space into at most two parts and keeps the first
                        // part as the name. "John Doe" gives "John". "John" alone gives one part,
                        // so reading parts[1] throws and the catch keeps the whole name. A null
                        // name also ends in the catch, which gives "Hai kak null".
                        parts = ((String)item.get("A")).split(" ",2);
                        namacust = parts[0];
                        String lastnamacust = parts[1];
                    } catch (Exception ex) {
                        namacust = (String)item.get("A");
                    }

                    Nama ="Hai kak "+namacust;
                    Nohp  = (String)item.get("B");
                    // Both fields get the phone because sendWhatsappText reads Nohp, while the
                    // image send and the update tasks read nohpuser.
                    nohpuser=(String)item.get("B");
                    StatusWhatsapp  = (String)item.get("E");

                    // The unit value is the count of past log rows for this phone.
                    int number = Integer.parseInt(s);
                    // Five or more past sends ask first. A unit of "7" shows the confirmation
                    // titled with 7, while "3" goes straight to CheckCounter.
                    if (number >= 5) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastWa.this);
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setTitle("Customer sudah terbroadcast "+number+" kali..");
                        builder.setMessage("Apakah Tetap diBroadcast ?");
                        builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CheckCounter();
                            }});
                        // Declining sends nothing, but the shared fields already point at this
                        // row.
                        builder.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }});

                        builder.show();

                    } else {
                        CheckCounter();
                    }
                }
            });

            // A long press copies the same row fields, then asks whether the contact uses WhatsApp
            // and writes the flag as 1 or 0. Returning true consumes the press, so the tap handler
            // does not also run.
            list_custm.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
                    HashMap item = (HashMap) itemAdapter.getItem(i);
                    String[] parts;
                    String namacust;
                    try {
                        parts = ((String)item.get("A")).split(" ",2);
                        namacust = parts[0];
                        String lastnamacust = parts[1];
                    } catch (Exception ex) {
                        namacust = (String)item.get("A");
                    }
                    Nama ="Hai kak "+namacust;
                    Nohp  = (String)item.get("B");
                    nohpuser=(String)item.get("B");
                    StatusWhatsapp  = (String)item.get("E");

                    AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastWa.this);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle("Edit Status Whatsapp");
                    builder.setMessage("Apakah Contact Ini Terhubung Whatsapp ?");
                    builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Revisi = 1;
                            Update_DataCustomer_WA next = new Update_DataCustomer_WA();
                            next.execute("");
                        }});
                    builder.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Revisi = 0;
                            Update_DataCustomer_WA_revisi next = new Update_DataCustomer_WA_revisi();
                            next.execute("");
                        }});
                    builder.show();

                    return true;

                }
            });
        }


        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {

                    // The subquery counts the log rows whose customer equals this customer's nohp
                    // and exposes the count as unit. TOP 5 caps the list at five rows.
                    String query = "select TOP 5 nama,nohp,tglmember,lasttrans,whatsapp,"+
                            " (select count(imei) from par_contact_bc where customer = xx.nohp)as unit "+
                            " from customer xx where client = ?  " +
                            " and broadcast = 0 and whatsapp = 0 " +
                            " and blokir = 0 " +
                            " order by lasttrans asc,tglmember asc " ;

                    PreparedStatement preps = con.prepareStatement(query);
                    preps.setString(1, sql_EMAIL);
                    ResultSet rs = preps.executeQuery();
                    // Each result row becomes a new map. Columns are read by name, so the select
                    // list must keep the unit alias.
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        datanum.put("A", rs.getString("nama"));
                        datanum.put("B", rs.getString("nohp"));
                        datanum.put("C", rs.getString("tglmember"));
                        datanum.put("D", rs.getString("lasttrans"));
                        datanum.put("E", rs.getString("whatsapp"));
                        datanum.put("F", rs.getString("unit"));
                        data_array.add(datanum);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Same flow as Contact_Asc, but lists customers with whatsapp = 1, most recent activity first.
     */
    private class Whatsapp_Desc extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> data_array = new ArrayList<Map<String, String>>();;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            list_custm.setAdapter(null);
        }

        @Override
        protected void onPostExecute(String s) {
            pbbar.setVisibility(View.GONE);
            String[] from = {"A", "B","C","D","E","F"};
            int[] views = {R.id.col_nama, R.id.col_telp,R.id.col_lasttrans,R.id.col_tglmember,R.id.col_wa,R.id.tbc};

            SimpleAdapter ADA;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                //set your API >= 22 layout here.
                ADA = new SimpleAdapter(BroadcastWa.this, data_array, R.layout.template_bc, from,views );
            }
            else
            {
                ADA = new SimpleAdapter(BroadcastWa.this, data_array, R.layout.template_bcsdk22, from,views );
            }

            list_custm.setAdapter(ADA);
            final SimpleAdapter itemAdapter = ADA;
            // The tap handler matches Contact_Asc's: it copies the row into the shared fields,
            // asks first at five or more past sends, then calls CheckCounter.
            list_custm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap item = (HashMap) itemAdapter.getItem(position);
                    String s = (String) item.get("F") ;

                    String[] parts;
                    String namacust;
                    try {
                        parts = ((String)item.get("A")).split(" ",2);
                        namacust = parts[0];
                        String lastnamacust = parts[1];
                    } catch (Exception ex) {
                        namacust = (String)item.get("A");
                    }

                    Nama ="Hai kak "+namacust;
                    Nohp  = (String)item.get("B");
                    nohpuser=(String)item.get("B");
                    StatusWhatsapp  = (String)item.get("E");

                    int number = Integer.parseInt(s);
                    if (number >= 5) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastWa.this);
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setTitle("Customer sudah terbroadcast "+number+" kali..");
                        builder.setMessage("Apakah Tetap diBroadcast ?");
                        builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CheckCounter();
                            }});
                        builder.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }});

                        builder.show();

                    } else {
                        CheckCounter();
                    }
                }
            });

            list_custm.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
                    HashMap item = (HashMap) itemAdapter.getItem(i);
                    String[] parts;
                    String namacust;
                    try {
                        parts = ((String)item.get("A")).split(" ",2);
                        namacust = parts[0];
                        String lastnamacust = parts[1];
                    } catch (Exception ex) {
                        namacust = (String)item.get("A");
                    }
                    Nama ="Hai kak "+namacust;
                    Nohp  = (String)item.get("B");
                    nohpuser=(String)item.get("B");
                    StatusWhatsapp  = (String)item.get("E");

                    AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastWa.this);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle("Edit Status Whatsapp");
                    builder.setMessage("Apakah Contact Ini Terhubung Whatsapp ?");
                    builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Revisi = 1;
                            Update_DataCustomer_WA next = new Update_DataCustomer_WA();
                            next.execute("");
                        }});
                    builder.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Revisi = 0;
                            Update_DataCustomer_WA_revisi next = new Update_DataCustomer_WA_revisi();
                            next.execute("");
                        }});
                    builder.show();

                    return true;

                }
            });
        }


        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {

                    // Unlike Contact_Asc, this selects whatsapp = 1 and sorts lasttrans and
                    // tglmember descending.
                    String query = "select TOP 5 nama,nohp,tglmember,lasttrans,whatsapp, "+
                            " (select count(imei) from par_contact_bc where customer = xx.nohp)as unit "+
                            " from customer xx where client = ?  " +
                            " and broadcast = 0  " +
                            " and whatsapp = 1 " +
                            " and blokir = 0 " +
                            " order by lasttrans desc,tglmember desc " ;

                    PreparedStatement preps = con.prepareStatement(query);
                    preps.setString(1, sql_EMAIL);
                    ResultSet rs = preps.executeQuery();
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        datanum.put("A", rs.getString("nama"));
                        datanum.put("B", rs.getString("nohp"));
                        datanum.put("C", rs.getString("tglmember"));
                        datanum.put("D", rs.getString("lasttrans"));
                        datanum.put("E", rs.getString("whatsapp"));
                        datanum.put("F", rs.getString("unit"));
                        data_array.add(datanum);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Lists customers with whatsapp = 0 like Contact_Asc, but most recent activity first.
     */
    private class Contact_Desc extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> data_array = new ArrayList<Map<String, String>>();;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            list_custm.setAdapter(null);
        }

        @Override
        protected void onPostExecute(String s) {
            pbbar.setVisibility(View.GONE);
            String[] from = {"A", "B","C","D","E","F"};
            int[] views = {R.id.col_nama, R.id.col_telp,R.id.col_lasttrans,R.id.col_tglmember,R.id.col_wa,R.id.tbc};

            SimpleAdapter ADA;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                //set your API >= 22 layout here.
                ADA = new SimpleAdapter(BroadcastWa.this, data_array, R.layout.template_bc, from,views );
            }
            else
            {
                ADA = new SimpleAdapter(BroadcastWa.this, data_array, R.layout.template_bcsdk22, from,views );
            }

            list_custm.setAdapter(ADA);
            final SimpleAdapter itemAdapter = ADA;
            list_custm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap item = (HashMap) itemAdapter.getItem(position);
                    String s = (String) item.get("F") ;

                    String[] parts;
                    String namacust;
                    try {
                        parts = ((String)item.get("A")).split(" ",2);
                        namacust = parts[0];
                        String lastnamacust = parts[1];
                    } catch (Exception ex) {
                        namacust = (String)item.get("A");
                    }

                    Nama ="Hai kak "+namacust;
                    Nohp  = (String)item.get("B");
                    nohpuser=(String)item.get("B");
                    StatusWhatsapp  = (String)item.get("E");

                    int number = Integer.parseInt(s);
                    if (number >= 5) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastWa.this);
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setTitle("Customer sudah terbroadcast "+number+" kali..");
                        builder.setMessage("Apakah Tetap diBroadcast ?");
                        builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CheckCounter();
                            }});
                        builder.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }});

                        builder.show();

                    } else {
                        CheckCounter();
                    }
                }
            });

            list_custm.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
                    HashMap item = (HashMap) itemAdapter.getItem(i);
                    String[] parts;
                    String namacust;
                    try {
                        parts = ((String)item.get("A")).split(" ",2);
                        namacust = parts[0];
                        String lastnamacust = parts[1];
                    } catch (Exception ex) {
                        namacust = (String)item.get("A");
                    }
                    Nama ="Hai kak "+namacust;
                    Nohp  = (String)item.get("B");
                    nohpuser=(String)item.get("B");
                    StatusWhatsapp  = (String)item.get("E");

                    AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastWa.this);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle("Edit Status Whatsapp");
                    builder.setMessage("Apakah Contact Ini Terhubung Whatsapp ?");
                    builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Revisi = 1;
                            Update_DataCustomer_WA next = new Update_DataCustomer_WA();
                            next.execute("");
                        }});
                    builder.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Revisi = 0;
                            Update_DataCustomer_WA_revisi next = new Update_DataCustomer_WA_revisi();
                            next.execute("");
                        }});
                    builder.show();

                    return true;

                }
            });
        }


        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {

                    // Same filters as Contact_Asc; only the descending sort differs.
                    String query = "select TOP 5 nama,nohp,tglmember,lasttrans,whatsapp, "+
                            " (select count(imei) from par_contact_bc where customer = xx.nohp)as unit "+
                            " from customer xx where client = ?  " +
                            " and broadcast = 0  " +
                            " and whatsapp = 0 " +
                            " and blokir = 0 " +
                            " order by lasttrans desc,tglmember desc " ;

                    PreparedStatement preps = con.prepareStatement(query);
                    preps.setString(1, sql_EMAIL);
                    ResultSet rs = preps.executeQuery();
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        datanum.put("A", rs.getString("nama"));
                        datanum.put("B", rs.getString("nohp"));
                        datanum.put("C", rs.getString("tglmember"));
                        datanum.put("D", rs.getString("lasttrans"));
                        datanum.put("E", rs.getString("whatsapp"));
                        datanum.put("F", rs.getString("unit"));
                        data_array.add(datanum);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Lists customers with whatsapp = 1 like Whatsapp_Desc, but oldest activity first.
     */
    private class Whatsapp_Asc extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> data_array = new ArrayList<Map<String, String>>();;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            list_custm.setAdapter(null);
        }

        @Override
        protected void onPostExecute(String s) {
            pbbar.setVisibility(View.GONE);
            String[] from = {"A", "B","C","D","E","F"};
            int[] views = {R.id.col_nama, R.id.col_telp,R.id.col_lasttrans,R.id.col_tglmember,R.id.col_wa,R.id.tbc};

            SimpleAdapter ADA;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                //set your API >= 22 layout here.
                ADA = new SimpleAdapter(BroadcastWa.this, data_array, R.layout.template_bc, from,views );
            }
            else
            {
                ADA = new SimpleAdapter(BroadcastWa.this, data_array, R.layout.template_bcsdk22, from,views );
            }
            list_custm.setAdapter(ADA);
            final SimpleAdapter itemAdapter = ADA;
            list_custm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap item = (HashMap) itemAdapter.getItem(position);
                    String s = (String) item.get("F") ;

                    String[] parts;
                    String namacust;
                    try {
                        parts = ((String)item.get("A")).split(" ",2);
                        namacust = parts[0];
                        String lastnamacust = parts[1];
                    } catch (Exception ex) {
                        namacust = (String)item.get("A");
                    }

                    Nama ="Hai kak "+namacust;
                    Nohp  = (String)item.get("B");
                    nohpuser=(String)item.get("B");
                    StatusWhatsapp  = (String)item.get("E");

                    int number = Integer.parseInt(s);
                    if (number >= 5) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastWa.this);
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setTitle("Customer sudah terbroadcast "+number+" kali..");
                        builder.setMessage("Apakah Tetap diBroadcast ?");
                        builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CheckCounter();
                            }});
                        builder.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }});

                        builder.show();

                    } else {
                        CheckCounter();
                    }
                }
            });

            list_custm.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
                    HashMap item = (HashMap) itemAdapter.getItem(i);
                    String[] parts;
                    String namacust;
                    try {
                        parts = ((String)item.get("A")).split(" ",2);
                        namacust = parts[0];
                        String lastnamacust = parts[1];
                    } catch (Exception ex) {
                        namacust = (String)item.get("A");
                    }
                    Nama ="Hai kak "+namacust;
                    Nohp  = (String)item.get("B");
                    nohpuser=(String)item.get("B");
                    StatusWhatsapp  = (String)item.get("E");

                    AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastWa.this);
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    builder.setTitle("Edit Status Whatsapp");
                    builder.setMessage("Apakah Contact Ini Terhubung Whatsapp ?");
                    builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Revisi = 1;
                            Update_DataCustomer_WA next = new Update_DataCustomer_WA();
                            next.execute("");
                        }});
                    builder.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Revisi = 0;
                            Update_DataCustomer_WA_revisi next = new Update_DataCustomer_WA_revisi();
                            next.execute("");
                        }});
                    builder.show();

                    return true;

                }
            });
        }


        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {

                    // Same filters as Whatsapp_Desc; only the ascending sort differs.
                    String query = "select TOP 5 nama,nohp,tglmember,lasttrans,whatsapp, "+
                            " (select count(imei) from par_contact_bc where customer = xx.nohp)as unit "+
                            " from customer xx where client = ?  " +
                            " and broadcast = 0  " +
                            " and whatsapp = 1 " +
                            " and blokir = 0 " +
                            " order by lasttrans asc,tglmember asc " ;
                    PreparedStatement preps = con.prepareStatement(query);
                    preps.setString(1, sql_EMAIL);
                    ResultSet rs = preps.executeQuery();
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        datanum.put("A", rs.getString("nama"));
                        datanum.put("B", rs.getString("nohp"));
                        datanum.put("C", rs.getString("tglmember"));
                        datanum.put("D", rs.getString("lasttrans"));
                        datanum.put("E", rs.getString("whatsapp"));
                        datanum.put("F", rs.getString("unit"));
                        data_array.add(datanum);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Saves the message box text as a template row for the account, showing a progress dialog
     * while the insert runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveTemplate extends AsyncTask<String, String, String>{
        String z = "";
        /**
         * Captured when the task is created on the UI thread, so the saved text is what the box
         * held at the click and is not read from the background thread.
         */
        String isitemplate = tvisipesan.getText().toString();
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            myDialog = ProgressDialogku.showProgressDialog(BroadcastWa.this, "Saving Template");
        }
        @Override
        protected void onPostExecute(String r) {
            myDialog.dismiss();
            // Success unticks the template box and failure ticks it, overriding the toggle that
            // the click made.
            if (isSuccess){
                checkBox_template.setChecked(false);
                Toast.makeText(BroadcastWa.this,"Template Berhasil Disimpan",Toast.LENGTH_SHORT).show();
            }  else {
                checkBox_template.setChecked(true);
                Toast.makeText(BroadcastWa.this,"GAGAL Menyimpan !!!",Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    // Each save inserts a new row, so earlier templates for the account stay in
                    // the table.
                    String queryx = "insert into broadcast_template " +
                            " (imei,template) " +
                            " values " +
                            " ( ? , " +
                            " ? )";
                    PreparedStatement preps = con.prepareStatement(queryx);
                    preps.setString(1, sql_EMAIL);
                    preps.setString(2, isitemplate);
                    preps.executeUpdate();
                    isSuccess = true;
                    z = "Success";
                }
            } catch (Exception ex) {
                // Any exception leaves isSuccess false, so onPostExecute shows the failure toast.
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Reads the outlet name, address and phone for stcabangUser from par_cabang, then calls
     * CheckCounter in onPostExecute whatever the result.
     */
    private class LoadCabangUser extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {}
        @Override
        protected void onPostExecute(String s) {
            CheckCounter();
        }

        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String query = " select namaoutlet,alamat,telepon from par_cabang where namacabang = ? " ;
                    PreparedStatement preps = con.prepareStatement(query);
                    preps.setString(1, stcabangUser);
                    ResultSet rs = preps.executeQuery();
                    // Each returned row overwrites the three fields, so with several matches the
                    // last row wins, and with none they keep their earlier values.
                    while (rs.next()) {
                        stnamaoutletUser ="_*"+ rs.getString("namaoutlet") +"*_";
                        stalamatoutletUser ="" +  rs.getString("alamat");
                        stteleponUser ="_*"+ rs.getString("telepon")+"*_";
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Sets broadcast = 0 for every customer of the account, so all unblocked customers can appear
     * in the lists again.
     */
    private class ResetDataSql extends AsyncTask<String, String, String> {
        String z = "";
        @Override
        protected void onPreExecute() {}
        @Override
        protected void onPostExecute(String r) {
            // The toast is shown in every outcome, since z is not checked.
            Toast.makeText(BroadcastWa.this,"Data "+sql_EMAIL+ " Berhasil Direset !!!",Toast.LENGTH_SHORT).show();
        }
        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String queryx = "update customer " +
                            " set broadcast = 0 " +
                            " where client = ? ";
                    PreparedStatement preps = con.prepareStatement(queryx);
                    preps.setString(1, sql_EMAIL);
                    // The update changes every matching row, and the affected-row count is not
                    // inspected.
                    preps.executeUpdate();
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Sends to the current row and records the send. The image send is chosen whenever the image
     * box is ticked, whatever the text box says. Text-only needs the text box, and with neither
     * ticked only a toast is shown.
     */
    private void ProsesData () {

        try {
            // On a non-numeric or null value, StatusWA keeps its earlier value.
            StatusWA = Integer.parseInt(StatusWhatsapp);
        } catch(NumberFormatException e) {
            System.out.println("Could not parse " + e);
         }

        if (checkBox_image.isChecked()) {
            if (checkBox_text.isChecked()) {
                sendWhatsappImageText();
            } else {
                sendWhatsappImageText();
            }
        } else {
            if (checkBox_text.isChecked()) {
                sendWhatsappText();
            } else {
                Toast.makeText(this, "Silahkan pilih kirim Broadcast dengan Gambar atau hanya Text", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Both writes run whichever send was started. The toast-only branch above sent nothing, so
        // it returns before the customer is marked as broadcast and logged.
        Update_DataCustomer_BC next = new Update_DataCustomer_BC();
        next.execute("");
        Update_DataBC next2 = new Update_DataBC();
        next2.execute("");
        // A row whose whatsapp value is "0" prompts the user to mark the contact as a WhatsApp
        // user; "1" skips the prompt.
        if (StatusWA == 0){
            CheckStatusWhatsapp();
        }
    }

    /**
     * Handles the gallery result by looking up the file path of the picked image, showing a
     * preview and storing the path for the image send.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a missing result intent.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // The DATA column gives the file path that Uri.fromFile needs in
            // sendWhatsappImageText.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
            // A provider that gives no file path leaves no image to send, so the box is unticked
            // again.
            if (picturePath == null) { checkBox_image.setChecked(false); return; }
            bitmapku = BitmapFactory.decodeFile(picturePath);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Compresses into an in-memory stream at JPEG quality 50; the preview shows the
            // decoded bitmap itself.
            bitmapku.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            imageBc.setImageBitmap(bitmapku);

            // Takes everything after the last slash, so "/sdcard/DCIM/a.jpg" gives "a.jpg".
            filename = picturePath.substring(picturePath.lastIndexOf("/")+1);
        }
    }

    /**
     * The reset item asks for confirmation before running ResetDataSql, and the result of super is
     * returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.reset){
            // The message names sql_EMAIL, so the user sees which account's broadcast flags will
            // be cleared.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("RESET data Broadcast ")
                    .setMessage("Apakah Anda Akan mereset semua data broadcast Akun "+sql_EMAIL+" ? ")
                    .setPositiveButton(R.string.notif_keluar_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ResetDataSql next = new ResetDataSql();
                            next.execute("");
                        }
                    })
                    .setNegativeButton(R.string.notif_keluar_no, null)
                    .show();
        }
         return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_bc, menu);
        return true;
    }

}
