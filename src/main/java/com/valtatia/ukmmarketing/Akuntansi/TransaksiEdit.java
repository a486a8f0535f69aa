/*
 * Edits one accounting transaction row in a remote SQL database, chosen by the static id
 * TransaksiAdapter.stIdTransaksi. onCreate reads the local account record, then LoadTextview binds
 * the views and starts three background tasks. LoadData fills the description and amount fields
 * and the row's account names. LoadAkunDebet and LoadAkunKredit fill the two spinner lists and
 * preselect those names. Picking a non-placeholder spinner entry runs a lookup task that replaces
 * iDebet or iKredit with that account's number. The floating button runs UpdateData, which writes
 * the values back and, if a row changed, finishes with RESULT_OK; the tasks pass results only
 * through shared activity fields.
 */
package com.valtatia.ukmmarketing.Akuntansi;

import android.app.Activity;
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
import androidx.cardview.widget.CardView;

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

/**
 * The fields below are written by background tasks and read on the UI thread; each task sees
 * whatever values the earlier tasks left behind.
 */
public class TransaksiEdit extends AppCompatActivity
{

    /**
     * Created in UpdateData.onPreExecute and dismissed in its onPostExecute, so only the update
     * shows a progress dialog.
     */
    ProgressDialog myDialog;
    ConnGuffy connGuffy;
    Db_Account dbAccount;

    EditText tdebet,tkredit,ttransaksi;
    CardView cvdebet,cvkredit;
    Spinner spdebet,spkredit;
    TextView txt_id,txt_email,txt_tglkredit;

    /**
     * Backing lists for the two spinners: a placeholder at position 0, then every account name in
     * name order, filled by LoadAkunDebet and LoadAkunKredit.
     */
    ArrayList<String> datadebet = new ArrayList<>();
    ArrayList<String> datakredit = new ArrayList<>();

    /**
     * Snapshot of the loaded row set by LoadData; UpdateData overwrites ds_transaksi, ds_debet and
     * ds_kredit with the edited text before writing.
     */
    String ds_id,ds_email,ds_tgltrans,ds_transaksi,ds_debet,ds_kredit,ds_namadebet,ds_namakredit,ds_reffdebet,ds_reffkredit;

