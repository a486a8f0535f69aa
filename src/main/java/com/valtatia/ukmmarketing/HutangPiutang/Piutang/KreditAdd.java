/*
 * Lets the user record a new credit sale for one of their customers in a remote SQL database. On
 * start it reads the signed-in account's email from the local SQLite account table. A background
 * task then fills a spinner with that account's customers, while a parallel list keeps each
 * customer's numeric id at the same position. The floating button refuses the placeholder entry. A
 * second background task copies the form fields on the UI thread, inserts one kredit row over the
 * JDBC connection, and reports the outcome with a toast.
 */
package com.valtatia.ukmmarketing.HutangPiutang.Piutang;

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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class KreditAdd extends AppCompatActivity {
    TextView txt_id,txt_email,txt_tglkredit;
    EditText txt_produk,txt_harga,txt_tgltempo,txt_tenor,txt_setoran;
    ProgressDialog myDialog;
    Spinner spcustomer;
    Integer stidcustomer,ds_idcustomer;
    /**
     * Customer ids aligned index for index with the spinner's items. Position 0 holds 0 for the
     * placeholder, and each loaded customer's id is appended alongside its name, so a spinner
     * position can be looked up here directly.
     */
    ArrayList<Integer> idCustomer = new ArrayList<>();
    String ds_tgltrans;
    /**
     * Values copied from the form and account on the UI thread just before saving, so the
     * background insert reads plain strings instead of touching views.
     */
    String ds_email,ds_produk,ds_harga,ds_tglkredit,ds_tenor,ds_setoran,ds_tgltempo,ds_id,stCustomer;
    String sql_ID,sql_EMAIL,sql_NAMA,sql_NAMAUSAHA,sql_ALAMATUSAHA,sql_NOTELPUSAHA,sql_PEMILIK,sql_NOTELPPEMILIK;
    Db_Account dbAccount;
    ConnGuffy connGuffy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kredit_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the placeholder and -1 means the spinner has no selection yet, so
                // both are refused before any save task is created.
                if (spcustomer.getSelectedItemPosition() <= 0) {
                    Toast.makeText(KreditAdd.this,"Silahkan Pilih Customer", Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh task is built on each press because an AsyncTask instance can be
                    // executed only once.
                    new AddData().execute();
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Order matters here: the account read fills sql_EMAIL, and connGuffy must exist before
        // LoadTextview starts the customer query that uses both.
        LoadDataSql();
        connGuffy = new ConnGuffy();
        LoadTextview();
    }
    private void LoadTextview() {
        txt_produk = (EditText)findViewById(R.id.tproduk);
        txt_harga = (EditText)findViewById(R.id.tharga);
        txt_tenor = (EditText)findViewById(R.id.ttenor);
        txt_setoran = (EditText)findViewById(R.id.tangsuran);
        txt_tgltempo = (EditText)findViewById(R.id.ttempo);
        spcustomer = (Spinner)findViewById(R.id.sp_customer);
        spcustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedIndex = parent.getSelectedItemPosition();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Shown only when the spinner reports no selection at all. The placeholder at
                // position 0 still counts as a selection here; saving refuses it.
                Toast.makeText(KreditAdd.this,"Silahkan Pilih Customer", Toast.LENGTH_SHORT).show();
            }
        });
        new LoadNamaCustomer().execute();
    }

    /**
     * Copies the first row of the local account table into the sql_ fields by column position, 0
     * to 7. If anything in the read throws, the user is sent to the Profile screen; this activity
     * is not finished and stays underneath.
     */
    private void LoadDataSql() {
        try {
            dbAccount = new Db_Account(getApplicationContext());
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
            Intent intent = new Intent(getApplicationContext(), Profile.class);
            startActivity(intent);
        }
    }

    /**
     * Fills the customer spinner. The placeholder is queued first, the account's customers are
     * appended off the UI thread, and the adapter is attached back on the UI thread.
     */
    private class LoadNamaCustomer extends AsyncTask<String, String, String> {
        String z = "";
        ArrayList<String> data = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            // Added to both lists together so names and ids keep the same indices; saving relies
            // on this pairing.
            data.add("PILIH CUSTOMER");
            idCustomer.add(0);
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // The adapter is bound whatever status doInBackground returned, so after a connection
            // or query failure the spinner offers only the placeholder.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(KreditAdd.this,
                    android.R.layout.simple_list_item_1,data);
            spcustomer.setAdapter(adapter);
            spcustomer.setSelection(0);
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    // Only customers whose client column equals the account email are listed,
                    // sorted by name, which fixes the order of both parallel lists.
                    String query = "select id,nama from customer where client = ?" +
                            "   order by nama asc ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, String.valueOf(sql_EMAIL));
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        // Names and ids go into the two lists in the same iteration. For example,
                        // rows (7, A) and (3, B) give items [PILIH CUSTOMER, A, B] and ids [0, 7,
                        // 3].
                        stCustomer = rs.getString("nama");
                        stidcustomer = rs.getInt("id");

                        data.add(stCustomer);
                        idCustomer.add(stidcustomer);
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
     * Saves one kredit row. Inputs are gathered on the UI thread and the insert runs in the
     * background; afterwards the progress dialog opened beforehand is dismissed and a toast is
     * shown.
     */
    private class AddData extends AsyncTask<String, String, String> {
        String z="";
        Boolean isSuccess=false;
        /**
         * Timestamp taken when the task object is created on the button press, in month/day/year
         * 24-hour form. It is stored as both the transaction date and the credit date.
         */
        String dates= new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        @Override
        protected void onPreExecute() {
            myDialog = ProgressDialogku.showProgressDialog(KreditAdd.this,"Add Data");
            ds_email = sql_EMAIL;
            ds_tgltrans = dates;
            // Maps the chosen spinner position to its customer id. With ids [0, 7, 3], picking
            // position 2 stores 3; the click guard has already excluded position 0.
            ds_idcustomer = idCustomer.get(spcustomer.getSelectedItemPosition());
            ds_produk = txt_produk.getText().toString();
            ds_harga = txt_harga.getText().toString();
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
                Toast.makeText(KreditAdd.this,"Saved...!!!", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(KreditAdd.this,"Failed...!!!", Toast.LENGTH_SHORT).show();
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
                    // Nine placeholders in column order. Every value, including the numeric
                    // customer id, is bound as a string, leaving any conversion to the database.
                    String query = "insert into kredit "+
                            "      (email" +
                            "      ,tgltrans" +
                            "      ,idcustomer" +
                            "      ,produk" +
                            "      ,harga" +
                            "      ,tglkredit" +
                            "      ,tenor" +
                            "      ,setoran" +
                            "      ,tgltempo)" +
                            " values " +
                            "      (?" +
                            "      ,?" +
                            "      ,?" +
                            "      ,?" +
                            "      ,?" +
                            "      ,?" +
                            "      ,?" +
                            "      ,?" +
                            "      ,?)";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    preparedStatement.setString(1, String.valueOf(ds_email));
                    preparedStatement.setString(2, ds_tgltrans);
                    preparedStatement.setString(3, String.valueOf(ds_idcustomer));
                    preparedStatement.setString(4, ds_produk);
                    preparedStatement.setString(5, ds_harga);
                    preparedStatement.setString(6, ds_tglkredit);
                    preparedStatement.setString(7, ds_tenor);
                    preparedStatement.setString(8, ds_setoran);
                    preparedStatement.setString(9, ds_tgltempo);
                    preparedStatement.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    // Set only after executeUpdate returns. A null connection or any exception
                    // leaves it false, so onPostExecute shows the failure toast.
                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
            }
            return z;
        }
    }

}
