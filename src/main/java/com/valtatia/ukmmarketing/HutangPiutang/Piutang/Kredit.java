/*
 * Shows the signed-in account's credit (receivable) records and their total price. onCreate first
 * reads the account's email and other fields from the first row of a local SQLite table. It then
 * runs LoadData, which queries the remote database on a background thread and fills the list on
 * the UI thread. After a successful load it runs LoadOmset, which sums the prices into the total
 * label. The same kreditXList instance is shared with KreditAdapter, so it is changed in place and
 * the adapter is then notified. The toolbar search feeds the adapter's filter, and pull-to-refresh
 * reruns the load.
 */
package com.valtatia.ukmmarketing.HutangPiutang.Piutang;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Kredit extends AppCompatActivity {

    private SearchView searchView;
    SwipeRefreshLayout sw;
    ArrayList<String> data = new ArrayList<String>();
    ConnGuffy connGuffy;
    FloatingActionButton fab;

    Db_Account dbAccount;
    /**
     * Filled by LoadDataSql from columns 0 to 7 of the first local account row. sql_EMAIL is the
     * parameter bound in both remote queries, so those queries depend on LoadDataSql having
     * succeeded.
     */
    String sql_ID,sql_EMAIL,sql_NAMA,sql_NAMAUSAHA,sql_ALAMATUSAHA,sql_NOTELPUSAHA,sql_PEMILIK,sql_NOTELPPEMILIK;


    /**
     * dsnohp is only read here, as the pe_nohp extra sent to KreditAdd.
     */
    String dsalamat, dsnohp;
    String dsurl;

    private KreditAdapter kreditAdapter;
    private List<KreditX> kreditXList;

    TextView tOmset;
    /**
     * Overwritten with each row's email in LoadData, so after a load it holds the email of the
     * last row read. It is sent to KreditAdd as pe_email.
     */
    String ds_email;
    private RecyclerView recyclerView;
    /**
     * The ds_* fields are per-row scratch values written from LoadData's background thread and
     * copied into a new KreditX for each row.
     */
    String  ds_id;
    String  ds_namacustomer;
    String   ds_tgltrans;
    String   ds_idcustomer;
    String   ds_produk ;
    Double   ds_harga ;
    Date     ds_tglkredit ;
    String   ds_tenor ;
    Double   ds_setoran ;
    String   ds_tgltempo ;
    String  ds_url;

    String dsnama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kredit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the first LoadData so that sql_EMAIL is set when the query binds it.
        LoadDataSql();

        connGuffy = new ConnGuffy();
        tOmset = (TextView) findViewById(R.id.tomset);

        recyclerView = (RecyclerView) findViewById(R.id.rv_kredit);
        kreditXList = new ArrayList<>();
        // The adapter keeps a reference to this list rather than a copy, so clearadapter and
        // LoadData.onPostExecute change what it displays.
        kreditAdapter = new KreditAdapter(this,kreditXList);

        recyclerView.getRecycledViewPool().clear();
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        // A span count of 1 makes the grid a single vertical column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,1);
        recyclerView.setLayoutManager(mLayoutManager);

        // With spanCount 1 every item is in column 0, so the decoration gives each item left,
        // right and bottom spacing of 1dp in pixels, and top spacing only to item 0.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1,dpToPx(1),true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(kreditAdapter);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iAdd = new Intent(Kredit.this,KreditAdd.class);
                iAdd.putExtra("pe_nohp",dsnohp);
                iAdd.putExtra("pe_email",ds_email);
                startActivity(iAdd);
            }
        });

        sw = (SwipeRefreshLayout) findViewById(R.id.sw_kredit);
        sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task; its onPreExecute empties the list and shows the
                // spinner.
                new LoadData().execute();
            }
        });

        new LoadData().execute();

    }

    /**
     * Reads the columns by position, not by name. If anything throws, for example getString on an
     * empty cursor after moveToFirst fails, Profile is opened and the sql_* fields stay null while
     * this activity remains open.
     */
    private void LoadDataSql() {
        try {
            dbAccount = new Db_Account(getApplicationContext());
            Cursor data = dbAccount.getAllData();
            data.moveToFirst();

            sql_ID			= data.getString(0);
            sql_EMAIL	    = data.getString(1);
            sql_NAMA	    = data.getString(2);
            sql_NAMAUSAHA	= data.getString(3);
            sql_ALAMATUSAHA	= data.getString(4);
            sql_NOTELPUSAHA	= data.getString(5);
            sql_PEMILIK	    = data.getString(6);
            sql_NOTELPPEMILIK	= data.getString(7);

            // Reached only when every read succeeded; the catch path does not close the helper.
            dbAccount.close();

        }catch (Exception e){
            startActivity(new Intent(getApplicationContext(),Profile.class));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.customer, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.cs_filter);
        searchView = (SearchView) searchItem.getActionView();
        // Binds the search view to this activity's searchable configuration; the unlimited max
        // width lets it expand across the toolbar.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);


        // Submit and every text change both filter the adapter, so the list narrows on each
        // keystroke. Returning false leaves the search view's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                kreditAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                kreditAdapter.getFilter().filter(s);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sums harga over every kredit row for the account email and shows it in Indonesian currency
     * format in tOmset.
     */
    private class LoadOmset extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        Double
                dbHarga;
        Locale localeID = new Locale("in", "ID");
        /**
         * The in-ID currency instance uses the rupiah symbol with Indonesian grouping, dots
         * between thousands and a comma before decimals.
         */
        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

        @Override
        protected void onPreExecute() {
            // Reset before each run, so the label shows zero when the query yields no value.
            dbHarga = 0.0;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isSuccess) {
                String s_omset = formatRupiah.format(dbHarga);
                tOmset.setText(s_omset);
            }
            else
            {
                Toast.makeText(Kredit.this, "Gagal Summary Omset", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try
            {
                Connection con = connGuffy.CONN_G();        // Connect to database
                if (con == null)
                {
                    z = "Koneksi Server Error";
                }
                else
                {
                    String query = "select SUM(harga) as harga  from kredit  " +
                            "where email = ?    " ;

                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, sql_EMAIL);
                    ResultSet rs = ps.executeQuery();
                    // SUM returns a single row. When no rows match, SUM is SQL NULL and getDouble
                    // returns 0.0, so the total shows zero rather than failing.
                    while (rs.next())
                    {
                        dbHarga = rs.getDouble("harga");
                    }
                    // Set only after the query completes. A failed connection or an exception
                    // leaves it false, and onPostExecute then shows the failure toast.
                    isSuccess = true;
                    z = "Success";
                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                z = "Error retrieving data from table";
            }

            return z;
        }
    }

    /**
     * Loads every kredit row for the account email, newest first. Rows are gathered off the UI
     * thread and published into the shared list on the UI thread.
     */
    private class LoadData extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        /**
         * A task-local buffer, so the background thread never touches the list the adapter is
         * drawing.
         */
        List<KreditX> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Empties the visible list at once while the spinner shows.
            clearadapter();
            sw.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(String result) {
            sw.setRefreshing(false);
            // Clears again before adding. If another LoadData finished in between, its rows are
            // replaced rather than duplicated.
            clearadapter();
            // On failure this adds whatever rows were read before the error, which may be none.
            kreditXList.addAll(rows);
            kreditAdapter.notifyDataSetChanged();
            if (isSuccess) {
                // The total is refreshed only after a successful list load.
                new LoadOmset().execute();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try
            {
                Connection con = connGuffy.CONN_G();        // Connect to database
                if (con == null)
                {
                    z = "Koneksi Server Error";
                }
                else
                {
                    // Correlated subqueries fetch the customer's name and image URL for each row's
                    // idcustomer. When no customer matches, nama and url come back NULL and
                    // getString returns null.
                    String query = "select id,email,tgltrans,idcustomer,produk,harga,tglkredit,tenor,setoran,tgltempo," +
                            " (select nama from customer where id = xxx.idcustomer) as nama," +
                            " (select url from customer where id = xxx.idcustomer) as url from kredit xxx " +
                            " where email = ?   " +
                            "  order by tgltrans desc";

                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, sql_EMAIL);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next())
                    {
                        ds_id			= rs.getString("id");
                        ds_email		= rs.getString("email");
                        ds_tgltrans		= rs.getString("tgltrans");
                        ds_idcustomer	= rs.getString("idcustomer");
                        ds_produk		= rs.getString("produk");
                        ds_harga		= rs.getDouble("harga");
                        // getDate returns a java.sql.Date, which is a java.util.Date subclass, so
                        // it fits ds_tglkredit and is later formatted by the adapter.
                        ds_tglkredit	= rs.getDate("tglkredit");
                        ds_tenor		= rs.getString("tenor");
                        ds_setoran		= rs.getDouble("setoran");
                        ds_tgltempo		= rs.getString("tgltempo");
                        ds_namacustomer	= rs.getString("nama");
                        ds_url			= rs.getString("url");

                        KreditX kreditX = new KreditX(ds_id,ds_email,ds_tgltrans,ds_idcustomer,ds_produk,ds_harga,ds_tglkredit,
                                ds_tenor,ds_setoran,ds_tgltempo,ds_namacustomer,ds_url);

                        rows.add(kreditX);
                    }
                    isSuccess = true;
                    z = "Success";
                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                z = "Error retrieving data from table";
            }

            return z;
        }
    }

    /**
     * Converts density-independent pixels to whole pixels, rounding to nearest. For example, 1dp
     * at a density of 2.0 gives 2.0, which becomes 2.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, r.getDisplayMetrics()));
    }

    /**
     * Removes the first element size times, then sends one range notification so the adapter drops
     * all old positions together.
     */
    private void clearadapter() {
        int size = this.kreditXList.size();
        if (size > 0){
            for (int i = 0; i < size; i++){
                this.kreditXList.remove(0);
            }
            this.kreditAdapter.notifyItemRangeRemoved(0,size);
        }
    }

    /**
     * Splits the spacing among columns so that every column's content ends up the same width. With
     * 3 columns, spacing 30 and edges included, the left/right pairs are 30/10, 20/20 and 10/30.
     * Integer division applies throughout.
     */
    private class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing,boolean includeEdge){
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Column of this item within the span
            int column = position % spanCount;

            if (includeEdge){
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing, and every item gets bottom spacing, so two
                // rows never stack two gaps between them.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, the outer sides get nothing. With 3 columns and spacing 30, the
                // left/right pairs are 0/20, 10/10 and 20/0, and top spacing goes only to rows
                // after the first.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
