/*
 * Records a stock acquisition as a two-row journal entry in acc_transaksi: a debit row that posts
 * the product, unit, quantity and price to reference 1170, then a credit row for the same price to
 * 1110 or 2110, depending on which checkbox is ticked. onCreate reads the local account row, wires
 * the form and starts LoadNamaBarang, which fills the product spinner and then shows the save
 * button. A save runs InsertDataDebet, which leaves its insert uncommitted on the connection
 * stored in conJurnal. On success it starts InsertDataKredit, which inserts the credit row on that
 * same connection and then commits or rolls back.
 */
package com.valtatia.ukmmarketing.Produk;

import android.annotation.SuppressLint;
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
import java.util.Map;

public class PenjualanProduk extends AppCompatActivity {
    Db_Account dbAccount;
    /**
     * Filled by LoadDataSql from columns 0 to 7 of the first row of the local account table, in
     * this order.
     */
    String sql_ID, sql_EMAIL, sql_NAMA , sql_NAMAUSAHA, sql_ALAMATUSAHA, sql_NOTELPUSAHA, sql_PEMILIK, sql_NOTELPPEMILIK;
    FloatingActionButton fab;
    ConnGuffy connGuffy;
    ProgressDialog myDialog;

    EditText tharga, tunit ;
    TextView txt_tanggal, txt_tglsql, txt_note;
    Calendar calTglbeli;
    TextView txt_namadebet, txt_namakredit, txt_reffdebet, txt_reffkredit ;
    CheckBox cb_tunai, cb_hutang;

    Spinner spbarang, spsatuan;
    String stBarang;
    Integer iDebet, iKredit;
    /**
     * Set in each insert task's onPreExecute: the debet task puts the price text in stDebet and
     * "0" in stKredit, and the kredit task swaps them. Each insert binds only the one that holds
     * the price.
     */
    String stDebet, stKredit;
    /**
     * Handed from InsertDataDebet to InsertDataKredit. It has auto-commit off and one pending
     * debit insert, and the kredit task ends it by committing or rolling back and then closing it.
     */
    java.sql.Connection conJurnal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penjualan_produk);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = findViewById(R.id.fab);

        // hidden until the product spinner has been loaded
        fab.hide();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is the "PILIH BARANG" placeholder that LoadNamaBarang adds before any
                // product name, so it counts as no selection.
                if (spbarang.getSelectedItemPosition() == 0) {
                    Toast.makeText(PenjualanProduk.this, "Silahkan Pilih Barang", Toast.LENGTH_SHORT).show();
                    return;
                }
