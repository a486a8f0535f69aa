/*
 * Lets a user record an employee's arrival and shows the arrivals of the current day. onCreate
 * reads the stored account row, wires the Masuk button and starts FillList. The button runs
 * InsertData only for a non-blank name, and a successful insert starts FillList again so the new
 * row appears. Both background tasks get a connection from ConnGuffy and filter on the client id
 * held statically in HomeFragment.stIdClient, which must already be set. Each task captures its
 * values (name, timestamp, today's date) when it is constructed on the UI thread, before
 * doInBackground runs.
 */
package com.valtatia.ukmmarketing.Karyawan;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Employee check-in: Masuk stores the typed name with the current time for the client in absensi,
 * and the list shows today's arrivals.
 */
public class Absensi extends AppCompatActivity {

    ConnGuffy connGuffy;
    EditText tnama;
    ListView listView;
    Button btnmasuk;
    /**
     * Filled by LoadDataSql from columns 0 and 1 of the first local account row; both stay null
     * when that read fails.
     */
    String sql_ID, sql_EMAIL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absensi);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs before the views are bound; if no account row can be read it starts Profile, but
        // this activity still finishes setting itself up.
        LoadDataSql();
        connGuffy = new ConnGuffy();
        tnama = findViewById(R.id.tnama);
        listView = findViewById(R.id.lv_absensi);
        btnmasuk = findViewById(R.id.btn_masuk);
        btnmasuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() makes a name of only spaces count as empty, so no row is inserted for it.
                if (tnama.getText().toString().trim().isEmpty()) {
                    Toast.makeText(Absensi.this, "Nama Karyawan Kosong", Toast.LENGTH_SHORT).show();
                } else {
                    new InsertData().execute("");
                }
            }
        });
        // Fills the list once on open; later refreshes come from InsertData.onPostExecute.
        new FillList().execute("");
    }

    /**
     * Any failure, such as an empty cursor where moveToFirst fails and getString then throws,
     * lands in the catch and opens Profile instead.
     */
    private void LoadDataSql() {
        try {
            Db_Account dbAccount = new Db_Account(getApplicationContext());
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
     * Inserts one absensi row for the current client. The name and timestamp are field
     * initialisers, so they are read when new InsertData() runs on the UI thread, and the toast
     * later shows exactly the values that were stored.
     */
    private class InsertData extends AsyncTask<String, String, String> {
        Boolean isSuccess = false;
        String stnama = tnama.getText().toString().trim();
        /**
         * Month-first date with 24-hour time, bound as a string into tanggal, so the server has to
         * parse this format.
         */
        String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        @Override
        protected void onPostExecute(String s) {
            // isSuccess is written in doInBackground and read here; AsyncTask orders the two, so
            // no lock is needed.
            if (isSuccess) {
                Toast.makeText(Absensi.this, "Absen Masuk " + stnama.toUpperCase() + " " + dates, Toast.LENGTH_SHORT).show();
                tnama.setText("");
                // A new FillList instance is needed because an AsyncTask instance can run only
                // once; it replaces the adapter with a freshly loaded list.
                new FillList().execute("");
            } else {
                Toast.makeText(Absensi.this, "Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection con = connGuffy.CONN_G();
                // No connection returns early with isSuccess still false, so onPostExecute shows
                // the failure toast; the returned message is not displayed.
                if (con == null) return "(z9) Error in connection with SQL server";
                PreparedStatement pst = con.prepareStatement("insert into absensi (client, nama, tanggal) values (?, ?, ?)");
                pst.setString(1, HomeFragment.stIdClient);
                // Names are stored upper-case, e.g. "Siti" becomes SITI, which is also what the
                // list and the toast show.
                pst.setString(2, stnama.toUpperCase());
                pst.setString(3, dates);
                pst.executeUpdate();
                isSuccess = true;
            } catch (Exception ex) {
                isSuccess = false;
            }
            return "";
        }
    }

    /**
     * Loads today's check-ins for the current client into prolist and binds them to a two-line
     * list, name on the first line and time on the second.
     */
    private class FillList extends AsyncTask<String, String, String> {
        Boolean isSuccess = false;
        List<Map<String, String>> prolist = new ArrayList<>();
        /**
         * Date only, month first, fixed when the task is constructed; it is the lower bound passed
         * to the query below.
         */
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        @Override
        protected void onPostExecute(String s) {
            if (isSuccess) {
                // Keys A and B map to text1 and text2; an empty result still binds an empty
                // adapter, which clears rows shown earlier.
                listView.setAdapter(new SimpleAdapter(Absensi.this, prolist, android.R.layout.simple_list_item_2,
                        new String[]{"A", "B"}, new int[]{android.R.id.text1, android.R.id.text2}));
            } else {
                Toast.makeText(Absensi.this, "Gagal Load Data Absensi", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) return "Error in connection with SQL server";
                // today's arrivals: from midnight of the device's date on
                PreparedStatement pst = con.prepareStatement("select nama, tanggal from absensi where client = ? and tanggal >= ? order by tanggal");
                pst.setString(1, HomeFragment.stIdClient);
                pst.setString(2, today);
                ResultSet rs = pst.executeQuery();
                // Only the time of day is shown, since every listed row is from today;
                // getTimestamp needs tanggal to be a date/time column.
                SimpleDateFormat jam = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                while (rs.next()) {
                    Map<String, String> datanum = new HashMap<>();
                    datanum.put("A", rs.getString("nama"));
                    datanum.put("B", jam.format(rs.getTimestamp("tanggal")));
                    prolist.add(datanum);
                }
                // Reached only after every row was read; any exception in the loop discards the
                // partial list and ends in the failure toast.
                isSuccess = true;
            } catch (Exception ex) {
                isSuccess = false;
            }
            return "";
        }
    }
}
