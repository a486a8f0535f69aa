/*
 * Loads an existing credit record for the customer id passed in the launching intent, shows it in
 * an edit form, and writes the edited values back to the remote SQL database. The customer id
 * survives activity recreation through the saved instance state. A background load fetches the
 * kredit rows for that customer and keeps the record id in ds_id. The save task later updates the
 * row with that id, so the load must have completed before the floating button is pressed for the
 * update to target a record.
 */
package com.valtatia.ukmmarketing.HutangPiutang.Piutang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class KreditEdit extends AppCompatActivity {
    TextView txt_id,txt_email,txt_tglkredit,txt_namacustomer;
    EditText txt_produk,txt_harga,txt_tgltempo,txt_tenor,txt_setoran;
    ProgressDialog myDialog;
    Integer ds_id;
    String ds_email,ds_produk,ds_harga,ds_tglkredit,ds_tenor,ds_setoran,ds_tgltempo,ds_namacustomer,ds_tgltrans;
    String sql_ID,sql_EMAIL,sql_NAMA,sql_NAMAUSAHA,sql_ALAMATUSAHA,sql_NOTELPUSAHA,sql_PEMILIK,sql_NOTELPPEMILIK,stCustomer;
    Db_Account dbAccount;
    ConnGuffy connGuffy;
    String pe_idcustomer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kredit_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // On first creation the id comes from the intent extras, or is null if there are none.
        // After recreation it comes from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                pe_idcustomer= null;
            } else {
                pe_idcustomer= extras.getString("pe_idcustomer");
            }
        } else {
            // Read back with getSerializable and cast, which works because the value was stored as
            // a String.
            pe_idcustomer = (String) savedInstanceState.getSerializable("pe_idcustomer");
        }


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_edit);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press runs a new task. The row it updates is chosen by ds_id, which only
                // LoadData sets.
                new EditData().execute();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // As on the add screen, sql_EMAIL and connGuffy are set before LoadTextview starts the
        // background load.
        LoadDataSql();
        connGuffy = new ConnGuffy();
        LoadTextview();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pe_idcustomer", pe_idcustomer);
    }
    private void LoadTextview() {
        txt_produk = (EditText)findViewById(R.id.tproduk);
        txt_harga = (EditText)findViewById(R.id.tharga);
        txt_tenor = (EditText)findViewById(R.id.ttenor);
        txt_setoran = (EditText)findViewById(R.id.tangsuran);
        txt_tgltempo = (EditText)findViewById(R.id.ttempo);
        txt_namacustomer=(TextView)findViewById(R.id.tnamacustomer);
        new LoadData().execute();
    }
    /**
     * Same account read as the add screen: the first local row goes into the sql_ fields, and the
     * Profile screen is opened if the read throws. Of these fields, this class reads only
     * sql_EMAIL, copying it into ds_email before saving.
     */
    private void LoadDataSql() {try {
        dbAccount = new Db_Account(KreditEdit.this);
        Cursor crs = dbAccount.getAllData();
        crs.moveToFirst();
        sql_ID = crs.getString(0);
        sql_EMAIL = crs.getString(1);
        sql_NAMA = crs.getString(2);
        sql_NAMAUSAHA = crs.getString(3);
        sql_ALAMATUSAHA = crs.getString(4);
        sql_NOTELPUSAHA = crs.getString(5);
        sql_PEMILIK = crs.getString(6);
        sql_NOTELPPEMILIK = crs.getString(7);
        dbAccount.close();

    } catch (Exception e) {
        Intent intent = new Intent(KreditEdit.this, Profile.class);
        startActivity(intent);
    }
    }
    /**
     * Fetches the customer's credit rows and fills the form. onPostExecute copies the ds_ fields
     * into the views even when the query failed, in which case they keep their earlier values.
     */
    private class LoadData extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            txt_namacustomer.setText(ds_namacustomer);
            txt_produk.setText(ds_produk);
            txt_harga.setText(ds_harga);
            txt_tenor.setText(ds_tenor);
            txt_setoran.setText(ds_setoran);
            txt_tgltempo.setText(ds_tgltempo);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    // The customer's name is pulled in by a correlated subquery against the outer
                    // row aliased xxx.
                    String query = "select id,email,tgltrans,idcustomer,produk,harga,tglkredit,tenor,setoran,tgltempo,\n" +
                            "(select nama from customer where id = xxx.idcustomer) as nama,\n" +
                            "(select url from customer where id = xxx.idcustomer) as url\n" +
                            "from kredit xxx where idcustomer = ?   ";

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, String.valueOf(pe_idcustomer));
                    ResultSet rs = stmt.executeQuery();
                    // Each matching row overwrites the ds_ fields. When a customer has several
                    // credits, the last row returned is the one shown and later updated.
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();

                        ds_namacustomer = rs.getString("nama");
                        ds_id=rs.getInt("id");
                        ds_produk = rs.getString("produk");
                        ds_harga = rs.getString("harga");
                        ds_tglkredit = rs.getString("tglkredit");
                        ds_tenor = rs.getString("tenor");
                        ds_setoran = rs.getString("setoran");
                        ds_tgltempo = rs.getString("tgltempo");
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
     * Writes the edited form back. Fields are gathered on the UI thread and the update runs in the
     * background, followed by a success or failure toast.
     */
    private class EditData extends AsyncTask<String, String, String> {
        String z="";
        Boolean isSuccess=false;
        /**
         * Save time in month/day/year 24-hour form, captured when the task object is created on
         * the button press.
         */
        String dates= new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        @Override
        protected void onPreExecute() {
            myDialog = ProgressDialogku.showProgressDialog(KreditEdit.this,"Proses Data");
            // Only the editable fields are re-read from the form. ds_id and ds_namacustomer keep
            // the values set by LoadData.
            ds_email = sql_EMAIL;
            ds_tgltrans = dates;
            ds_produk = txt_produk.getText().toString();
            ds_harga = txt_harga.getText().toString();
            // The credit date is reset to the save time rather than kept from the loaded row.
            ds_tglkredit = dates;
            ds_tenor = txt_tenor.getText().toString();
            ds_setoran = txt_setoran.getText().toString();
            ds_tgltempo = txt_tgltempo.getText().toString();
        }
        @Override
        protected void onPostExecute(String r) {
            myDialog.dismiss();
            if(isSuccess)
            {
                Toast.makeText(KreditEdit.this,"Berhasil Edit Data...!!!", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(KreditEdit.this,"Edit gagal, Silahkan Coba lagi...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String dates= new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {
                    // Updates six columns of the single row whose id equals ds_id; the customer
                    // and email columns are not touched.
                    String query = "update kredit set " +
                            "       produk = ?" +
                            "       ,harga = ?" +
                            "       ,tglkredit = ?" +
                            "       ,tenor = ?" +
                            "       ,setoran = ?" +
                            "       ,tgltempo = ?" +
                            "        where id = ? ";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    // Product is stored upper-cased, so the next load shows the upper-cased text.
                    preparedStatement.setString(1, ds_produk.toUpperCase());
                    preparedStatement.setString(2, ds_harga);
                    preparedStatement.setString(3, ds_tglkredit);
                    preparedStatement.setString(4, ds_tenor);
                    preparedStatement.setString(5, ds_setoran);
                    preparedStatement.setString(6, ds_tgltempo);
                    preparedStatement.setString(7, String.valueOf(ds_id));
                    preparedStatement.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    // Reached only after executeUpdate returns. A null connection or any exception
                    // leaves it false and triggers the failure toast.
                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;

            }
            return z;
        }
    }

}
