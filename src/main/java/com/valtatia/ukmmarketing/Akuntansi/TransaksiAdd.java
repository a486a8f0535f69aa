/*
 * Provides a screen for entering one double-entry journal transaction. The user picks a debit
 * account and a credit account from spinners filled from the server's account table, types the
 * amounts and a description, and saves. Picking an account looks up its number and shows it as
 * that side's reference. Saving runs two background tasks in sequence: the debit insert opens a
 * connection with auto-commit off and hands it over through conJurnal. The credit insert, started
 * only after the debit succeeds, adds its row on that connection and commits both together, and
 * both rows share one KodeTransaksi.
 */
package com.valtatia.ukmmarketing.Akuntansi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.Tools.ProgressDialogku;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TransaksiAdd extends AppCompatActivity {
    // ini deklarasi buat database local Sqlite yang menyimpan data profile
    Db_Account dbAccount;
    /**
     * Profile values copied by LoadDataSql from the first row of the local SQLite account table,
     * taken from columns 0 to 7 in the order listed there.
     */
    String sql_ID, sql_NAMA, sql_EMAIL, sql_NAMAUSAHA, sql_ALAMATUSAHA, sql_NOTELPUSAHA, sql_PEMILIK, sql_NOTELPPEMILIK;
    //ini deklarasi koneksi ke server
    ConnGuffy connGuffy;
    /**
     * Hold the amounts and account names of the current save or spinner load; each insert task
     * sets the amount of the side it does not fill to "0".
     */
    String stBarang,
            stDebet, stKredit, stnamaKredit, stNamaDebet;

    //ini deklarasi komponen form
    Spinner spdebet, spkredit;
    EditText tdebet, tkredit, ttransaksi;
    TextView txt_reffdebet, txt_reffkredit;
    ProgressDialog myDialog;
    String ds_id, ds_reffdebet, ds_reffkredit, ds_transaksi, ds_debet, ds_kredit,ds_tgltrans, ds_email;
    /**
     * Account numbers found by the latest number lookups; each stays null until a lookup matches a
     * row.
     */
    Integer iDebet,iKredit;
    /**
     * Shared key for the debit and credit rows of one save: the client id, a slash, then the debit
     * task's timestamp.
     */
    private String KodeTransaksi;
    /**
     * Carries the open, uncommitted connection from the debit insert to the credit insert; it is
     * set only when the debit row was written.
     */
    Connection conJurnal;
    FloatingActionButton fabx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_add);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fabx = findViewById(R.id.fab);
        fabx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 of each spinner holds the placeholder text added by LoadAkunDebet and
                // LoadAkunKredit, so a match means no account was chosen yet. Saving starts only
                // when both spinners hold real accounts, and each message names whichever side is
                // still missing.
                String akunDebet = spdebet.getSelectedItem().toString();
                String akunKredit = spkredit.getSelectedItem().toString();
                if (akunDebet.equals("Akun Debet")){
                        if (akunKredit.equals("Akun Kredit")){
                            Toast.makeText(TransaksiAdd.this, "Silahkan Pilih Akun Debet dan Kredit", Toast.LENGTH_SHORT).show();
                        }else
                            Toast.makeText(TransaksiAdd.this, "Silahkan Pilih Akun Debet", Toast.LENGTH_SHORT).show();
                        }else
                            if (akunKredit.equals("Akun Kredit")) {
                                Toast.makeText(TransaksiAdd.this, "Silahkan Pilih Akun Kredit", Toast.LENGTH_SHORT).show();
                            }else {
                                new InsertDataDebet().execute();
                            }
                }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // connGuffy must exist before LoadTextview starts the background tasks that call it.
        LoadDataSql();
        connGuffy = new ConnGuffy();
        LoadTextview();
    }

    /**
     * Binds the form views and wires both spinners, then fills both spinners from the server in
     * the background. Each spinner selection starts a number lookup for the chosen name.
     */
    private void LoadTextview() {
        tdebet = findViewById(R.id.tdebet);
        tkredit = findViewById(R.id.tkredit);
        ttransaksi = findViewById(R.id.ttransaksi);
        txt_reffdebet = findViewById(R.id.treff_debet);
        txt_reffkredit = findViewById(R.id.treff_kredit);
        spdebet = findViewById(R.id.sp_debet);
        spdebet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Either branch starts the same lookup, so the reference text is refreshed on
                // every pick, including the placeholder.
                if (adapterView.getSelectedItemPosition() != 0) {
                    new LoadnomerDebet().execute();
                } else {
                    new LoadnomerDebet().execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(TransaksiAdd.this, "Silahkan Pilih Akun Debet", Toast.LENGTH_SHORT).show();
            }
        });


        spkredit = findViewById(R.id.sp_kredit);
        spkredit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapterView.getSelectedItemPosition() != 0) {
                    new LoadnomerKredit().execute();
                } else {
                    new LoadnomerKredit().execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(TransaksiAdd.this, "Silahkan Pilih Akun Kredit", Toast.LENGTH_SHORT).show();
            }
        });
        new LoadAkunDebet().execute();
        new LoadAkunKredit().execute();
    }

    // LOAD DATA PROFILE LOKAL DARI SQLITE
    private void LoadDataSql() {
        try {
            dbAccount = new Db_Account(getApplicationContext());
            Cursor c = dbAccount.getAllData();
            c.moveToFirst();
            sql_ID = c.getString(0);
            sql_EMAIL = c.getString(1);
            sql_NAMA = c.getString(2);
            sql_NAMAUSAHA = c.getString(3);
            sql_ALAMATUSAHA = c.getString(4);
            sql_NOTELPUSAHA = c.getString(5);
            sql_PEMILIK = c.getString(6);
            sql_NOTELPPEMILIK = c.getString(7);
            dbAccount.close();
        } catch (Exception e) {
            startActivity(new Intent(getApplicationContext(), Profile.class));
        }
    }
    @Override
    public void onBackPressed() {
        // Reports RESULT_OK with key "1" to the caller before finishing, whether or not anything
        // was saved.
        Intent intent = new Intent();
        // Data you need to pass to activity
        intent.putExtra("key", "1");
        setResult(RESULT_OK, intent);
        finish();
    }
    //INI ADALAH UNTUK INSERT TRANSAKSI KREDIT
    private class InsertDataKredit extends AsyncTask<String, String, String> {
        String z = "";
        String streffKredit = txt_reffkredit.getText().toString();
        Boolean isSuccess = false;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);

        String dates = sdf.format(Calendar.getInstance().getTime());

        @Override
        protected void onPreExecute() {
            stDebet = "0";//debet tidak diisi
            // Form values are read here on the main thread, before doInBackground uses them.
            stKredit = tkredit.getText().toString();
            ds_transaksi = ttransaksi.getText().toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // On success, the credit spinner and all three text fields are cleared, ready for the
            // next entry.
            myDialog.dismiss();

            if (isSuccess) {
                Toast.makeText(TransaksiAdd.this, "Berhasil Disimpan...!!!", Toast.LENGTH_SHORT).show();
                spkredit.setSelection(0);
                tdebet.setText("");
                tkredit.setText("");
                ttransaksi.setText("");
            } else
               {
               Toast.makeText(TransaksiAdd.this, "Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Connection con = null;
            try {
                con = conJurnal;        // the debet task's connection, its row not yet committed
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {

                    // Same table as the debit insert, but it fills reff_kredit and kredit instead
                    // of reff_debet and debet; the description is stored uppercase.
                    PreparedStatement pst = con.prepareStatement("insert into acc_transaksi " +
                            "      (client " +
                            "      ,tanggal " +
                            "      ,reff_kredit " +
                            "      ,transaksi " +
                            "      ,kredit " +
                            "      ,kodetrans) " +
                            "       values " +
                            "      (? " +
                            "      ,? " +
                            "      ,? " +
                            "      ,? " +
                            "      ,? " +
                            "      ,?) ");
                    pst.setString(1, String.valueOf(HomeFragment.stIdClient));
                    pst.setString(2, dates);
                    pst.setString(3, streffKredit);
                    pst.setString(4, ds_transaksi.toUpperCase());
                    pst.setString(5, stKredit);
                    pst.setString(6, KodeTransaksi);
                    pst.executeUpdate();
                    // This commit makes the debit and credit rows permanent together. Any
                    // exception rolls both back, and the finally block closes the connection that
                    // the debit task left open.
                    con.commit();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                try { con.rollback(); } catch (Exception e) {}
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }


    //INI ADALAH UNTUK INSERT TRANSAKSI DEBET, DAN  ISSUCCEES NYA BARU DIGUNAKAN UNTUK INSERT TRANSAKSI KREDIT
    private class InsertDataDebet extends AsyncTask<String, String, String> {
        String z = "";
        String stReffDebet = txt_reffdebet.getText().toString();

        Boolean isSuccess = false;

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        String dates = sdf.format(Calendar.getInstance().getTime());

        @Override
        protected void onPreExecute() {
            // Stored in myDialog so the onPostExecute of either task can dismiss it.
            myDialog = ProgressDialogku.showProgressDialog(TransaksiAdd.this, "Menyimpan Data");
            stKredit = "0"; //kredit tidak diisi
            stDebet = tdebet.getText().toString();
            ds_transaksi = ttransaksi.getText().toString();
            // Example: client id 12 gives a code that starts with "12/" followed by the timestamp
            // in MM/dd/yyyy HH:mm:ss form. The credit task reuses this field unchanged.
            KodeTransaksi = HomeFragment.stIdClient+"/"+dates;

        }

        @Override
        protected void onPostExecute(String s) {
            myDialog.dismiss();

            if (isSuccess) {
                // The credit task reads only credit-side fields, so resetting the debit side here
                // does not change what it saves.
                spdebet.setSelection(0);
                new InsertDataKredit().execute();
            } else
            {
                Toast.makeText(TransaksiAdd.this, "Gagal Menyimpan Data DEBET...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {

                    // InsertDataKredit commits this row with its own on conJurnal, or neither is kept.
                    con.setAutoCommit(false);
                    PreparedStatement pst = con.prepareStatement("insert into acc_transaksi " +
                            "      (client " +
                            "      ,tanggal " +
                            "      ,reff_debet " +
                            "      ,transaksi " +
                            "      ,debet " +
                            "      ,kodetrans) " +
                            "       values " +
                            "      (? " +
                            "      ,? " +
                            "      ,? " +
                            "      ,? " +
                            "      ,? " +
                            "      ,?) ");
                    pst.setString(1, String.valueOf(HomeFragment.stIdClient));
                    pst.setString(2, dates);
                    pst.setString(3, stReffDebet);
                    pst.setString(4, ds_transaksi.toUpperCase());
                    pst.setString(5, stDebet);
                    pst.setString(6, KodeTransaksi);
                    pst.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess = true;
                    // Handing the connection over only on success, together with the finally
                    // clause closing it only on failure, keeps it open for the credit task.
                    conJurnal = con;
                }
            } catch (Exception ex) {
                isSuccess = false;
            }finally { if (con!= null && !isSuccess) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    //INI UNTUK LOAD NOMER AKUN KREDIT
    private class LoadnomerKredit extends AsyncTask<String, String, String> {
        String z = "";
        String stakun = spkredit.getSelectedItem().toString();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            txt_reffkredit.setText(String.valueOf(iKredit));
            // The save button appears once a credit lookup has finished, whether or not the lookup
            // succeeded.
            fabx.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection connect = connGuffy.CONN_G();        // Connect to database

                if (connect == null) {
                    z = "Koneksi Server Error";
                } else {

                    PreparedStatement pst = connect.prepareStatement("select nomer_akun from acc_akun " +
                            " where nama_akun = ? ");
                    pst.setString(1, stakun);
                    ResultSet rs = pst.executeQuery();

                    // If several rows share the name, the last one wins. If none match, iKredit
                    // keeps its earlier value, and a null value shows as the text "null".
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();

                        iKredit = rs.getInt("nomer_akun");
                    }
                    z = "Success";
                }
            } catch (Exception ex) {

                z = "Error retrieving data from table";
            }

            return z;
        }

    }

    /**
     * Debit counterpart of LoadnomerKredit: it writes iDebet and the debit reference, and does not
     * touch the save button.
     */
    private class LoadnomerDebet extends AsyncTask<String, String, String> {
        String z = "";
        ArrayList<String> data = new ArrayList<>();
        //objek untuk nama untuk spinner
        String stakun = spdebet.getSelectedItem().toString();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            txt_reffdebet.setText(String.valueOf(iDebet));
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection connect = connGuffy.CONN_G();        // Connect to database

                if (connect == null) {
                    z = "Koneksi Server Error";
                } else {

                    PreparedStatement pst = connect.prepareStatement("select nomer_akun from acc_akun " +
                            " where nama_akun = ?   ");
                    pst.setString(1, stakun);
                    ResultSet rs = pst.executeQuery();

                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();

                        iDebet = rs.getInt("nomer_akun");
                    }
                    z = "Success";
                }
            } catch (Exception ex) {

                z = "Error retrieving data from table";
            }

            return z;
        }

    }

    // INI BUAT NAMA KREDIT UNTUK DI SPINNER
    private class LoadAkunKredit extends AsyncTask<String, String, String> {
        String z = "";
        ArrayList<String> data = new ArrayList<>();
        //objek untuk nama untuk spinner
        @Override
        protected void onPreExecute() {
            data.add("Akun Kredit");

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ArrayAdapter adapter = new ArrayAdapter(TransaksiAdd.this, android.R.layout.simple_list_item_1, data);
            spkredit.setAdapter(adapter);
            spkredit.setSelection(0);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection connect = connGuffy.CONN_G();        // Connect to database

                if (connect == null) {
                    z = "Koneksi Server Error";
                } else {

                    ResultSet rs = connect.prepareStatement("select nama_akun from acc_akun " +
                            " order by nama_akun asc ").executeQuery();

                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();

                        stnamaKredit = rs.getString("nama_akun");
                        data.add(stnamaKredit);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {

                z = "Error retrieving data from table";
            }

            return z;
        }

    }



    /**
     * Same as LoadAkunKredit, but for the debit spinner and its "Akun Debet" placeholder.
     */
    private class LoadAkunDebet extends AsyncTask<String, String, String> {
        String z = "";
        ArrayList<String> data = new ArrayList<>();
        //objek untuk nama untuk spinner
        @Override
        protected void onPreExecute() {
            data.add("Akun Debet");

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ArrayAdapter adapter = new ArrayAdapter(TransaksiAdd.this, android.R.layout.simple_list_item_1, data);
            spdebet.setAdapter(adapter);
            spdebet.setSelection(0);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection connect = connGuffy.CONN_G();        // Connect to database

                if (connect == null) {
                    z = "Koneksi Server Error";
                } else {

                    ResultSet rs = connect.prepareStatement("select nama_akun from acc_akun " +
                            " order by nama_akun asc ").executeQuery();

                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();

                        stNamaDebet = rs.getString("nama_akun");
                        data.add(stNamaDebet);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {

                z = "Error retrieving data from table";
            }

            return z;
        }

    }
}
