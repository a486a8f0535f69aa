/*
 * Lists the client's hutang records with each kreditur's name and shows the summed harga. onCreate
 * reads the account email and binds the RecyclerView to hutangXList through HutangAdapter. It then
 * starts LoadData, which also runs on swipe-to-refresh. LoadData builds its rows off the UI thread
 * and swaps them into the list in onPostExecute; only after a successful load does it start
 * LoadOmset for the total. Both queries key on HomeFragment.stIdClient.
 */
package com.valtatia.ukmmarketing.HutangPiutang.Hutang;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.SuplierKreditur.Kreditur;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The current client's hutang rows with the kreditur's name, their total, search, swipe to
 * reload, the FAB to HutangAdd and a menu entry to Kreditur.
 */
public class Hutang extends AppCompatActivity {

    private SearchView searchView;
    SwipeRefreshLayout sw;
    ConnGuffy connGuffy;
    FloatingActionButton fab;
    Db_Account dbAccount;
    String sql_EMAIL;

    private HutangAdapter hutangAdapter;
    /**
     * Only changed on the UI thread: LoadData collects into its own rows list and copies it here
     * in onPostExecute, so the adapter never sees a half-filled list.
     */
    private List<HutangX> hutangXList;
    private RecyclerView recyclerView;
    /**
     * Shows the formatted total that LoadOmset computes.
     */
    TextView tOmset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hutang);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LoadDataSql();

        connGuffy = new ConnGuffy();
        tOmset = (TextView) findViewById(R.id.tomset);

        recyclerView = (RecyclerView) findViewById(R.id.rv_hutang);
        hutangXList = new ArrayList<>();
        hutangAdapter = new HutangAdapter(this, hutangXList);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(hutangAdapter);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Hutang.this, HutangAdd.class));
            }
        });

        sw = (SwipeRefreshLayout) findViewById(R.id.sw_hutang);
        sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadData().execute();
            }
        });

        // Initial load; the swipe listener starts a fresh instance of the same task.
        new LoadData().execute();
    }

    /**
     * Same first-row read as in the other screens; an empty account table throws and opens
     * Profile, while this activity keeps running.
     */
    private void LoadDataSql() {
        try {
            dbAccount = new Db_Account(getApplicationContext());
            Cursor data = dbAccount.getAllData();
            data.moveToFirst();
            sql_EMAIL = data.getString(1);
            dbAccount.close();
        } catch (Exception e) {
            startActivity(new Intent(getApplicationContext(), Profile.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Two menus are merged: customer supplies the cs_filter search item, and menu_hutang
        // supplies the kreditur entry handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.customer, menu);
        getMenuInflater().inflate(R.menu.menu_hutang, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.cs_filter).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering on submit and on every change keeps the list in step with the typed
                // text.
                hutangAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                hutangAdapter.getFilter().filter(s);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, kreditur included, is also passed on to the superclass.
        if (item.getItemId() == R.id.kreditur) {
            startActivity(new Intent(Hutang.this, Kreditur.class));
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadOmset extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        /**
         * Stays 0.0 when nothing is read; SUM over no rows yields NULL, which getDouble also reads
         * as 0.0.
         */
        Double dbHarga = 0.0;
        /**
         * Formats with the Indonesian locale's currency symbol and digit grouping.
         */
        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        @Override
        protected void onPostExecute(String result) {
            if (isSuccess) {
                tOmset.setText(formatRupiah.format(dbHarga));
            } else {
                Toast.makeText(Hutang.this, "Gagal Summary Hutang", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    // SUM with no group by returns exactly one row, so the loop body runs once.
                    PreparedStatement ps = con.prepareStatement("select SUM(harga) as harga from hutang where client = ?");
                    // Binds the static HomeFragment.stIdClient; a null value compares as unknown
                    // in SQL, so no rows match and the total shows 0.
                    ps.setString(1, HomeFragment.stIdClient);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        dbHarga = rs.getDouble("harga");
                    }
                    isSuccess = true;
                    z = "Success";
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "Error retrieving data from table";
            }
            return z;
        }
    }

    private class LoadData extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        /**
         * Each task has its own buffer, so a swipe during a load starts a second task that fills
         * its own list; each task replaces hutangXList only when it finishes.
         */
        List<HutangX> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            sw.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(String result) {
            // Old rows stay visible until this point; on failure rows is empty or partial, and it
            // still replaces the list.
            sw.setRefreshing(false);
            hutangXList.clear();
            hutangXList.addAll(rows);
            hutangAdapter.notifyDataSetChanged();
            // The total is fetched only after a successful list load, so a failed load leaves the
            // previous total on screen.
            if (isSuccess) {
                new LoadOmset().execute();
            } else {
                Toast.makeText(Hutang.this, z, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    // isnull gives an empty name when idkreditur matches no kreditur, so the row
                    // is still listed; ordering by tgltrans desc puts the latest transactions
                    // first.
                    String query = "select id,tgltrans,idkreditur,produk,harga,tglkredit,tenor,setoran,tgltempo," +
                            " isnull((select nama from kreditur where id = xxx.idkreditur), '') as nama from hutang xxx " +
                            " where client = ? order by tgltrans desc";
                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, HomeFragment.stIdClient);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        // harga and setoran come back as doubles, with getDouble reading NULL as
                        // 0.0; tglkredit is a java.sql.Date; the final argument is always an empty
                        // string.
                        rows.add(new HutangX(rs.getString("id"), rs.getString("tgltrans"), rs.getString("idkreditur"),
                                rs.getString("produk"), rs.getDouble("harga"), rs.getDate("tglkredit"), rs.getString("tenor"),
                                rs.getDouble("setoran"), rs.getString("tgltempo"), rs.getString("nama"), ""));
                    }
                    isSuccess = true;
                    z = "Success";
                }
            } catch (Exception ex) {
                // Rows added before the failure are still copied into the list in onPostExecute.
                isSuccess = false;
                z = "Error retrieving data from table";
            }
            return z;
        }
    }
}
