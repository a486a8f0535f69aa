/*
 * Lets the user edit one purchase entry in acc_transaksi, the debit row found by id and its credit
 * rows sharing the same kodetrans. onCreate reads the local account, then starts LoadData, which
 * fetches the debit row and fills the form. LoadData then fills the unit spinner and starts
 * LoadNamaBarang, which fills the product spinner and finally shows the save button. Saving runs
 * UpdateDataDebet, which updates the debit row without committing and passes its open connection
 * through conJurnal to UpdateDataKredit; that task updates the credit side and commits both
 * changes together.
 */
package com.valtatia.ukmmarketing.Produk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PembelianProdukEdit extends AppCompatActivity {

    /**
     * Row id of the debit entry being edited; LoadData selects by it and UpdateDataDebet updates
     * by it.
     */
    private String pe_Id;
    /**
     * Transaction code shared by the debit and credit rows; UpdateDataKredit uses it to find the
     * credit rows.
     */
    private String pe_Kodetrans;
    FloatingActionButton fab;

    ConnGuffy connGuffy;
    ProgressDialog myDialog;

    Calendar calTglbeli;
    TextView txt_tanggal, txt_display_harga,txt_tglsql;
    EditText tharga,tunit;
    Spinner spsatuan,spbarang;

    /**
     * Filled by LoadData in the background and read on the UI thread by its onPostExecute,
     * LoadSatuanBarang and LoadNamaBarang, so those readers run only after LoadData completes.
     */
    String ds_id,ds_tglbeli,ds_barang,ds_satuan,ds_jumlah,ds_namaakun,ds_unit,ds_reffdebet;
    String stBarang,stnamaKredit;
    Integer iKredit;
    /**
     * Open connection handed from UpdateDataDebet to UpdateDataKredit, with auto-commit off and
     * the debit update still pending; UpdateDataKredit commits or rolls back on it and then closes
     * it.
     */
    Connection conJurnal;

    Db_Account dbAccount;
    String sql_ID,sql_EMAIL,sql_NAMA,sql_NAMAUSAHA,sql_ALAMATUSAHA,sql_NOTELPUSAHA,
            sql_PEMILIK,sql_NOTELPPEMILIK;

    /**
     * Second step of a save, started only from UpdateDataDebet.onPostExecute after the debit
     * update succeeded.
     */
    private class UpdateDataKredit extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        SimpleDateFormat sdf_sql = new SimpleDateFormat("MM/dd/yyyy  HH:mm:ss");

        String sttglbeli,stbarang,stsatuan,stunit,stjumlah;
        @Override
        protected void onPreExecute() {
            // Form values are read here on the UI thread, because widgets must not be touched from
            // doInBackground.
            sttglbeli = txt_tglsql.getText().toString();
            stbarang = spbarang.getSelectedItem().toString().trim();
            stsatuan = spsatuan.getSelectedItem().toString().trim();
            stunit = tunit.getText().toString();
            stjumlah    = tharga.getText().toString().trim();
        }

        @Override
        protected void onPostExecute(String r) {

            myDialog.dismiss();
            if (isSuccess) {
                Toast.makeText(PembelianProdukEdit.this, "Disimpan...!!!", Toast.LENGTH_SHORT).show();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("key", "1");
                PembelianProdukEdit.this.setResult(Activity.RESULT_OK, returnIntent);
                PembelianProdukEdit.this.finish();
            } else {
                Toast.makeText(PembelianProdukEdit.this, "Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Connection  con = null;
            try {
                con = conJurnal;        // the debet task's connection, its update not yet committed
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {
                    // Writes the entered amount into kredit and forces unit to '0' on every row of
                    // this kodetrans whose debet is 0, that is, the credit side, which may be more
                    // than one row.
                    PreparedStatement prep_upd = con.prepareStatement("update acc_transaksi set " +
                            "      tanggal = ?" +
                            "      ,produk = ?" +
                            "      ,satuan = ?" +
                            "      ,unit = '0'" +
                            "     ,kredit = ?" +
                            "      where kodetrans = ? " +
                            "       and debet = 0 "
                    );
                    prep_upd.setString(1, sttglbeli);
                    prep_upd.setString(2, stbarang.toUpperCase());
                    prep_upd.setString(3, stsatuan.toUpperCase());
                    prep_upd.setString(4, stjumlah);
                    prep_upd.setString(5, pe_Kodetrans);
                    prep_upd.executeUpdate();
                    // One commit on the shared connection makes both the debit update and this
                    // credit update permanent at once.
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
    /**
     * First step of a save: updates the debit row by id inside an open transaction and, on
     * success, chains to UpdateDataKredit.
     */
    private class UpdateDataDebet extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        SimpleDateFormat sdf_sql = new SimpleDateFormat("MM/dd/yyyy  HH:mm:ss");
        String curent_sql = sdf_sql.format(new Date());

        String sttglbeli,stbarang,stsatuan,stunit,stjumlah;

        @Override
        protected void onPreExecute() {
            // The dialog stored in myDialog is dismissed by this task's onPostExecute and again by
            // UpdateDataKredit's.
            myDialog = ProgressDialogku.showProgressDialog(PembelianProdukEdit.this, "Add Data");
            sttglbeli   = txt_tglsql.getText().toString();
            stbarang = spbarang.getSelectedItem().toString().trim();
            stsatuan = spsatuan.getSelectedItem().toString().trim();
            stunit = tunit.getText().toString();
            stjumlah = tharga.getText().toString().trim();
        }

        @Override
        protected void onPostExecute(String r) {

            myDialog.dismiss();
            if (isSuccess) {
                // Runs only after the debit update succeeded, so the credit task always receives a
                // non-null conJurnal.
                new UpdateDataKredit().execute();
            } else {
                Toast.makeText(PembelianProdukEdit.this, "Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Connection  con = null;
            try {
                con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {
                    // UpdateDataKredit commits this update with its own on conJurnal, or neither is kept.
                    con.setAutoCommit(false);
                    // Unlike the credit update, this one uses the entered unit and writes the
                    // amount into debet, matching only the single row id.
                    PreparedStatement prep_upd = con.prepareStatement("update acc_transaksi set " +
                            "      tanggal = ?" +
                            "      ,produk = ?" +
                            "      ,satuan = ?" +
                            "      ,unit = ?" +
                            "     ,debet = ?" +
                            "      where id = ? "
                    );
                    prep_upd.setString(1, sttglbeli);
                    prep_upd.setString(2, stbarang.toUpperCase());
                    prep_upd.setString(3, stsatuan.toUpperCase());
                    prep_upd.setString(4, stunit);
                    prep_upd.setString(5, stjumlah);
                    prep_upd.setString(6, pe_Id);
                    prep_upd.executeUpdate();

                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess = true;
                    // Hands the still-uncommitted connection to UpdateDataKredit.
                    conJurnal = con;
                }
            } catch (Exception ex) {
                isSuccess = false;
            }finally { if (con!= null && !isSuccess) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembelian_produk_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Ids come from the launching intent on a fresh start and from the saved bundle after
        // recreation, written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                // With no extras both ids are empty, so LoadData finds no row and reports a load
                // failure.
                pe_Id = "";
                pe_Kodetrans = "";
            } else {
                pe_Id           = extras.getString("pe_id");
                pe_Kodetrans    = extras.getString("pe_kodetransaksi");
            }
        } else {
            pe_Id               = (String) savedInstanceState.getSerializable("pe_id");
            pe_Kodetrans        = (String) savedInstanceState.getSerializable("pe_kodetransaksi");
        }
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Stays hidden until LoadNamaBarang has filled the product spinner, so a save cannot run
        // before the form is populated.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UpdateDataDebet().execute();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reads the local account first; if that fails the Profile screen is started.
        LoadDataSql();

// Connect
        connGuffy = new ConnGuffy();
        // Create Textview
        LoadTextview();
        // Create Kalendar
        calTglbeli = Calendar.getInstance();
        // These are assigned after LoadData starts, which is fine: its onPostExecute runs on the
        // main thread and cannot run until onCreate returns.
        txt_tanggal = (TextView) findViewById(R.id.ttglbeli);
        txt_tglsql = (TextView) findViewById(R.id.ttglsql);

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // as is; the time of day in calTglbeli is left unchanged.
                calTglbeli.set(Calendar.YEAR, year);
                calTglbeli.set(Calendar.MONTH, monthOfYear);
                calTglbeli.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }
        };
        txt_tanggal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on calTglbeli, which starts at the current date and time, not
                // on the loaded purchase date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(PembelianProdukEdit.this, date, calTglbeli
                        .get(Calendar.YEAR), calTglbeli.get(Calendar.MONTH),
                        calTglbeli.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        // Shows today until LoadData replaces both fields with the stored date.
        setDateNow();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("pe_id", pe_Id);
        outState.putSerializable("pe_kodetransaksi", pe_Kodetrans);
    }

    /**
     * Sets the visible date label and the hidden txt_tglsql text, whose month-first "MM/dd/yyyy
     * HH:mm:ss" string is what both update tasks send as tanggal.
     */
    public void setDateNow() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        String txttgljual = sdf.format(new Date());
        txt_tanggal.setText(txttgljual);

        SimpleDateFormat sdf_sql = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String curent_sql = sdf_sql.format(new Date());
        txt_tglsql.setText(curent_sql);


    }
    /**
     * Rewrites both date texts from calTglbeli after a pick: the label with Indonesian month
     * names, the stored string with English so it stays numeric and month-first.
     */
    private void updateLabel() {
        Locale localeID = new Locale("id", "ID");
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", localeID);
        txt_tanggal.setText(sdf.format(calTglbeli.getTime()));

        SimpleDateFormat sdf_sql = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
        txt_tglsql.setText(sdf_sql.format(calTglbeli.getTime()));
    }
    private void LoadTextview(){
        tharga   = (EditText) findViewById(R.id.tharga);
        tunit   = (EditText) findViewById(R.id.tunit);

        spbarang = (Spinner) findViewById(R.id.sp_produk);
        spbarang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                @SuppressLint("ResourceType") int iposisi = parent.getSelectedItemPosition();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Shown only if the spinner reports that nothing is selected.
                Toast.makeText(PembelianProdukEdit.this, "Silahkan Pilih Akun Debet", Toast.LENGTH_SHORT).show();
            }
        });

        spsatuan = (Spinner) findViewById(R.id.sp_satuan);
        // Starts the load chain; widgets used by its onPostExecute are all looked up before it can
        // run.
        new LoadData().execute();

    }

    /**
     * Loads the debit row for pe_Id into the ds_ fields, then fills the form and starts the
     * spinner loads.
     */
    private class LoadData extends AsyncTask<String, String, String> {
        String z = "";
        Date dateBeli;
        Boolean isSuccess = false;
        String dates = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {

                // The unit spinner is built and the product load started only now, so ds_satuan
                // and ds_barang are known and can be preselected.
                LoadSatuanBarang();
                new LoadNamaBarang().execute();
                tunit.setText(ds_unit);
                tharga.setText(ds_jumlah);
                SimpleDateFormat sdf_sql = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.US);
                // Overwrites the date set by setDateNow with the stored purchase date, in the same
                // format the updates send.
                txt_tglsql.setText(sdf_sql.format(dateBeli.getTime()));

                Locale localeID = new Locale("id", "ID");
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy",localeID);
                txt_tanggal.setText(sdf.format(dateBeli));

            } else {
                Toast.makeText(getApplicationContext(), "GAGAL Load !!!" , Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    PreparedStatement preps_pl = con.prepareStatement("select id,produk,unit,satuan,debet,tanggal" +
                            ",  (select nama_akun from acc_akun where nomer_akun = xxx.reff_debet) as namaakun " +
                            " from acc_transaksi xxx " +
                            " where id = ? "
                    );
                    preps_pl.setString(1, pe_Id);
                    ResultSet rs_list = preps_pl.executeQuery();

                    // With no matching row the loop never runs and dateBeli stays null; with
                    // several rows the last one's values are kept.
                    while (rs_list.next()) {

                        ds_id = rs_list.getString("id");
                        ds_barang = rs_list.getString("produk");
                        ds_unit = rs_list.getString("unit");
                        ds_satuan = rs_list.getString("satuan");
                        ds_jumlah = rs_list.getString("debet");
                        dateBeli = rs_list.getDate("tanggal");
                        ds_tglbeli = rs_list.getString("tanggal");
                        ds_namaakun = rs_list.getString("namaakun");
                    }
                    z = "Success";
                    // Success means a row with a non-null tanggal was read; a query that finds
                    // nothing counts as failure.
                    isSuccess = dateBeli != null;
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }
    /**
     * Fills the unit spinner from a fixed list and preselects the stored unit.
     */
    private void LoadSatuanBarang(){
        String[] list = {"KG","ONS","LITER","KM","M","MM","CM","RIM","LUSIN","BOTOL","UNIT","EKOR",
                "BUNGKUS","BUAH","LEMBAR","BIJI","POHON","KARUNG","SAK","KOTAK"};
        // Sorting changes the positions, so the index used for preselection comes from the adapter
        // after sorting.
        Arrays.sort(list);
        ArrayAdapter<String> adp2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spsatuan.setAdapter(adp2);
        // getPosition matches by exact string; the updates store units upper-cased, as the list
        // holds them. If there is no match the spinner stays on the first sorted item, BIJI, and
        // that is what a save would write.
        int  posisiSATUAN   = adp2.getPosition(ds_satuan);
        if (posisiSATUAN !=  -1) {
            spsatuan.setSelection(posisiSATUAN);
        }
    }

    /**
     * Loads this client's product names into the product spinner, preselects the stored product,
     * then shows the save button.
     */
    private class LoadNamaBarang extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {
            // Placeholder at position 0; it stays selected when the stored product is not in the
            // list.
            data.add("PILIH BARANG");
        }
        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);

                // Built even if the query failed, in which case the spinner holds only the
                // placeholder.
                ArrayAdapter<String> adp1 = new ArrayAdapter<>(PembelianProdukEdit.this, android.R.layout.simple_list_item_1,data);
                spbarang.setAdapter(adp1);
                spbarang.setSelection(0);

            int  posisiBARANG   = adp1.getPosition(ds_barang);
            if (posisiBARANG !=  -1) {
                spbarang.setSelection(posisiBARANG);
            }

            // Reached whether or not the query succeeded, since onPostExecute runs either way.
            fab.show();

        }
        /**
         * Initialized when the task is constructed, so it exists before onPreExecute adds the
         * placeholder despite being declared further down.
         */
        ArrayList<String> data = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    PreparedStatement preps_brg = con.prepareStatement(
                            "select barang from master_barang where client = ? " +
                                    "  order by barang asc " );
                    // Filters products by the client id held in HomeFragment.stIdClient; results
                    // come back sorted by name.
                    preps_brg.setString(1, HomeFragment.stIdClient);

                    ResultSet rs_barang = preps_brg.executeQuery();
                    while (rs_barang.next()){
                        Map<String, String> datanum = new HashMap<String, String>();
                        stBarang = rs_barang.getString("barang");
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

    /**
     * Copies the first row of the local account table into the sql_ fields.
     */
    private void LoadDataSql(){
        try{
            dbAccount    = new Db_Account(getApplicationContext());
            Cursor dataku2   = dbAccount.getAllData();
            dataku2.moveToFirst();

            sql_ID          = dataku2.getString(0);
            sql_EMAIL       = dataku2.getString(1);
            sql_NAMA        = dataku2.getString(2);
            sql_NAMAUSAHA   = dataku2.getString(3);
            sql_ALAMATUSAHA = dataku2.getString(4);
            sql_NOTELPUSAHA = dataku2.getString(5);
            sql_PEMILIK     = dataku2.getString(6);
            sql_NOTELPPEMILIK = dataku2.getString(7);

            dbAccount.close();

        }catch (Exception ex){startActivity(new Intent(getApplicationContext(), Profile.class));}
    }
}