//                Pembukuan Akuntansi
                InsertDataDebet MyInsert = new InsertDataDebet();
                MyInsert.execute();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before the form is wired. If no account row can be read, it starts Profile, but
        // onCreate still carries on.
        LoadDataSql();
        // Has to be created before LoadTextview, because LoadTextview starts LoadNamaBarang, whose
        // background work calls connGuffy.
        connGuffy = new ConnGuffy();
        LoadTextview();

        //        pengaturan tombol tanggal
        calTglbeli = Calendar.getInstance();
        txt_tanggal = (TextView) findViewById(R.id.ttglbeli);
        txt_tglsql = findViewById(R.id.ttglsql);

        // Only the year, month and day are replaced. The time of day stays the one captured by
        // Calendar.getInstance when the activity was created, and updateLabel writes it into the
        // SQL text.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calTglbeli.set(Calendar.YEAR, year);
                calTglbeli.set(Calendar.MONTH, monthOfYear);
                calTglbeli.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };

        txt_tanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(PenjualanProduk.this, date,
                        calTglbeli.get(Calendar.YEAR), calTglbeli.get(Calendar.MONTH),
                        calTglbeli.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Fills both labels from the current time and leaves calTglbeli as it is. Because
        // calTglbeli was also created at "now", the picker opens on the same day that is shown.
        setDateNow();
    }


    public void setDateNow(){
        // Uses the device's default locale for the month name. After a date is picked, updateLabel
        // rewrites the label with Indonesian month names.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        String dateString = sdf.format(new Date());
        txt_tanggal.setText(dateString);
        // Month/day/year with a 24-hour time. This text is bound directly into the tanggal column
        // by both insert tasks.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfsql = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String dateforsql = sdfsql.format(new Date());
        txt_tglsql.setText(dateforsql);
    }

    private void updateLabel(){
        String myFormat="dd MMMM yyyy";
        Locale indo = new Locale("id", "ID");
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, indo);
        txt_tanggal.setText(sdf.format(calTglbeli.getTime()));

        // This pattern has two spaces between the date and the time, while setDateNow uses one.
        // The text is sent to the database exactly as formatted.
        String myDBFormat="MM/dd/yyyy  HH:mm:ss";
        SimpleDateFormat DBFormat = new SimpleDateFormat(myDBFormat, Locale.ENGLISH);
        txt_tglsql.setText(DBFormat.format(calTglbeli.getTime()));
    }

    /**
     * Finds the input views, sets the default cash posting, fills the unit spinner and starts the
     * product load that later reveals the save button.
     */
    private void LoadTextview(){
        tharga = findViewById(R.id.tharga);
        tunit = findViewById(R.id.tunit);
        txt_note = findViewById(R.id.tnote);

        spbarang             = findViewById(R.id.sp_produk);
        spbarang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is read but not stored. The chosen product is only read when the
                // save button builds InsertDataDebet.
                int id_debet = parent.getSelectedItemPosition();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(PenjualanProduk.this, "Silahkan Pilih Akun Debet", Toast.LENGTH_SHORT).show();
            }
        });

        spsatuan = findViewById(R.id.sp_satuan);

        txt_namadebet = findViewById(R.id.tnamaakundebet);
        txt_namakredit = findViewById(R.id.tnamaakunkredit);
        txt_reffdebet = findViewById(R.id.treff_debet);
        txt_reffkredit = findViewById(R.id.treff_kredit);
        cb_tunai = findViewById(R.id.cb_tunai);
        // These defaults match the state with cb_tunai ticked: debit 1170, credit 1110.
        cb_tunai.setChecked(true);
        txt_namadebet.setText("PERSEDIAAN BARANG");
        txt_reffdebet.setText("1170");
        txt_namakredit.setText("KAS");
        txt_reffkredit.setText("1110");
        cb_hutang = findViewById(R.id.cb_hutang);

        // The two checkboxes act as a pair. Suppose tunai is ticked and the user unticks it:
        // performClick toggles cb_hutang to ticked, and its listener sets the credit to HUTANG
        // DAGANG 2110. So after any click exactly one box is ticked. The debit side stays 1170 in
        // both cases.
        cb_tunai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean tunaichecked = ((CheckBox) v).isChecked();
                if(tunaichecked){
                    cb_hutang.setChecked(false);
                    txt_namadebet.setText("PERSEDIAAN BARANG");
                    txt_reffdebet.setText("1170");
                    txt_namakredit.setText("KAS");
                    txt_reffkredit.setText("1110");
                }else{
                    // performClick toggles the other box before its listener runs, so that
                    // listener sees it as checked.
                    cb_hutang.performClick();
                }
            }
        });
        cb_hutang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hutangchecked = ((CheckBox) v).isChecked();
                if(hutangchecked){
                    cb_tunai.setChecked(false);
                    txt_namadebet.setText("PERSEDIAAN BARANG");
                    txt_reffdebet.setText("1170");
                    txt_namakredit.setText("HUTANG DAGANG");
                    txt_reffkredit.setText("2110");
                }else{
                    cb_tunai.performClick();
                }
            }
        });
        LoadSatuanBarang();
        LoadNamaBarang MyFunck = new LoadNamaBarang();
        MyFunck.execute();
    }
    private void LoadSatuanBarang(){
        String[] items = {
                "KG", "ONS", "LITER", "KM", "M", "MM", "CM", "RIM", "LUSIN", "UNIT", "EKOR", "BUNGKUS",
                "BUAH", "LEMBAR", "BIJI", "POHON", "KARUNG", "SAK", "KOTAK"};
        // Sorting puts BIJI at index 0, so BIJI is the unit shown before the user picks one.
        Arrays.sort(items);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spsatuan.setAdapter(adapter);
    }

    /**
     * The account values come from the first cursor row. An empty table makes getString throw, and
     * the catch then sends the user to Profile.
     */
    private void LoadDataSql(){
        try {
            dbAccount = new Db_Account(getApplicationContext());
            Cursor cursor  = dbAccount.getAllData();
            cursor.moveToFirst();
            sql_ID                  = cursor.getString(0);
            sql_EMAIL               = cursor.getString(1);
            sql_NAMA                = cursor.getString(2);
            sql_NAMAUSAHA           = cursor.getString(3);
            sql_ALAMATUSAHA         = cursor.getString(4);
            sql_NOTELPUSAHA         = cursor.getString(5);
            sql_PEMILIK             = cursor.getString(6);
            sql_NOTELPPEMILIK       = cursor.getString(7);
            dbAccount.close();
        }catch (Exception ex){
            startActivity(new Intent(getApplicationContext(), Profile.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_produk, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item, including the two handled here, is still passed on to super.
        if (id == R.id.masterbarang) {
            Intent pg = new Intent(getApplicationContext(), MasterBarang.class);
            startActivity(pg);
        } else if (id == R.id.suplier) {
            Intent pg = new Intent(getApplicationContext(), Suplier.class);
            startActivity(pg);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This task is constructed in InsertDataDebet.onPostExecute, so its fields are read then. That
     * means a checkbox change made while the debit was saving decides which credit reference is
     * used.
     */
    private class InsertDataKredit extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        /**
         * The product is read again here. It still matches the debit row because the spinner is
         * only reset after this task finishes.
         */
        String stProduk = spbarang.getSelectedItem().toString().trim();
        String streffKredit = txt_reffkredit.getText().toString();
        String sttgl_sql = txt_tglsql.getText().toString();

        @Override
        protected void onPreExecute() {
            stDebet    = "0";
            stKredit    = tharga.getText().toString();
        }
        @Override
        protected void onPostExecute(String r) {
            myDialog.dismiss();
            if(isSuccess){
                Toast.makeText(PenjualanProduk.this, "Berhasil Disimpan...!!!", Toast.LENGTH_SHORT).show();
                // Only after both rows are committed are the product, price and unit cleared. The
                // date, note and account choice are kept for the next entry.
                spbarang.setSelection(0);
                tharga.setText("");
                tunit.setText("");
            }else{
                Toast.makeText(PenjualanProduk.this, "Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            java.sql.Connection con = null;
            try {
                con = conJurnal;        // the debet task's connection, its row not yet committed
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {
                    // The credit row leaves produk, satuan and unit unset. Whether unit stays null
                    // or defaults to 0, the row fails Produk's "unit <> 0" filter and so never
                    // counts toward stock.
                    String query =
                                    "insert into acc_transaksi " +
                                    "      (client      ,tanggal      ,reff_kredit      ,transaksi       ,kredit)" +
                                    "       values       (?" +
                                    "       ,?" +
                                    "       ,?" +
                                    "       ,?" +
                                    "       ,?) ";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    preparedStatement.setString(1, HomeFragment.stIdClient);
                    preparedStatement.setString(2, sttgl_sql);
                    preparedStatement.setString(3, streffKredit);
                    preparedStatement.setString(4, stProduk.toUpperCase());
                    preparedStatement.setString(5, stKredit);
                    preparedStatement.executeUpdate();
                    // Auto-commit was turned off by the debet task, so this commit makes the debit
                    // and credit rows durable together.
                    con.commit();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess=true;
                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                // Rolling back here also discards the uncommitted debit insert pending on the same
                // connection.
                try { con.rollback(); } catch (Exception e) {}
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * First half of the entry. It opens its own connection and keeps it open on success, so the
     * credit row can join the same transaction.
     */
    private class InsertDataDebet extends  AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        String stProduk = spbarang.getSelectedItem().toString().trim();
        String stSatuan = spsatuan.getSelectedItem().toString().trim();
        String stReffDebet = txt_reffdebet.getText().toString();
        String sttgl_sql = txt_tglsql.getText().toString();
        String stUnit = tunit.getText().toString();

        @Override
        protected void onPreExecute() {
            // This dialog is dismissed in onPostExecute before the credit task starts, so it only
            // covers the debit insert.
            myDialog = ProgressDialogku.showProgressDialog(PenjualanProduk.this,"Menyimpan Data");
            stKredit    = "0";
            // The price is bound as the typed text, and the database converts it for the debet
            // column.
            stDebet    = tharga.getText().toString();
        }

        @Override
        protected void onPostExecute(String r) {
            myDialog.dismiss();
            if(isSuccess){
                InsertDataKredit MyCredit = new InsertDataKredit();
                MyCredit.execute();
            }else{
                Toast.makeText(PenjualanProduk.this, "Gagal Menyimpan Data DEBET...!!!", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            java.sql.Connection con = null;
            try {
                con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {
                    String query =
                            "insert into acc_transaksi " +
                                    "      (client      ,tanggal      ,reff_debet      ,transaksi       ,produk       ,satuan       ,unit       ,debet)" +
                                    "       values       (?" +
                                    "       ,?" +
                                    "       ,?" +
                                    "       ,?" +
                                    "       ,?" +
                                    "       ,?" +
                                    "       ,?" +
                                    "       ,?) ";
                    // The kredit task commits this row with its own on conJurnal, or neither is kept.
                    con.setAutoCommit(false);
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    preparedStatement.setString(1, HomeFragment.stIdClient);
                    preparedStatement.setString(2, sttgl_sql);
                    preparedStatement.setString(3, stReffDebet);
                    // The product name goes into both transaksi and produk. Produk's stock list
                    // groups on produk, so this value decides which stock line the purchase adds
                    // to.
                    preparedStatement.setString(4, stProduk.toUpperCase());
                    preparedStatement.setString(5, stProduk.toUpperCase());
                    preparedStatement.setString(6, stSatuan.toUpperCase());
                    // The quantity is bound as typed. The stock and cost query in Produk sums this
                    // column.
                    preparedStatement.setString(7, stUnit);
                    preparedStatement.setString(8, stDebet);
                    preparedStatement.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";

                    isSuccess=true;
                    // conJurnal is assigned only after a successful insert, so a failed debit
                    // never hands a connection to the kredit task.
                    conJurnal = con;
                }
            }
            catch (Exception ex)
            {
                // The finally below closes the connection only when the insert failed. On success
                // it has to stay open for InsertDataKredit.
                isSuccess = false;
            }finally { if (con!= null && !isSuccess) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }
    }

    /**
     * The placeholder added in onPreExecute is always at index 0, and product names follow in
     * ascending order. If loading fails, the list holds only the placeholder, so the save button
     * check rejects every save.
     */
    private class LoadNamaBarang extends  AsyncTask<String, String, String> {
        String z = "";
        ArrayList<String> data = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            data.add("PILIH BARANG");
        }
        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    PenjualanProduk.this,
                    android.R.layout.simple_list_item_1,
                    data
            );
            spbarang.setAdapter(adapter);
            spbarang.setSelection(0);
            // The button is shown whether or not the load succeeded, because the placeholder check
            // above still guards saving.
            fab.show();
        }
        @Override
        protected String doInBackground(String... params) {
            java.sql.Connection con = null;
            try {
                con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String query = "select barang from master_barang where client = ?   order by barang asc ";
                    PreparedStatement preparedStatement = con.prepareStatement(query);
                    preparedStatement.setString(1, HomeFragment.stIdClient);
                    ResultSet rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        Map<String,String> datanum = new HashMap<String,String>();
                        stBarang = rs.getString("barang");
                        data.add(stBarang);
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }
}
