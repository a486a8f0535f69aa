/*
 * Collects a return of goods (product, unit, amount, quantity, date) and writes it as two journal
 * rows that share one transaction code. The product spinner is filled from master_barang in the
 * background, and the save button appears only after that finishes. Saving runs InsertDataDebet,
 * which leaves its connection open in conJurnal with auto-commit off; on success its onPostExecute
 * starts InsertDataKredit, which adds the second row, commits both and closes the connection.
 * KodeTransaksi and iUnit are set by the debet task and read by the kredit task, so the two must
 * run in that order.
 */
package com.valtatia.ukmmarketing.ui.produk;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Records goods returned to the supplier: KAS (1110) is debited with the amount and PERSEDIAAN
 * BARANG (1170) credited, the kredit row carrying the product, unit and the units as a negative
 * number, so the stock sums on Produk and the Produk tab drop by them.
 */
public class ReturProduk extends AppCompatActivity {

    Db_Account dbAccount;
    ProgressDialog myDialog;
    FloatingActionButton fab;
    ConnGuffy connGuffy;
    Spinner spbarang, spsatuan;
    EditText tharga, tunit;
    TextView txt_tanggal, txt_tglsql;
    Calendar calTglretur;
    /**
     * Client id, a slash and the debet task's save time; the same value goes into kodetrans on
     * both rows of one return.
     */
    String KodeTransaksi;
    /**
     * Quantity negated by InsertDataDebet, e.g. 5 typed becomes -5; InsertDataKredit stores it as
     * is and negates it back for its description.
     */
    int iUnit;
    String sql_ID, sql_EMAIL;
    /**
     * Handed from InsertDataDebet to InsertDataKredit with an uncommitted row on it;
     * InsertDataKredit commits or rolls back and then closes it.
     */
    Connection conJurnal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retur_produk);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Hidden until LoadNamaBarang has bound the product spinner, so the listener below never
        // runs against a spinner without items.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the PILIH BARANG entry added in onPreExecute, so it means no
                // product was chosen.
                if (spbarang.getSelectedItemPosition() == 0) {
                    Toast.makeText(ReturProduk.this, "Silahkan Pilih Barang", Toast.LENGTH_SHORT).show();
                } else {
                    new InsertDataDebet().execute();
                }
            }
        });

        // Same account read as on the other screens: a missing local row starts Profile, and setup
        // continues regardless.
        LoadDataSql();
        connGuffy = new ConnGuffy();
        tharga = (EditText) findViewById(R.id.tharga);
        tunit = (EditText) findViewById(R.id.tunit);
        spbarang = (Spinner) findViewById(R.id.sp_produk);
        spsatuan = (Spinner) findViewById(R.id.sp_satuan);
        String[] arraySpinner = new String[] {
                "KG", "ONS", "LITER", "KM", "M", "MM", "CM",  "RIM", "LUSIN", "BOTOL", "UNIT", "EKOR", "BUNGKUS", "BUAH", "LEMBAR", "BIJI", "POHON", "KARUNG", "SAK", "KOTAK"
        };
        // Sorted alphabetically before binding, so BIJI comes first and is the default unit.
        Arrays.sort(arraySpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spsatuan.setAdapter(adapter);
        new LoadNamaBarang().execute();

        // Starts at the current moment; the picker changes only year, month and day, so the time
        // of day at opening stays in the stored timestamp.
        calTglretur = Calendar.getInstance();
        txt_tanggal = (TextView) findViewById(R.id.ttglbeli);
        txt_tglsql = (TextView) findViewById(R.id.ttglsql);
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, which is what Calendar.set expects, so it is
                // passed unchanged.
                calTglretur.set(year, monthOfYear, dayOfMonth);
                updateLabel();
            }
        };
        txt_tanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ReturProduk.this, date, calTglretur.get(Calendar.YEAR),
                        calTglretur.get(Calendar.MONTH), calTglretur.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Called once here so both labels show today before any date is picked.
        updateLabel();
    }

    /**
     * Formats the same moment twice: an Indonesian long date for display, and the month-first
     * timestamp in txt_tglsql that both save tasks read back as the tanggal value.
     */
    private void updateLabel() {
        txt_tanggal.setText(new SimpleDateFormat("dd MMMM yyyy", new Locale("id", "ID")).format(calTglretur.getTime()));
        txt_tglsql.setText(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(calTglretur.getTime()));
    }

    private void LoadDataSql() {
        try {
            dbAccount = new Db_Account(getApplicationContext());
            Cursor csr = dbAccount.getAllData();
            csr.moveToFirst();
            sql_ID = csr.getString(0);
            sql_EMAIL = csr.getString(1);
            dbAccount.close();
        } catch (Exception ex) {
            startActivity(new Intent(getApplicationContext(), Profile.class));
        }
    }

    /**
     * Builds the product list with the placeholder first. onPostExecute binds it and shows the
     * button even when the query failed, in which case only the placeholder is offered.
     */
    private class LoadNamaBarang extends AsyncTask<String, String, String> {
        ArrayList<String> data = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            data.add("PILIH BARANG");
        }

        @Override
        protected void onPostExecute(String r) {
            spbarang.setAdapter(new ArrayAdapter<String>(ReturProduk.this, android.R.layout.simple_list_item_1, data));
            spbarang.setSelection(0);
            fab.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) return "Koneksi Server Error";
                // Only products of the current client, in name order after the placeholder.
                PreparedStatement preStmt = con.prepareStatement("select barang from master_barang where client = ? order by barang asc");
                preStmt.setString(1, HomeFragment.stIdClient);
                ResultSet rs = preStmt.executeQuery();
                while (rs.next()) data.add(rs.getString("barang"));
                return "Success";
            } catch (Exception e) {
                return "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
        }
    }

    //----------Jurnal DEBET: KAS menerima uang retur -------------------
    private class InsertDataDebet extends AsyncTask<String, String, String> {
        /**
         * All inputs are read when the task is created on the UI thread; the description reads
         * like "Retur SABUN Sebanyak 5 KG" before upper-casing.
         */
        Boolean isSuccess = false;
        /**
         * Time of the save itself, not the picked return date; used only to build KodeTransaksi.
         */
        final String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        String sttgl_sql = txt_tglsql.getText().toString();
        String stHarga = tharga.getText().toString();
        String stUnit = tunit.getText().toString().trim();
        String sttransaksi = "Retur " + spbarang.getSelectedItem().toString().trim() + " Sebanyak " + stUnit + " " + spsatuan.getSelectedItem().toString().trim();

        @Override
        protected void onPreExecute() {
            myDialog = ProgressDialogku.showProgressDialog(ReturProduk.this, "Menyimpan Data");
            // Set on the UI thread before doInBackground, so the kodetrans parameter below already
            // has it and InsertDataKredit later reads the same value.
            KodeTransaksi = HomeFragment.stIdClient + "/" + dates;
        }

        @Override
        protected void onPostExecute(String r) {
            // Dismissed before the kredit task starts; that task shows no progress dialog of its
            // own.
            myDialog.dismiss();
            if (isSuccess) {
                new InsertDataKredit().execute();
            } else {
                Toast.makeText(ReturProduk.this, "Gagal Menyimpan Data DEBET...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                // units leave the stock: the kredit row carries them negative
                iUnit = -Integer.parseInt(stUnit);
                con = connGuffy.CONN_G();
                if (con == null) return "(z9) Error in connection with SQL server";
                // InsertDataKredit commits this row with its own on conJurnal, or neither is kept.
                con.setAutoCommit(false);
                PreparedStatement preStmt = con.prepareStatement("insert into acc_transaksi (client, tanggal, reff_debet, transaksi, debet, kodetrans) values (?, ?, ?, ?, ?, ?)");
                preStmt.setString(1, HomeFragment.stIdClient);
                preStmt.setString(2, sttgl_sql);
                preStmt.setString(3, "1110");
                preStmt.setString(4, sttransaksi.toUpperCase());
                // The amount is bound as the typed text, unparsed; the server converts it, and a
                // conversion error fails this step and the whole save.
                preStmt.setString(5, stHarga);
                preStmt.setString(6, KodeTransaksi);
                preStmt.executeUpdate();
                isSuccess = true;
                // Stored only after the insert succeeded; when this step failed, the finally below
                // closes the connection instead, and InsertDataKredit is never started.
                conJurnal = con;
            } catch (Exception ex) {
                isSuccess = false;
            }finally { if (con!= null && !isSuccess) { try { con.close(); } catch (SQLException e) {} } }
            return "";
        }
    }

    //----------Jurnal KREDIT: PERSEDIAAN BARANG berkurang -------------------
    private class InsertDataKredit extends AsyncTask<String, String, String> {
        /**
         * Created in the debet task's onPostExecute, so these fields read date, amount, product
         * and unit from the views at that moment.
         */
        Boolean isSuccess = false;
        String sttgl_sql = txt_tglsql.getText().toString();
        String stHarga = tharga.getText().toString();
        String stProduk = spbarang.getSelectedItem().toString().trim();
        String stSatuan = spsatuan.getSelectedItem().toString().trim();
        /**
         * -iUnit turns the stored -5 back into 5, so this description matches the debet row's.
         */
        String sttransaksi = "Retur " + stProduk + " Sebanyak " + (-iUnit) + " " + stSatuan;

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                Toast.makeText(ReturProduk.this, "Berhasil Disimpan...!!!", Toast.LENGTH_SHORT).show();
                // Resets product, amount and quantity, but keeps the picked date and unit for the
                // next return.
                spbarang.setSelection(0);
                tharga.setText("");
                tunit.setText("");
            } else {
                Toast.makeText(ReturProduk.this, "Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = conJurnal;        // the debet task's connection, its row not yet committed
                if (con == null) return "(z9) Error in connection with SQL server";
                // Unlike the debet row, this one also fills produk, satuan and unit, which is the
                // row the quantity lives on.
                PreparedStatement preStmt = con.prepareStatement("insert into acc_transaksi (client, tanggal, reff_kredit, transaksi, produk, satuan, unit, kredit, kodetrans) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                preStmt.setString(1, HomeFragment.stIdClient);
                preStmt.setString(2, sttgl_sql);
                preStmt.setString(3, "1170");
                preStmt.setString(4, sttransaksi.toUpperCase());
                preStmt.setString(5, stProduk.toUpperCase());
                preStmt.setString(6, stSatuan.toUpperCase());
                preStmt.setInt(7, iUnit);
                preStmt.setString(8, stHarga);
                preStmt.setString(9, KodeTransaksi);
                preStmt.executeUpdate();
                // Commits the debet row and this one together; reaching this line is the only way
                // either row is kept.
                con.commit();
                isSuccess = true;
            } catch (Exception ex) {
                isSuccess = false;
                // Rolls back the pending debet row as well, so a failed kredit step leaves neither
                // row.
                try { con.rollback(); } catch (Exception e) {}
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return "";
        }
    }
}
