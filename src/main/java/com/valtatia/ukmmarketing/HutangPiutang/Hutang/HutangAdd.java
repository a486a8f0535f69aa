/*
 * Shows a form for a new hutang record and inserts it into the server table hutang. onCreate first
 * reads the local account through LoadDataSql, then creates ConnGuffy. Then LoadTextview binds the
 * inputs and starts LoadNamaKreditur, which needs that connection to fill the creditor spinner.
 * The spinner's names and the idKreditur list are filled in step, so a spinner position picks the
 * matching id. The floating button runs AddData, which copies the form on the UI thread in
 * onPreExecute, inserts it in doInBackground and shows a progress dialog in between.
 */
package com.valtatia.ukmmarketing.HutangPiutang.Hutang;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class HutangAdd extends AppCompatActivity {

    /**
     * Shows creditor names; its positions line up with idKreditur.
     */
    Spinner spKreditur;
    TextView txt_id,txt_email,txt_tglkredit;
    EditText txt_tenor,txt_produk,txt_harga,txt_setoran,txt_tgltempo;

    String ds_id,ds_tgltrans,ds_produk,ds_harga,ds_tglkredit,ds_tenor,ds_setoran,ds_tgltempo;


    // datasql
    Db_Account dbAccount ;

    String sql_ID,sql_EMAIL,sql_NAMA,sql_NAMAUSAHA,sql_ALAMATUSAHA,sql_NOTELPUSAHA,
            sql_PEMILIK,sql_NOTELPPEMILIK;

    String stKreditur;
    Integer stidkreditur;
    /**
     * Runs parallel to the spinner's items: index 0 is the placeholder with id 0, then one id per
     * creditor in name order. It is never cleared, so the pairing holds only for one load per
     * activity.
     */
    ArrayList<Integer> idKreditur = new ArrayList<>();

    String ds_email; Integer ds_idkreditur;

    ProgressDialog myDialog ;

    ConnGuffy connGuffy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hutang_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each click starts a new AddData, so repeated taps insert repeated rows.
                new AddData().execute();

            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LoadDataSql();

        // connGuffy must exist before LoadTextview runs, because LoadTextview starts
        // LoadNamaKreditur, whose background work calls it.
        connGuffy = new ConnGuffy();

        LoadTextview();

    }


    private void LoadTextview()
    {


        txt_produk = (EditText) findViewById(R.id.tproduk);
        txt_harga = (EditText) findViewById(R.id.tharga);
        txt_tenor = (EditText) findViewById(R.id.ttenor);
        txt_setoran = (EditText) findViewById(R.id.tangsuran);
        txt_tgltempo = (EditText) findViewById(R.id.ttempo);

        spKreditur = (Spinner) findViewById(R.id.sp_kreditur);
        spKreditur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The selection is not stored here; AddData reads the spinner's position itself
                // when it starts.
                spKreditur.getSelectedItemPosition();

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Toast.makeText(HutangAdd.this, "Silahkan Pilih Kreditur", Toast.LENGTH_SHORT).show();
            }

        });


        // The spinner has no adapter until this task finishes, so its items appear only after the
        // server query.
        new LoadNamaKreditur().execute();

    }

    private void LoadDataSql()
    {


        try
        {
            dbAccount = new Db_Account(getApplicationContext());

            // Reads the first row of the local account table by column positions 0 to 7; the email
            // is the value AddData later copies.
            Cursor cursor = dbAccount.getAllData();

            // If the table is empty, moveToFirst returns false and getString throws, which lands
            // in the catch below.
            cursor.moveToFirst();
            sql_ID = cursor.getString(0);
            sql_EMAIL = cursor.getString(1);
            sql_NAMA = cursor.getString(2);
            sql_NAMAUSAHA = cursor.getString(3);
            sql_ALAMATUSAHA = cursor.getString(4);
            sql_NOTELPUSAHA = cursor.getString(5);
            sql_PEMILIK = cursor.getString(6);
            sql_NOTELPPEMILIK = cursor.getString(7);

            dbAccount.close();
        }
        catch (Exception ex)
        {

            // On any failure the Profile screen opens on top of this one; this activity is not
            // finished and stays below it.
            Intent i = new Intent(getApplicationContext(), Profile.class);
            startActivity(i);
        }
    }

    private class AddData extends AsyncTask<String, String, String> {

        String z = "";
        Boolean isSuccess = false;

        /**
         * Taken when the task object is created on the button press, as month/day/year with
         * 24-hour time in the English locale, and used for both the transaction date and the
         * credit date.
         */
        String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        @Override
        protected void onPreExecute()
        {
            // The views are read here on the UI thread, before doInBackground runs.
            myDialog = ProgressDialogku.showProgressDialog(HutangAdd.this,"Add Data");

            ds_email = sql_EMAIL;
            ds_tgltrans = dates;
            // Position n of the spinner maps to idKreditur.get(n), so leaving the placeholder at
            // position 0 sends id 0.
            ds_idkreditur = idKreditur.get(spKreditur.getSelectedItemPosition());
            ds_produk = txt_produk.getText().toString();
            ds_harga = txt_harga.getText().toString();
            ds_tglkredit = dates;
            ds_tenor = txt_tenor.getText().toString();
            ds_setoran = txt_setoran.getText().toString();
            ds_tgltempo = txt_tgltempo.getText().toString();

        }

        @Override
        protected void onPostExecute(String r)
        {
            myDialog.dismiss();

            if(isSuccess)
            {
                Toast.makeText(HutangAdd.this , "Saved...!!!", Toast.LENGTH_SHORT).show();

            }
            else
            {
                Toast.makeText(HutangAdd.this, "Failed...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params)
        {

            String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

            try
            {
                Connection con = connGuffy.CONN_G();
                if (con == null)
                {

                    z = "(z9) Error in connection with SQL server";
                }
                else
                {

                    String query =
                            "insert into hutang " +
                                    "      (client " +
                                    "      ,tgltrans " +
                                    "      ,idkreditur " +
                                    "      ,produk " +
                                    "      ,harga " +
                                    "      ,tglkredit " +
                                    "      ,tenor " +
                                    "      ,setoran " +
                                    "      ,tgltempo) values" +
                                    "      (?" +
                                    "      ,?" +
                                    "      ,?" +
                                    "      ,?" +
                                    "      ,?" +
                                    "      ,?" +
                                    "      ,?" +
                                    "      ,?" +
                                    "      ,?)";

                    PreparedStatement stmt = con.prepareStatement(query);
                    // Every value is bound as a string, including the client id from
                    // HomeFragment.stIdClient and the creditor id. Price, tenor, installment and
                    // due date go in as typed.
                    stmt.setString(1, String.valueOf(HomeFragment.stIdClient));
                    stmt.setString(2, ds_tgltrans);
                    stmt.setString(3, String.valueOf(ds_idkreditur));
                    stmt.setString(4, ds_produk);
                    stmt.setString(5, ds_harga);
                    stmt.setString(6, ds_tglkredit);
                    stmt.setString(7, ds_tenor);
                    stmt.setString(8, ds_setoran);
                    stmt.setString(9, ds_tgltempo);

                    stmt.executeUpdate();
                    // z is set but not shown; onPostExecute chooses its toast from isSuccess only.
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";

                    isSuccess = true;

                }
            }
            catch (Exception ex)
            {
                // Any exception leads to the Failed toast; the exception itself is not kept.
                isSuccess = false;
            }
            return z;

        }


    }


    // ============================  LOAD DATA SPINNERR KREDITUR ===========================================
    private class LoadNamaKreditur extends AsyncTask<String, String, String>
    {
        String z = "";
        ArrayList<String> data = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            // The placeholder name and id 0 are added on the UI thread before the query, so they
            // always sit at index 0 ahead of any creditor.
            data.add("PILIH KREDITUR");
            idKreditur.add(0);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The adapter is set even when the query failed, which leaves only the placeholder to
            // choose.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(HutangAdd.this, android.R.layout.simple_list_item_1, data);
            spKreditur.setAdapter(adapter);
            spKreditur.setSelection(0);

        }

        @Override
        protected String doInBackground(String... params)
        {

            try
            {
                Connection con = connGuffy.CONN_G();
                if (con == null)
                {

                    z = "Koneksi Server Error";
                }
                else
                {

                    // Lists only the creditors of the current client, sorted by name. With ids 7
                    // (name A) and 3 (name B), data becomes placeholder, A, B and idKreditur
                    // becomes 0, 7, 3, so choosing position 2 inserts creditor 3.
                    String query = "select id,nama from kreditur  where client = ?   order by nama asc ";

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, String.valueOf(HomeFragment.stIdClient));
                    ResultSet rs = stmt.executeQuery();

                    while (rs.next())
                    {

                        new HashMap<String, String>();

                        // stKreditur and stidkreditur are activity fields used here only as
                        // temporaries for each row.
                        stKreditur = rs.getString("nama");
                        stidkreditur = rs.getInt("id");

                        data.add(stKreditur);
                        idKreditur.add(stidkreditur);


                    }

                    z = "Success";
                }
            }
            catch (Exception ex)
            {
                // On failure, the rows read before the error stay in both lists.
                z = "Error retrieving data from table";
            }
            return z;
        }
    }

}
