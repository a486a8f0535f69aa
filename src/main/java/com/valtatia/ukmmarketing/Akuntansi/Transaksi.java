/*
 * Shows the signed-in client's accounting transactions in a searchable list, with debit and credit
 * totals, all read from a remote SQL database. onCreate wires the views and starts LoadData, which
 * fetches rows dated from the server's current day onward; when it succeeds it chains LoadDataSUM
 * to fill the totals. The Update button runs LoadDatapertgl for the range typed into the two date
 * labels, and it chains LoadDataSUMpertanggal the same way. Each load task clears the shared
 * transaksiXList before and after its background query, so that the list shows only that task's
 * rows. The account email used by the range query comes from local SQLite through LoadDataSql.
 */
package com.valtatia.ukmmarketing.Akuntansi;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Transaksi extends AppCompatActivity {
    /**
     * Scratch holders written for each result row in the row loaders' loops. Each row's values are
     * copied into a new TransaksiX before the next row overwrites them, so nothing else should
     * rely on their contents.
     */
    String dsid, dstanggal, dsreffdebet, dsreffkredit, dstransaksi, dsdebet, dskredit, dsnamaakun, dskodetrans;
    /**
     * Written only by the two sum tasks. The row loaders declare locals with the same names that
     * shadow these fields.
     */
    Double db_debet,db_kredit;
    ConnGuffy connGuffy;
    Db_Account dbAccount;
    /**
     * Filled from the first locally stored account row by LoadDataSql. Only sql_EMAIL is read
     * here, by the date-range row query, and it stays null if LoadDataSql failed.
     */
    String sql_ID,sql_EMAIL,sql_NAMA,sql_NAMAUSAHA,sql_ALAMATUSAHA,sql_NOTELPUSAHA,sql_PEMILIK,sql_NOTELPPEMILIK;
    TextView txt_sumdebet, txt_sumkredit;
    Button MainUpdate;
    FloatingActionButton fab;
    SwipeRefreshLayout sw;
    /**
     * Backing calendars for the two pickers. The queries never read them; they read the label text
     * that updateLabel and updateLabel2 write from them.
     */
    Calendar startDate, endDate;
    TextView startDateDisplay, endDateDisplay;
    private SearchView searchView;
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to the adapter. It must be changed in place and then
     * notified, never reassigned, or the adapter would keep showing the old list.
     */
    private List<TransaksiX> transaksiXList;
    private TransaksiAdapter transaksiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaksi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before any task starts, so that sql_EMAIL is set, or left null after the Profile
        // screen has been opened, by the time a range query is built.
        LoadDataSql();
        // Must be assigned before any load task executes, because every doInBackground calls
        // connGuffy.CONN_G() on its worker thread.
        connGuffy = new ConnGuffy();

        txt_sumdebet = (TextView) findViewById(R.id.tsum_debet);
        txt_sumkredit = (TextView) findViewById(R.id.tsum_kredit);

        recyclerView = (RecyclerView) findViewById(R.id.rv_transaksi);
        transaksiXList = new ArrayList<>();
        transaksiAdapter = new TransaksiAdapter(this, transaksiXList);
        // Empties the current pool and then installs a fresh one, so no cached item views carry
        // over into this adapter.
        recyclerView.getRecycledViewPool().clear();
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        // With one span, the grid behaves as a vertical list. The 1dp spacing is converted to
        // pixels for the current screen density before it reaches the decoration.
        int spanCount = 1;
        int spacing = 1; // in dp
        boolean includeEdge = true;
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(transaksiAdapter);
        // FAB button
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Transaksi.this, TransaksiAdd.class);
                startActivityForResult(i,1);
            }
        });
        sw = (SwipeRefreshLayout) findViewById(R.id.sw_transaksi);
        // Shows the spinner for the first load. Each load task's onPostExecute hides it again, on
        // success or on failure.
        sw.setRefreshing(true);
        sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always reloads the default from-today view, even after a date-range
                // search has been shown.
                new Transaksi.LoadData().execute();
            }
        });
        // The initial load, which on success also triggers the today totals through LoadDataSUM.
        new LoadData().execute();
        // Both calendars start at the current moment, so each picker first opens on today's date.
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        startDateDisplay = (TextView) findViewById(R.id.t_tglawal);
        endDateDisplay = (TextView) findViewById(R.id.t_tglakhir);
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                // unchanged. SimpleDateFormat prints it as the usual one-based month.
                startDate.set(Calendar.YEAR, year);
                startDate.set(Calendar.MONTH, monthOfYear);
                startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();

            }

        };

        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                endDate.set(Calendar.YEAR, year);
                endDate.set(Calendar.MONTH, monthOfYear);
                endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel2();

            }

        };

        startDateDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the currently chosen start date, and the listener date
                // writes the pick back into startDate.
                new DatePickerDialog(Transaksi.this, date, startDate
                        .get(Calendar.YEAR), startDate.get(Calendar.MONTH),
                        startDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        endDateDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Transaksi.this, date2, endDate
                        .get(Calendar.YEAR), endDate.get(Calendar.MONTH),
                        endDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        MainUpdate = (Button) findViewById(R.id.btn_update);
        MainUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty string argument is ignored. LoadDatapertgl reads the label texts in
                // its field initializers, that is, when it is constructed here on the UI thread.
                new LoadDatapertgl().execute("");
            }
        });

    }
    /**
     * Reads the first account row from local SQLite into the sql_* fields by column index 0
     * through 7. If anything throws, for example when no row is stored and moveToFirst leaves the
     * cursor unpositioned, the Profile screen is opened and the fields stay null. This activity
     * still goes on with setup afterwards.
     */
    private void LoadDataSql(){
        try{
            dbAccount= new Db_Account(getApplicationContext());
            Cursor rs = dbAccount.getAllData();
            rs.moveToFirst();
            sql_ID = rs.getString(0);
            sql_EMAIL = rs.getString(1);
            sql_NAMA = rs.getString(2);
            sql_NAMAUSAHA = rs.getString(3);
            sql_ALAMATUSAHA = rs.getString(4);
            sql_NOTELPUSAHA = rs.getString(5);
            sql_PEMILIK = rs.getString(6);
            sql_NOTELPPEMILIK = rs.getString(7);
            dbAccount.close();
        }catch(Exception ex){
            startActivity(new Intent(getApplicationContext(), Profile.class));
        }
    }
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The search item cs_filter must exist in the customer menu, or the getActionView call
        // below throws.
        getMenuInflater().inflate(R.menu.customer, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView  = (SearchView) menu.findItem(R.id.cs_filter).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the search field expand across the whole toolbar instead of its default maximum
        // width.
        searchView.setMaxWidth( Integer.MAX_VALUE );

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                transaksiAdapter.getFilter().filter(query);
                // Filtering is done by the adapter's Filter. Returning false leaves the
                // SearchView's default handling in place, in both callbacks.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                transaksiAdapter.getFilter().filter(query);
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the up arrow enabled in onCreate, is left to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    private class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Pixel spacing and column count fixed at construction. With includeEdge, the outer edges
         * also get a full spacing gap.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column comes from the adapter position modulo spanCount. With the single span
            // used here, it is always 0.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Splits the spacing between neighbours with integer division. For example, with
                // spanCount 3, spacing 10 and column 1, left is 10 - 10/3 = 7 and right is 20/3 =
                // 6. With spanCount 1 both sides get the full spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap. The later rows are separated by the bottom
                // gap of the row above, so no gap is doubled.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the first column's left and the last column's right are 0, and
                // the inner gaps add up to the spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets a top gap, so none appears above the first row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // applyDimension multiplies by the display density, and the result is rounded. For
        // example, 1dp at density 2.0 gives 2px, and at 1.5 it rounds 1.5 up to 2px.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    private void clearadapter(){
        // Removes by repeatedly taking index 0 size times. For example, with 3 items, indexes 0,
        // 0, 0 are removed, leaving the list empty. One range notification then covers all of
        // them. Nothing is notified when the list is already empty.
        int size = this.transaksiXList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                this.transaksiXList.remove(0);
            }
            this.transaksiAdapter.notifyItemRangeRemoved(0, size);
        }
    }
    /**
     * Loads the transactions between the two label dates for the account whose email is sql_EMAIL,
     * newest first.
     */
    private class LoadDatapertgl extends AsyncTask<String, String, String> {

        String z = "";
        Boolean isSuccess = false;
        List<TransaksiX> rows = new ArrayList<>();
        /**
         * Captured on the UI thread when the task is constructed, because doInBackground runs on a
         * worker thread and must not read views.
         */
        String txt_tglawal = startDateDisplay.getText().toString();
        String txt_tglakhir = endDateDisplay.getText().toString();

        @Override
        protected void onPreExecute() {
            // Empties the list at once, so that during the query the screen does not show rows
            // from an earlier filter.
            clearadapter();
        }

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                sw.setRefreshing(false);
                // Clearing again right before addAll means the list holds only this task's rows,
                // even if another load filled it after onPreExecute.
                clearadapter();
                transaksiXList.addAll(rows);
                transaksiAdapter.notifyDataSetChanged();
                // Totals are refreshed only after the rows succeeded. On failure, the old totals
                // stay on screen.
                new LoadDataSUMpertanggal().execute();
            }
            else {
                sw.setRefreshing(false);
                Toast.makeText(Transaksi.this.getApplicationContext(), "GAGAL Load !!!", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                // A null connection is not an exception. It leaves isSuccess false, so
                // onPostExecute shows the failure toast.
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                }
                else
                {
                    // The client is resolved on the server from the email. The name column takes
                    // nama_akun from acc_akun where nomer_akun equals reff_debet + reff_kredit as
                    // the server evaluates that expression. Both range ends are inclusive with
                    // BETWEEN.
                    String query = "select id,tanggal,reff_debet,reff_kredit,transaksi,debet,kredit,kodetrans, (select nama_akun from acc_akun where nomer_akun = (reff_debet+reff_kredit)) as namaakun " +
                            " from acc_transaksi" +
                            "  where client = (select id from client where email = ? ) " +
                            "   and tanggal between ? and ?   order by tanggal desc" ;
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, sql_EMAIL);
                    // The dates are bound as MM/dd/yyyy strings exactly as shown in the labels.
                    // Any conversion to the tanggal column type is done by the server.
                    stmt.setString(2, txt_tglawal);
                    stmt.setString(3, txt_tglakhir);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        dsid = rs.getString("id");
                        dstanggal = rs.getString("tanggal");
                        dsreffdebet = rs.getString("reff_debet");
                        dsreffkredit = rs.getString("reff_kredit");
                        dstransaksi = rs.getString("transaksi");
                        dsdebet = rs.getString("debet");
                        dskredit = rs.getString("kredit");
                        // Debit and credit are read again as doubles and rendered in Indonesian
                        // currency style, replacing the raw strings read just above. getDouble
                        // yields 0 for a SQL NULL.
                        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
                        Double db_debet = rs.getDouble("debet");
                        Double db_kredit = rs.getDouble("kredit");
                        String debetformat = format.format(db_debet);
                        String kreditformat = format.format(db_kredit);

                        dsdebet = debetformat;
                        dskredit = kreditformat;
                        dsnamaakun = rs.getString("namaakun");
                        dskodetrans = rs.getString("kodetrans");
                        TransaksiX data = new TransaksiX(dsid,dstanggal,dsreffdebet,dsreffkredit,dstransaksi,dsdebet,dskredit,dsnamaakun,dskodetrans);
                        rows.add(data);
                    }

                    // Set only after the whole result set has been read. An exception part way
                    // through leaves isSuccess false, and the partially filled rows list is
                    // discarded.
                    z = "Success";
                    isSuccess = true;
                }
            }
            catch (Exception ex)
            {
                // Any failure, including a bad date string or a null email, ends here. The caller
                // then shows the failure toast.
                z = "Error retrieving data from table";
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }
    }
    /**
     * Loads this client's transactions dated from the server's current day onward, identified by
     * HomeFragment.stIdClient rather than by email.
     */
    public class LoadData extends AsyncTask<String, String, String> {

        String z = "";
        Boolean isSuccess = false;
        List<TransaksiX> rows = new ArrayList<>();
        String dates = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(
                Calendar.getInstance().getTime());

        @Override
        protected void onPreExecute() {
            clearadapter();
        }

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                sw.setRefreshing(false);
                clearadapter();
                transaksiXList.addAll(rows);
                transaksiAdapter.notifyDataSetChanged();
                new LoadDataSUM().execute();
            }
            else {
                sw.setRefreshing(false);
                Toast.makeText(Transaksi.this.getApplicationContext(), "GAGAL Load !!!", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                }
                else
                {
                    String query = "select id,tanggal,reff_debet,reff_kredit,transaksi,debet,kredit,kodetrans, (select nama_akun from acc_akun where nomer_akun = (reff_debet+reff_kredit)) as namaakun " +
                            " from acc_transaksi " +
                            "  where client = '" + HomeFragment.stIdClient + "'" +
                            "   and tanggal >= '" + dates +
                            "'  order by tanggal desc" ;
                    // The lower bound is computed on the server with FORMAT(getdate(),
                    // 'MM-dd-yyyy'). So "today" follows the database server's clock and not the
                    // device's.
                    String query2 = "select id,tanggal,reff_debet,reff_kredit,transaksi,debet,kredit,kodetrans, (select nama_akun from acc_akun where nomer_akun = (reff_debet+reff_kredit)) as namaakun " +
                            " from acc_transaksi " +
                            "  where client = ?" +
                            "   and tanggal >= FORMAT (getdate(), 'MM-dd-yyyy')" +
                            "  order by tanggal desc" ;
                    // Of the two strings built above, this prepared statement runs query2, with
                    // the client id bound as its one parameter.
                    PreparedStatement stmt = con.prepareStatement(query2);
                    stmt.setString(1, HomeFragment.stIdClient);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        dsid = rs.getString("id");
                        dstanggal = rs.getString("tanggal");
                        dsreffdebet = rs.getString("reff_debet");
                        dsreffkredit = rs.getString("reff_kredit");
                        dstransaksi = rs.getString("transaksi");
                        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
                        Double db_debet = rs.getDouble("debet");
                        Double db_kredit = rs.getDouble("kredit");
                        String debetformat = format.format(db_debet);
                        String kreditformat = format.format(db_kredit);
                        dsdebet = debetformat;
                        dskredit = kreditformat;
                        dsnamaakun = rs.getString("namaakun");
                        dskodetrans = rs.getString("kodetrans");
                        TransaksiX data = new TransaksiX(dsid,dstanggal,dsreffdebet,dsreffkredit,dstransaksi,dsdebet,dskredit,dsnamaakun,dskodetrans);
                        rows.add(data);
                    }

                    z = "Success";
                    isSuccess = true;
                }
            }
            catch (Exception ex)
            {
                z = "Error retrieving data from table";
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }
    }

    /**
     * Fetches the total debit and credit of this client's transactions from the server's current
     * day onward, and writes them into the two total labels.
     */
    public class LoadDataSUM extends AsyncTask<String, String, String> {

        String z = "";
        Boolean isSuccess = false;
        String st_sumdebet, st_sumkredit;
        String dates = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(
                Calendar.getInstance().getTime());

        @Override
        protected void onPreExecute() {
            // Placeholder totals. The aggregate query always returns one row, so on success the
            // loop below replaces them.
            st_sumdebet = "0";
            st_sumkredit = "0";
        }
        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                txt_sumdebet.setText(st_sumdebet);
                txt_sumkredit.setText(st_sumkredit);
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                }
                else
                {
                    String query = "select SUM(debet) as debet, SUM(kredit)as kredit from acc_transaksi " +
                            "  where client = '" + HomeFragment.stIdClient + "'" +
                            "   and tanggal >= '" + dates + "' " ;
                    // SUM over no matching rows gives NULL. getDouble turns that into 0, so an
                    // empty day shows formatted zero amounts.
                    String query2 = "select SUM(debet) as debet, SUM(kredit)as kredit from acc_transaksi " +
                            "  where client = ?" +
                            "   and tanggal >= FORMAT (getdate(), 'MM-dd-yyyy') " ;
                    PreparedStatement stmt = con.prepareStatement(query2);
                    stmt.setString(1, HomeFragment.stIdClient);
                    ResultSet rs = stmt.executeQuery();
                    // This loop runs once for the single aggregate row. It writes the
                    // activity-level db_debet and db_kredit before formatting them.
                    while (rs.next()) {
                        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
                        db_debet = rs.getDouble("debet");
                        db_kredit = rs.getDouble("kredit");

                        String debetformat = format.format(db_debet);
                        String kreditformat = format.format(db_kredit);

                        st_sumdebet = debetformat;
                        st_sumkredit = kreditformat;
                    }
                    z = "Success";
                    isSuccess = true;
                }
            }
            catch (Exception ex)
            {
                z = "Error retrieving data from table";
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }
    }

    /**
     * Same totals as LoadDataSUM, but restricted to the range in the date labels and keyed by
     * client id. The matching row list is keyed by email instead.
     */
    public class LoadDataSUMpertanggal extends AsyncTask<String, String, String> {

        String z = "";
        Boolean isSuccess = false;
        String st_sumdebet, st_sumkredit;
        String dates = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(
                Calendar.getInstance().getTime());
        /**
         * Read on the UI thread when LoadDatapertgl's onPostExecute constructs this task. If a
         * label was edited after the Update click, the totals use the newer range.
         */
        String txt_tglawal = startDateDisplay.getText().toString();
        String txt_tglakhir = endDateDisplay.getText().toString();

        @Override
        protected void onPreExecute() {
            st_sumdebet = "0";
            st_sumkredit = "0";
        }
        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                txt_sumdebet.setText(st_sumdebet);
                txt_sumkredit.setText(st_sumkredit);
            }
        }
        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                }
                else
                {
                    String query = "select SUM(debet) as debet, SUM(kredit)as kredit from acc_transaksi " +
                            "  where client = '" + HomeFragment.stIdClient + "'" +
                            "   and tanggal >= '" + dates + "' " ;
                    String query2 = "select SUM(debet) as debet, SUM(kredit)as kredit from acc_transaksi " +
                            "  where client = ?" +
                            "   and tanggal between ? and ? " ;
                    PreparedStatement stmt = con.prepareStatement(query2);
                    // Three parameters in order: client id, start label text, end label text.
                    // BETWEEN includes both ends.
                    stmt.setString(1, HomeFragment.stIdClient);
                    stmt.setString(2, txt_tglawal);
                    stmt.setString(3, txt_tglakhir);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
                        db_debet = rs.getDouble("debet");
                        db_kredit = rs.getDouble("kredit");

                        String debetformat = format.format(db_debet);
                        String kreditformat = format.format(db_kredit);

                        st_sumdebet = debetformat;
                        st_sumkredit = kreditformat;
                    }
                    z = "Success";
                    isSuccess = true;
                }
            }
            catch (Exception ex)
            {
                z = "Error retrieving data from table";
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }
    }

    /**
     * Writes startDate as MM/dd/yyyy into the start label, which is the text the range queries
     * send. Locale.US keeps the digits and separators in plain ASCII.
     */
    private void updateLabel() {
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        startDateDisplay.setText(sdf.format(startDate.getTime()));
    }

    /**
     * Same as updateLabel, but for endDate and the end label.
     */
    private void updateLabel2() {
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        endDateDisplay.setText(sdf.format(endDate.getTime()));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one the FAB uses to launch TransaksiAdd. Only a RESULT_OK return
        // reloads, and it reloads the from-today view, not the chosen range.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                new Transaksi.LoadData().execute();
            }
        }
    }
    }