    private String KodeTransaksi;
    /**
     * Columns 0–7 of the first local account row, filled by LoadDataSql; sql_EMAIL is later copied
     * into ds_email by UpdateData.
     */
    String sql_ID,sql_EMAIL,sql_NAMA,sql_NAMAUSAHA,sql_ALAMATUSAHA,sql_NOTELPUSAHA,sql_PEMILIK,sql_NOTELPPEMILIK;
    /**
     * Account numbers written to reff_debet and reff_kredit. They start from the loaded row and
     * are replaced by LoadnomerDebet or LoadnomerKredit when the user picks an account.
     */
    Integer iDebet,iKredit;
    String stNamaDebet,stnamaKredit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap starts a new update task, so the current text and account numbers are
                // read again at that moment.
                new UpdateData().execute();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // connGuffy must be assigned before LoadTextview, because the tasks started there call
        // connGuffy.CONN_G() in the background.
        LoadDataSql();
        connGuffy = new ConnGuffy();
        LoadTextview();

    }

    /**
     * Listeners are attached before any adapter is set, so the preselection done later by
     * LoadEditAkunDebet and LoadEditAkunKredit also reaches them.
     */
    private void LoadTextview()
    {
        tdebet = (EditText) findViewById(R.id.tdebet);
        tkredit = (EditText) findViewById(R.id.tkredit);
        ttransaksi = (EditText)findViewById(R.id.ttransaksi);

        cvdebet = (CardView)findViewById(R.id.cv_debet);
        cvkredit = (CardView)findViewById(R.id.cv_kredit);

        spdebet = (Spinner)findViewById(R.id.sp_debet);
        spdebet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is the placeholder, so choosing it leaves iDebet at its current
                // value. Any other position, including the preselected account, triggers a number
                // lookup by name.
                if(spdebet.getSelectedItemPosition() == 0 ){


                }else{

                    new LoadnomerDebet().execute();

                }
            }
            // Only shows a prompt; iDebet keeps its previous value.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Toast.makeText(TransaksiEdit.this, "Silahkan Pilih Akun Debet", Toast.LENGTH_SHORT).show();
            }

        });

        spkredit = (Spinner)findViewById(R.id.sp_kredit);
        spkredit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(spkredit.getSelectedItemPosition() == 0){

                }else {
                    new LoadnomerKredit().execute();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Toast.makeText(TransaksiEdit.this, "Silahkan Pilih Akun Kredit", Toast.LENGTH_SHORT).show();

            }
        });

        // execute() uses AsyncTask's default serial executor, so LoadData's query finishes before
        // the account lists load. ds_namadebet and ds_namakredit are therefore set when the
        // spinners preselect.
        new LoadData().execute();
        new LoadAkunDebet().execute();
        new LoadAkunKredit().execute();
    }


    /**
     * Reads the first local account row by column index. If the read throws, for example on an
     * empty table, it opens Profile, and this activity keeps running with the sql_ fields null.
     */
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
            // The database is closed only on the success path; an exception skips this line.
            dbAccount.close();

        } catch (Exception e) {
            startActivity(new Intent(getApplicationContext(), Profile.class));
        }
    }

    /**
     * Rebuilds the debet adapter from the finished list and selects the loaded account name.
     * Example: with list ["Akun Debet", "Bank", "Kas"] and ds_namadebet "Kas", getPosition gives
     * 2. A name that is absent or null gives -1, which leaves the placeholder shown.
     */
    private void LoadEditAkunDebet() {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, datadebet);

        spdebet.setAdapter(adapter);
        String modelItem = ds_namadebet;
        int pos = adapter.getPosition(modelItem);
        if (pos != -1) {
            spdebet.setSelection(pos);
        }
    }

    /**
     * Same as LoadEditAkunDebet, but for the kredit spinner and ds_namakredit.
     */
    private void LoadEditAkunKredit() {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, datakredit);

        spkredit.setAdapter(adapter);
        String modelItem = ds_namakredit;
        int pos = adapter.getPosition(modelItem);
        if (pos != -1) {
            spkredit.setSelection(pos);
        }
    }

    /**
     * Writes the edited transaction back to acc_transaksi by id.
     */
    private class UpdateData extends AsyncTask<String, String, String> {


        /**
         * z is returned but onPostExecute ignores it; only isSuccess decides the toast and whether
         * the activity finishes.
         */
        String z = "";
        Boolean isSuccess = false;
        //New Simple date format
        String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        @Override
        protected void onPreExecute() {
            // View text is read here on the UI thread so that doInBackground only uses the copied
            // strings.
            myDialog  = ProgressDialogku.showProgressDialog(TransaksiEdit.this, "Add Data");
            ds_email = sql_EMAIL;
            ds_tgltrans = dates;
            ds_transaksi = ttransaksi.getText().toString();
            ds_debet = tdebet.getText().toString();
            ds_kredit = tkredit.getText().toString();

        }

        @Override
        protected void onPostExecute(String r) {
            // The dialog is dismissed on both outcomes before the result is handled.
            myDialog.dismiss();
            if (isSuccess) {
                Toast.makeText(TransaksiEdit.this, "Disimpan...!!!", Toast.LENGTH_SHORT).show();
                Intent resultIntent = new Intent();
                // The caller receives RESULT_OK with extra "key" = "1" only when a row was
                // updated. On failure the activity stays open for another try.
                resultIntent.putExtra("key","1");
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            } else {
                Toast.makeText(TransaksiEdit.this, "Gagal...!!!", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            String currentDateTimeString = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            try
            {

                Connection con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {
                    // Tanggal is not in the SET list, so the stored date stays unchanged.
                    String query = "update acc_transaksi  set  reff_debet = ?,  reff_kredit = ?,  transaksi = ?,  debet = ?,  kredit = ?  where id = ?  ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    // String.valueOf turns the Integer into text such as "1101". The value is the
                    // number from LoadData or from the latest spinner lookup.
                    stmt.setString(1, String.valueOf(iDebet));
                    stmt.setString(2, String.valueOf(iKredit));
                    stmt.setString(3, ds_transaksi);
                    stmt.setString(4, ds_debet);
                    stmt.setString(5, ds_kredit);
                    // The same static id LoadData used, so the update targets the row that was
                    // loaded.
                    stmt.setString(6, String.valueOf(TransaksiAdapter.stIdTransaksi));
                    int updated = stmt.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    // Success means the statement ran and changed the row; an id that matches no
                    // row counts as failed.
                    isSuccess = updated > 0;
                }
            }
            catch (Exception ex)
            {
                // Any JDBC error ends here, so onPostExecute shows the failure toast.
                isSuccess = false;
            }
            return z;
        }
    }




    /**
     * Loads the transaction with id TransaksiAdapter.stIdTransaksi into the ds_ fields and into
     * iDebet/iKredit.
     */
    private class LoadData extends AsyncTask<String, String, String>
    {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

            // Both cards are shown first; onPostExecute hides one only after a successful load.
            cvdebet.setVisibility(View.VISIBLE);
            cvkredit.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(String r) {


            if (isSuccess) {
                ttransaksi.setText(ds_transaksi);
                tdebet.setText(ds_debet);
                tkredit.setText(ds_kredit);
                // The amounts are compared as text. Only an exact "0" hides the other card. When
                // neither amount is "0" (or one is null), both cards stay visible from onPreExecute.
                if("0".equals(ds_kredit)){

                    cvdebet.setVisibility(View.VISIBLE);
                    cvkredit.setVisibility(View.GONE);
                }

                else if("0".equals(ds_debet)){

                    cvkredit.setVisibility(View.VISIBLE);
                    cvdebet.setVisibility(View.GONE);
                }


            }else {
                // On a failed load the fields stay empty, but the spinners are still filled by the
                // other tasks.
                Toast.makeText(getApplicationContext(), "GAGAL Load !!!", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try
            {

                Connection con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    // The two subselects turn reff_debet and reff_kredit into account names. When
                    // no acc_akun row has that number the name is null, and the spinner keeps its
                    // placeholder.
                    String query = "select id,tanggal,reff_debet,reff_kredit,transaksi,debet,kredit, (select nama_akun from acc_akun where nomer_akun = xxx.reff_debet) as namadebet, (select nama_akun from acc_akun where nomer_akun = xxx.reff_kredit) as namakredit  from acc_transaksi xxx  where id = ?   ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, String.valueOf(TransaksiAdapter.stIdTransaksi));
                    ResultSet rs = stmt.executeQuery();

                    // The id is expected to match at most one row. With several matches, the last
                    // row's values are kept; with none, the load counts as failed.
                    while (rs.next()) {
                        ds_id = rs.getString("id");
                        ds_tgltrans = rs.getString("tanggal");
                        ds_reffdebet = rs.getString("reff_debet");
                        ds_reffkredit = rs.getString("reff_kredit");
                        // Per JDBC, getInt returns 0 for SQL NULL, so a row with no debet account
                        // gives iDebet 0 while ds_reffdebet stays null.
                        iDebet = rs.getInt("reff_debet");
                        iKredit = rs.getInt("reff_kredit");
                        ds_transaksi = rs.getString("transaksi");
                        ds_debet =rs.getString("debet");
                        ds_kredit = rs.getString("kredit");
                        ds_namadebet = rs.getString("namadebet");
                        ds_namakredit =rs.getString("namakredit");

                    }

                    z = "Success";
                    isSuccess = ds_id != null;
                }
            }
            catch (Exception ex)
            {
                z = "Error retrieving data from table";
                isSuccess = false;
            }
            return z;
        }
    }

    /**
     * Resolves the account name chosen in the kredit spinner to its account number.
     */
    private class LoadnomerKredit extends AsyncTask<String, String, String>
    {
        String z = "";
        /**
         * This field initializer runs when the task is constructed on the UI thread, so the
         * selected name is captured before the background query starts.
         */
        String stakun = spkredit.getSelectedItem().toString();
        @Override
        protected void onPreExecute()
        {

        }
        @Override
        protected void onPostExecute(String r)
        {
            // Nothing is shown on completion; a failed lookup leaves iKredit at its previous value
            // without notice.
            super.onPostExecute(r);

        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                Connection con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String query = "select nomer_akun from acc_akun  where nama_akun = ? ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, stakun);
                    ResultSet rs = stmt.executeQuery();
                    // If several accounts share the name, the last row's number wins. If none
                    // match, iKredit is left unchanged.
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        iKredit = rs.getInt("nomer_akun");
                    }
                    z = "Success";

                }
            }
            catch (Exception ex)
            {
                z = "Error retrieving data from table";
            }
            return z;
        }
    }

    /**
     * Fills datakredit with every account name, then hands it to LoadEditAkunKredit.
     */
    private class LoadAkunKredit extends AsyncTask<String, String, String> {
        String z = "";

        @Override
        protected void onPreExecute() {

            // placeholder entry at position 0
            datakredit.add("Akun Kredit");
        }

        @Override
        protected void onPostExecute(String r) {

            super.onPostExecute(r);

            // The adapter is built only after the list is complete, so preselection can find the
            // loaded name.
            LoadEditAkunKredit();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String query = "select nomer_akun,nama_akun from acc_akun  order by nama_akun asc ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    ResultSet rs = stmt.executeQuery();

                    // iKredit keeps the row's reff_kredit from LoadData until a non-placeholder
                    // selection runs LoadnomerKredit.
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        stnamaKredit = rs.getString("nama_akun");
                        // Names are appended in the query's ascending name order, so spinner
                        // position follows that order plus one for the placeholder.
                        datakredit.add(stnamaKredit);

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
     * Resolves the account name chosen in the debet spinner to its account number, as
     * LoadnomerKredit does for kredit.
     */
    private class LoadnomerDebet extends AsyncTask<String, String, String>
    {
        String z = "";
        /**
         * Captured at construction on the UI thread, before doInBackground runs the query.
         */
        String stakun = spdebet.getSelectedItem().toString();
        @Override
        protected void onPreExecute()
        {

        }
        @Override
        protected void onPostExecute(String r)
        {
            super.onPostExecute(r);

        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                Connection con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String query = "select nomer_akun from acc_akun  where nama_akun = ?   ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, stakun);
                    ResultSet rs = stmt.executeQuery();
                    // If several accounts share the name, the last match sets iDebet. If none
                    // match, iDebet keeps its earlier value.
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                       iDebet = rs.getInt("nomer_akun");
                    }
                    z = "Success";

                }
            }
            catch (Exception ex)
            {
                z = "Error retrieving data from table";
            }
            return z;
        }
    }

    /**
     * Fills datadebet with the placeholder and all account names, then selects the loaded debet
     * account through LoadEditAkunDebet.
     */
    private class LoadAkunDebet extends AsyncTask<String, String, String>
    {
        String z = "";

        @Override
        protected void onPreExecute()
        {
            // placeholder entry at position 0
            datadebet.add("Akun Debet");

        }
        @Override
        protected void onPostExecute(String r)
        {
            super.onPostExecute(r);

            // Runs even if the query failed; the spinner then holds only the placeholder, and
            // LoadEditAkunDebet finds no position.
            LoadEditAkunDebet();

        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                Connection con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String query = "select nomer_akun,nama_akun from acc_akun  order by nama_akun asc ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    ResultSet rs = stmt.executeQuery();

                    // iDebet keeps the row's reff_debet from LoadData until a non-placeholder
                    // selection runs LoadnomerDebet.
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        stNamaDebet = rs.getString("nama_akun");
                        // Adds to the same list that LoadEditAkunDebet wraps later, so the list
                        // must be complete before onPostExecute builds the adapter.
                        datadebet.add(stNamaDebet);

                    }
                    z = "Success";

                }
            }
            catch (Exception ex)
            {
                z = "Error retrieving data from table";
            }
            return z;

        }
    }
}
