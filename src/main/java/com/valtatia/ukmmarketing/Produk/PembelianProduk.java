/*
 * Records a product purchase as a two-row journal entry on a remote SQL server. One acc_transaksi
 * row debits inventory account 1170 for the entered price, and a second credits cash 1110 or trade
 * payable 2110, depending on which checkbox is ticked. onCreate loads the local account row and
 * wires the form. It then fills the unit spinner from a fixed list and the product spinner from
 * master_barang in the background, and only after that shows the save button. Saving runs
 * InsertDataDebet, which turns auto-commit off and hands the open connection to InsertDataKredit
 * through conJurnal; that task writes the credit row and commits both, linked by the shared
 * KodeTransaksi.
 */
package com.valtatia.ukmmarketing.Produk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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
import com.valtatia.ukmmarketing.Produk.Master.MasterBarang;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.SuplierKreditur.Suplier;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PembelianProduk extends AppCompatActivity{

    Db_Account dbAccount;
    ProgressDialog myDialog;
    FloatingActionButton fab;
    ConnGuffy connGuffy;
    Spinner spbarang,spsatuan;
    TextView txt_note,txt_namakredit,txt_namadebet,txt_reffkredit,txt_reffdebet;
    EditText tharga, tunit;
    /**
     * Journal code shared by the debit and credit rows of one save; it is set in
     * InsertDataDebet.onPreExecute and read again by InsertDataKredit, so it must stay unchanged
     * between the two tasks.
     */
    private String KodeTransaksi;
    String stBarang;
    /**
     * Amounts for the current journal row; each task's onPreExecute swaps them so the price sits
     * in stDebet for the debit row and in stKredit for the credit row.
     */
    String stKredit,stDebet;
    CheckBox cb_tunai,cb_hutang;
    /**
     * Local account values that LoadDataSql reads from the first SQLite row, taken from columns 0
     * to 7 in this order.
     */
    String sql_ID, sql_EMAIL, sql_NAMA, sql_NAMAUSAHA, sql_ALAMATUSAHA, sql_NOTELPUSAHA, sql_PEMILIK, sql_NOTELPPEMILIK;
    /**
     * txt_tanggal shows the purchase date to the user; txt_tglsql holds the same moment as
     * MM/dd/yyyy HH:mm:ss text, and that text is what goes to the server's tanggal column.
     */
    TextView txt_tanggal,txt_tglsql;
    Calendar calTglbeli;
    Integer iDebet,iKredit;
    /**
     * Open connection with auto-commit off, left by a successful debit insert so the credit insert
     * can reuse it, then commit or roll back and close it.
     */
    Connection conJurnal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembelian_produk);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Stays hidden until LoadNamaBarang has filled the product spinner, so a save cannot start
        // before the list and its placeholder at position 0 exist.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the PILIH BARANG placeholder added in LoadNamaBarang.onPreExecute,
                // not a real product.
                if (spbarang.getSelectedItemPosition() == 0) {
                    Toast.makeText(PembelianProduk.this, "Silahkan Pilih Barang", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new task is built on each click; its field initialisers read the form now, on
                // the UI thread, before the background insert starts.
                new InsertDataDebet().execute();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before the views are wired; if the local account row cannot be read it starts
        // Profile, but this activity keeps loading.
        LoadDataSql();
        // Must exist before LoadTextview, because LoadTextview starts LoadNamaBarang, whose
        // background step calls connGuffy.CONN_G().
        connGuffy = new ConnGuffy();
        LoadTextview();

        // tanggal pembelian, dipilih lewat DatePickerDialog
        calTglbeli = Calendar.getInstance();
        txt_tanggal = (TextView) findViewById(R.id.ttglbeli);
        txt_tglsql = (TextView) findViewById(R.id.ttglsql);
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only the date fields change; the hour, minute and second stay those of the
                // moment calTglbeli was created, and they carry into txt_tglsql.
                calTglbeli.set(Calendar.YEAR, year);
                calTglbeli.set(Calendar.MONTH, monthOfYear);
                calTglbeli.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };
        txt_tanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date currently held in calTglbeli, which starts as
                // today.
                new DatePickerDialog(PembelianProduk.this, date, calTglbeli
                        .get(Calendar.YEAR),
                        calTglbeli.get(Calendar.MONTH),
                        calTglbeli.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Fills both date labels from the current time; they change again only when the user picks
        // a date.
        setDateNow();
    }
    public void setDateNow(){

        // Uses the device's default locale for the month name and the server text, whereas
        // updateLabel fixes Indonesian for the label and English for the server text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        String currentDateandTime = sdf.format(new Date());
        txt_tanggal.setText(currentDateandTime);

        String date_ = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new java.util.Date());
        txt_tglsql.setText(date_);
    }
    private void updateLabel() {
        Locale locale = new Locale("id", "ID");
        String myFormat = "dd MMMM yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, locale);
        txt_tanggal.setText(sdf.format(calTglbeli.getTime()));

        // A fixed locale keeps the server string from depending on the device language.
        String myFormat2 = "MM/dd/yyyy HH:mm:ss";
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.ENGLISH);
        txt_tglsql.setText(sdf2.format(calTglbeli.getTime()));

    }

    private void LoadTextview() {

        tharga = (EditText) findViewById(R.id.tharga);
        tunit = (EditText) findViewById(R.id.tunit);
        txt_note = (TextView) findViewById(R.id.tnote);

        spbarang = (Spinner) findViewById(R.id.sp_produk);
        spbarang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int pos,long rowId) {

                int position = parent.getSelectedItemPosition();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(PembelianProduk.this, "Silahkan Pilih Akun Debet", Toast.LENGTH_SHORT).show();
            }
        });
        spsatuan = (Spinner) findViewById(R.id.sp_satuan);

        txt_namadebet = (TextView) findViewById(R.id.tnamaakundebet);
        txt_namakredit = (TextView) findViewById(R.id.tnamaakunkredit);
        txt_reffdebet = (TextView) findViewById(R.id.treff_debet);
        txt_reffkredit = (TextView) findViewById(R.id.treff_kredit);

        cb_tunai = (CheckBox) findViewById(R.id.cb_tunai);
        cb_tunai.setChecked(true);

        // The initial account pair matches the pre-ticked Tunai box: debit 1170 inventory, credit
        // 1110 cash.
        txt_namadebet.setText("PERSEDIAAN BARANG");
        txt_reffdebet.setText("1170");
        txt_namakredit.setText("KAS");
        txt_reffkredit.setText("1110");

        cb_hutang = (CheckBox) findViewById(R.id.cb_hutang);
        // The two boxes act as a pair. Ticking one unticks the other and sets the credit account,
        // while unticking one calls performClick on the other, which ticks it and runs its
        // listener. Example: with Tunai ticked, a tap on Tunai unticks it, ticks Hutang and
        // switches the credit side to HUTANG DAGANG 2110.
        cb_tunai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    cb_hutang.setChecked(false);

                    txt_namadebet.setText("PERSEDIAAN BARANG");
                    txt_reffdebet.setText("1170");
                    txt_namakredit.setText("KAS");
                    txt_reffkredit.setText("1110");
                } else {
                    cb_hutang.performClick();
                }

            }
        });
        cb_hutang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    cb_tunai.setChecked(false);

                    txt_namadebet.setText("PERSEDIAAN BARANG");
                    txt_reffdebet.setText("1170");
                    txt_namakredit.setText("HUTANG DAGANG");
                    txt_reffkredit.setText("2110");
                } else {
                    cb_tunai.performClick();
                }
            }
        });

        // The unit list is local and ready at once; the product list arrives later from the
        // server.
        LoadSatuanBarang();
        new LoadNamaBarang().execute();
    }

    private void LoadSatuanBarang() {
        String[] arraySpinner = new String[] {
                "KG", "ONS", "LITER", "KM", "M", "MM", "CM",  "RIM", "LUSIN", "BOTOL", "UNIT", "EKOR", "BUNGKUS", "BUAH", "LEMBAR", "BIJI", "POHON", "KARUNG", "SAK", "KOTAK"
        };
        // Sorted alphabetically, so BIJI ends up first and is the default unit.
        Arrays.sort(arraySpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arraySpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spsatuan.setAdapter(adapter);

    }

    private void LoadDataSql() {
        try {
            dbAccount = new Db_Account(getApplicationContext());
            Cursor csr = dbAccount.getAllData();
            // On an empty table moveToFirst returns false and the getString calls throw, which
            // lands in the catch below.
            csr.moveToFirst();

            sql_ID = csr.getString(0);
            sql_EMAIL = csr.getString(1);
            sql_NAMA = csr.getString(2);
            sql_NAMAUSAHA = csr.getString(3);
            sql_ALAMATUSAHA = csr.getString(4);
            sql_NOTELPUSAHA = csr.getString(5);
            sql_PEMILIK = csr.getString(6);
            sql_NOTELPPEMILIK = csr.getString(7);

            dbAccount.close();

        } catch (Exception ex) {
            // Sends the user to Profile when no account data can be read; this activity is not
            // finished.
            Intent intent = new Intent(getApplicationContext(), Profile.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {

        // Reports RESULT_OK with key set to 1 to the caller instead of the default cancelled
        // result.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("key","1");
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_produk, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.masterbarang) {

            Intent intent = new Intent (getApplicationContext(), MasterBarang.class);
            startActivity(intent);

        }
        else if (id == R.id.suplier) {

            Intent intent = new Intent (getApplicationContext(), Suplier.class);
            startActivity(intent);

        }

        // Other items, including the Up arrow, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // isi data produk dari database server-----------------------------------------
    private class LoadNamaBarang extends AsyncTask<String, String, String> {
        String z = "";
        /**
         * Spinner items; index 0 is the placeholder, and real products follow in query order.
         */
        ArrayList<String> data=new ArrayList<>();
        @Override
        protected void onPreExecute() {
        data.add("PILIH BARANG");
        }
        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(PembelianProduk.this, android.R.layout.simple_list_item_1, data);
            spbarang.setAdapter(spinnerArrayAdapter);
            spbarang.setSelection(0);

            // Shown whether or not the query worked; with no rows the spinner holds only the
            // placeholder, so a tap just shows the pick-a-product toast.
            fab.show();
        }

        @Override
        protected String doInBackground(String... params) {

            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    // Lists only the current client's products, matched by HomeFragment.stIdClient
                    // and sorted by name.
                    String query = "select barang from master_barang where client = ?   order by barang asc ";
                    PreparedStatement preStmt = con.prepareStatement(query);
                    preStmt.setString(1, HomeFragment.stIdClient);
                    ResultSet rs = preStmt.executeQuery();

                    while (rs.next()) {
                        HashMap<String, String> datanum = new HashMap<String, String>();
                        stBarang = rs.getString("barang");
                        data.add(stBarang);
                    }
                    z = "Success";
                }
            } catch (Exception e) {
                // A failure keeps whatever rows were already added to data, so the spinner may
                // show a partial list.
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }
    }
    //----------Memasukan Jurnal Debet -------------------
    private class InsertDataDebet extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        /**
         * Field initialisers run when the task is constructed in the fab click handler, so these
         * values are captured from the form at that moment; dates is the real current time, not
         * the picked purchase date.
         */
        final String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                Locale.ENGLISH).format(Calendar.getInstance().getTime());
        String stSatuan = spsatuan.getSelectedItem().toString().trim();
        String streffDebet = txt_reffdebet.getText().toString();
        String sttgl_sql = txt_tglsql.getText().toString();
        String stUnit = tunit.getText().toString();
        String stProduk = spbarang.getSelectedItem().toString().trim();
        /**
         * Example: product GULA, unit 10 and satuan KG give Pembelian GULA Sebanyak 10 KG, stored
         * upper-cased as PEMBELIAN GULA SEBANYAK 10 KG.
         */
        String sttransaksi = "Pembelian " + spbarang.getSelectedItem().toString().trim() +" Sebanyak "+ stUnit+" "+stSatuan;

        @Override
        protected void onPreExecute() {
            myDialog = ProgressDialogku.showProgressDialog(PembelianProduk.this,"Menyimpan Data");
            stKredit = "0";
            stDebet = tharga.getText().toString();

            // Example: client id C01 gives C01/ followed by the current time in MM/dd/yyyy
            // HH:mm:ss form; InsertDataKredit writes this same value, which ties the two rows
            // together.
            KodeTransaksi = HomeFragment.stIdClient + "/" + dates;
        }

        @Override
        protected void onPostExecute(String r) {
            myDialog.dismiss();
            if (isSuccess) {
                // The kredit row is written only after the debet insert succeeded, in the same
                // transaction on conJurnal, so a failed kredit insert rolls the debet row back.
                new InsertDataKredit().execute();
            } else {
                Toast.makeText(PembelianProduk.this, "Gagal Menyimpan Data DEBET...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {

                    // With auto-commit off, the debit row stays uncommitted until InsertDataKredit
                    // commits on the same connection.
                    con.setAutoCommit(false);
                    String query = "insert into acc_transaksi       (client      ,tanggal      ,reff_debet      ,transaksi       ,produk       ,satuan       ,unit       ,debet       ,kodetrans)        values       (?       ,?       ,?       ,?       ,?       ,?       ,?       ,?       ,?) ";
                    PreparedStatement preStmt = con.prepareStatement(query);
                    preStmt.setString(1, HomeFragment.stIdClient);
                    preStmt.setString(2, sttgl_sql);
                    preStmt.setString(3, streffDebet);
                    preStmt.setString(4, sttransaksi.toUpperCase());
                    preStmt.setString(5, stProduk.toUpperCase());
                    preStmt.setString(6, stSatuan.toUpperCase());
                    preStmt.setString(7, stUnit);
                    // Price and unit reach the server as the raw EditText text; nothing here
                    // checks them as numbers, so an empty or non-numeric field is sent as is.
                    preStmt.setString(8, stDebet);
                    preStmt.setString(9, KodeTransaksi);
                    preStmt.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess = true;
                    // Hands the still-open connection to InsertDataKredit; the finally below
                    // closes it only when this insert did not succeed.
                    conJurnal = con;
                }
            } catch (Exception ex) {
                // With isSuccess false, the finally closes the connection and onPostExecute shows
                // the debit failure toast instead of starting the credit task.
                isSuccess = false;
            }finally { if (con!= null && !isSuccess) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }
    }
    //----------Memasukan Jurnal KREDIT -------------------
    private class InsertDataKredit extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        /**
         * This task is constructed in InsertDataDebet.onPostExecute, so these values are read from
         * the form after the debit insert finished; reff_kredit follows the checkbox state at that
         * moment.
         */
        String stSatuan = spsatuan.getSelectedItem().toString().trim();
        String streffKredit = txt_reffkredit.getText().toString();
        String sttgl_sql = txt_tglsql.getText().toString();
        String stUnit = tunit.getText().toString();
        String stProduk = spbarang.getSelectedItem().toString().trim();
        String sttransaksi = "Pembelian " + spbarang.getSelectedItem().toString().trim() +" Sebanyak "+ stUnit+" "+stSatuan;

        @Override
        protected void onPreExecute() {
            // Swaps the amounts so the same price now goes to the kredit column.
            stDebet = "0";
            stKredit = tharga.getText().toString();
        }

        @Override
        protected void onPostExecute(String r) {
            myDialog.dismiss();
            if (isSuccess) {
                Toast.makeText(PembelianProduk.this, "Berhasil Disimpan...!!!", Toast.LENGTH_SHORT).show();
                // Resets the product, price and unit for the next purchase; the date and
                // checkboxes keep their current values.
                spbarang.setSelection(0);
                tharga.setText("");
                tunit.setText("");
            } else {
                Toast.makeText(PembelianProduk.this, "Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                // Reuses the connection from the debit task instead of opening a new one, so both
                // rows fall under one transaction.
                con = conJurnal;
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {
                    // The credit row leaves produk, satuan and unit unset; those are recorded on
                    // the debit row only.
                    String query = "insert into acc_transaksi       (client      ,tanggal      ,reff_kredit      ,transaksi       ,kredit       ,kodetrans)        values       (?       ,?       ,?       ,?       ,?       ,?) ";
                    PreparedStatement preStmt = con.prepareStatement(query);
                    preStmt.setString(1, HomeFragment.stIdClient);
                    preStmt.setString(2, sttgl_sql);
                    preStmt.setString(3, streffKredit);
                    preStmt.setString(4, sttransaksi.toUpperCase());
                    preStmt.setString(5, stKredit);
                    preStmt.setString(6, KodeTransaksi);
                    preStmt.executeUpdate();
                    // This commit covers both the debit row from InsertDataDebet and this credit
                    // row.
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
}
