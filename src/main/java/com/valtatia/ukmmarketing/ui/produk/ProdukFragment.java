/*
 * Draws three horizontal bar charts for the current client from an SQL server: product stock
 * totals, and today's rows with positive units and with negative units. It also inflates an
 * options menu that opens other screens, and a floating button that opens a bottom sheet.
 * onViewCreated starts the three chart tasks, and a swipe gesture starts them again. Each task
 * finds its chart and progress bar in onPreExecute, queries over its own connection from the
 * shared ConnGuffy in doInBackground, and draws in onPostExecute. The stock task switches the
 * refresh spinner on and the sales task switches it off, which relies on execute() running the
 * tasks one after another in call order.
 */
package com.valtatia.ukmmarketing.ui.produk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.Help.Panduan.Panduan;
import com.valtatia.ukmmarketing.Produk.Master.MasterBarang;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.SuplierKreditur.SuplierAdd;
import com.valtatia.ukmmarketing.ui.BottomMenu.BottomProduk;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ProdukFragment extends Fragment implements View.OnClickListener{

    private ProdukViewModel produkViewModel;
    private FloatingActionButton fabx;
    /**
     * Each chart task asks this for a new Connection and closes that connection itself when done.
     */
    private ConnGuffy connGuffy;
    /**
     * Shared by the tasks: ChartPersediaan turns its spinner on and ChartPenjualan turns it off,
     * so those two must run in that order.
     */
    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Runs before the view exists, so connGuffy is set before onViewCreated starts any task. The
     * cast assumes the host is an AppCompatActivity with a support action bar.
     * setHasOptionsMenu(true) is what makes onCreateOptionsMenu and onOptionsItemSelected get
     * called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        setHasOptionsMenu(true);
        connGuffy = new ConnGuffy();

    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        produkViewModel = ViewModelProviders.of(this).get(ProdukViewModel.class);

        View root = inflater.inflate(R.layout.fragment_produk, container, false);

        // The observer ignores the value, so the ViewModel text never reaches the layout; passing
        // the fragment as owner ties the subscription to its lifecycle.
        produkViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() here is the view just returned by onCreateView, so these lookups search the
        // inflated fragment_produk layout.
        swipeRefreshLayout = getView().findViewById(R.id.sw_produk);
        fabx = getView().findViewById(R.id.fab_x);
        fabx.setOnClickListener(this);

        // A pull reruns all three tasks in the same order as the first load, so the stock task
        // restarts the spinner and the sales task, finishing last, stops it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new ChartPersediaan().execute();
                new ChartPembelian().execute();
                new ChartPenjualan().execute();
            }
        });

        // Initial load; each start needs a new instance because an AsyncTask can be executed only
        // once.
        new ChartPersediaan().execute();
        new ChartPembelian().execute();
        new ChartPenjualan().execute();


    }

    @Override
    public void onClick(View view) {
        // Only the floating button is registered with this listener, so any other id does nothing.
        if (view.getId() == R.id.fab_x){

            BottomProduk bottomSheetFragment = new BottomProduk();
            bottomSheetFragment.show(getChildFragmentManager(), bottomSheetFragment.getTag());
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_produk, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Each known id starts its screen; every id, handled or not, is then passed to super, and
        // its result is returned.
        switch (item.getItemId()) {
            case R.id.masterbarang:
                startActivity(new Intent(getContext(), MasterBarang.class));
                break;
            case R.id.panduan:
                startActivity(new Intent(getContext(), Panduan.class));
                break;
            case R.id.suplier:
                startActivity(new Intent(getContext(), SuplierAdd.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Loads up to ten products with the smallest summed unit totals for the client and draws one
     * bar per product. State is kept in fields because onPreExecute, doInBackground and
     * onPostExecute run in that order and must share it across the UI and background threads.
     */
    private class ChartPersediaan extends AsyncTask<String, String, String> {
        String z = "";
        ProgressBar pb_load;
        HorizontalBarChart ChartData;
        /**
         * After the loop this holds the product name of the last row read; onPostExecute draws
         * only if it is non-empty, so no rows, or a last row with an empty name, leaves the chart
         * cleared.
         */
        String dataSQL="";

        ArrayList<BarEntry> data_angka;
        /**
         * Next x index: bars are numbered 0, 1, 2 in row order, so each BarEntry lines up with the
         * label at the same position in data_label.
         */
        Integer int_data;
        ArrayList<String> data_label;
        BarDataSet assetData;
        BarData barData;

        @Override
        protected void onPreExecute() {
            // Spinner on at the start of every load; ChartPenjualan.onPostExecute turns it off.
            swipeRefreshLayout.setRefreshing(true);
            int_data = 0;
            // Runs on the UI thread before doInBackground, so view lookups and clearing the old
            // chart happen here and never in the background.
            pb_load = getView().findViewById(R.id.pb_persediaan);

            ChartData = (HorizontalBarChart) getView().findViewById(R.id.chart_persediaan);
            ChartData.clear();
            ChartData.clearAllViewportJobs();
            ChartData.setDescription("");

            data_angka = new ArrayList<BarEntry>();
            data_label = new ArrayList<String>();
        }

        @Override
        protected void onPostExecute(String r) {
            // The user may have left the tab meanwhile; its views and context are gone then.
            if (getView() == null) return;
            pb_load.setVisibility(View.GONE);
            // When the connection is null the loop never runs and dataSQL keeps its initial empty
            // value, so this branch also covers a failed connection.
            if (dataSQL.isEmpty()){
                ChartData.clear();
            }else{
                ChartData.clearAnimation();
                assetData = new BarDataSet(data_angka, "Persediaan Terbanyak");
                // Labels act as the x values and each entry's x index picks its label; e.g. rows
                // (A, 5) and (B, 3) give labels [A, B] and entries (5, 0), (3, 1), so bar A is 5
                // long.
                barData = new BarData(data_label, assetData);
                assetData.setColors(ColorTemplate.COLORFUL_COLORS);
                ChartData.setData(barData);
                barData.notifyDataChanged();
                ChartData.notifyDataSetChanged();
                // Bars grow in over 3000 ms with an ease-out-back curve after the new data is set
                // and the chart is notified.
                ChartData.animateY(3000, Easing.EasingOption.EaseOutBack);
                ChartData.invalidate();
                ChartData.refreshDrawableState();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            // Each run opens its own connection, closed in finally; a null connection is reported
            // as an error string and no rows are read.
            Connection con = connGuffy.CONN_G();
            DateFormat date = new SimpleDateFormat("MM/dd/yyyy", java.util.Locale.ENGLISH);
            Date timenow = Calendar.getInstance().getTime();
            String getTimeNow = date.format(timenow);

            try {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // Groups the client's non-zero rows by product, sums their units as stok and
                    // keeps the ten lowest sums; e.g. product A with rows +10 and -4 gives stok 6.
                    String query = "select TOP 10 produk,sum(unit) as stok \n" +
                            "from acc_transaksi \n" +
                            "where client = ? and unit <> 0 \n" +
                            "group by produk \n" +
                            "order by stok asc";

                    PreparedStatement stmt = con.prepareStatement(query);
                    // The static client id is turned into text and bound to the single
                    // placeholder, so the value HomeFragment holds at query time decides the rows.
                    stmt.setString(1, String.valueOf(HomeFragment.stIdClient));
                    ResultSet rs = stmt.executeQuery();
                    ArrayList data1 = new ArrayList();

                    while (rs.next())
                    {
                        HashMap<String, String> datanum = new HashMap<String, String>();
                        // Rows with an empty name add nothing and leave int_data unchanged, so
                        // later bars keep consecutive indexes with no gaps.
                        dataSQL = rs.getString("produk");

                        if (dataSQL.isEmpty()){
                            // rows without a product name are skipped
                        }else{
                            data_label.add(rs.getString("produk"));
                            data_angka.add(new BarEntry(rs.getFloat("stok"), int_data++));
                        }
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                // Any exception from preparing, running or reading the query lands here; z only
                // becomes the task result, which onPostExecute does not look at.
                z = "Error retrieving data from table PenjualanToday";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }

    }

    /**
     * Same flow as ChartPersediaan, but one bar per positive-unit row from the server's current
     * date onward, newest first, up to ten; it leaves the refresh spinner alone.
     */
    private class ChartPembelian extends AsyncTask<String, String, String> {
        String z = "";
        ProgressBar pb_load;
        HorizontalBarChart ChartData;
        String dataSQL="";

        ArrayList<BarEntry> data_angka;
        Integer int_data;
        ArrayList<String> data_label;
        BarDataSet assetData;
        BarData barData;

        @Override
        protected void onPreExecute() {
            int_data = 0;
            pb_load = getView().findViewById(R.id.pb_pembelian);

            ChartData = (HorizontalBarChart) getView().findViewById(R.id.chart_pembelian);
            ChartData.clear();
            ChartData.clearAllViewportJobs();
            ChartData.setDescription("");

            data_angka = new ArrayList<BarEntry>();
            data_label = new ArrayList<String>();
        }

        @Override
        protected void onPostExecute(String r) {
            if (getView() == null) return;
            pb_load.setVisibility(View.GONE);
            if (dataSQL.isEmpty()){
                ChartData.clear();
            }else{
                ChartData.clearAnimation();
                assetData = new BarDataSet(data_angka, "Pembelian Terbaru");
                barData = new BarData(data_label, assetData);
                // This overload takes color resource ids and resolves them through the context, so
                // every bar gets colorPrimaryDark.
                assetData.setColors(new int[]{R.color.colorPrimaryDark}, getContext());
                ChartData.setData(barData);
                barData.notifyDataChanged();
                ChartData.notifyDataSetChanged();
                ChartData.animateY(3000, Easing.EasingOption.EaseOutBack);
                ChartData.invalidate();
                ChartData.refreshDrawableState();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            Connection con = connGuffy.CONN_G();
            DateFormat date = new SimpleDateFormat("MM/dd/yyyy", java.util.Locale.ENGLISH);
            Date timenow = Calendar.getInstance().getTime();
            String getTimeNow = date.format(timenow);

            try {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // Rows are not summed, so a product with two matching rows shows as two bars
                    // with the same label.
                    String query = "select TOP 10 produk,unit,tanggal \n" +
                            "from acc_transaksi \n" +
                            "where client = ? and unit > 0 \n" +
                            " and tanggal >= FORMAT (getdate(), 'MM-dd-yyyy') order by tanggal desc";

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, String.valueOf(HomeFragment.stIdClient));
                    ResultSet rs = stmt.executeQuery();
                    ArrayList data1 = new ArrayList();

                    while (rs.next())
                    {
                        HashMap<String, String> datanum = new HashMap<String, String>();
                        dataSQL = rs.getString("produk");

                        if (dataSQL.isEmpty()){
                            // rows without a product name are skipped
                        }else{
                            data_label.add(rs.getString("produk"));
                            data_angka.add(new BarEntry(rs.getFloat("unit"), int_data++));
                        }
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table PenjualanToday";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }

    }

    /**
     * Mirror of ChartPembelian for negative-unit rows, so its bar values are negative; as the last
     * task started, it is the one that stops the refresh spinner.
     */
    private class ChartPenjualan extends AsyncTask<String, String, String> {
        String z = "";
        ProgressBar pb_load;
        HorizontalBarChart ChartData;
        String dataSQL="";

        ArrayList<BarEntry> data_angka;
        Integer int_data;
        ArrayList<String> data_label;
        BarDataSet assetData;
        BarData barData;

        @Override
        protected void onPreExecute() {
            int_data = 0;
            pb_load = getView().findViewById(R.id.pb_penjualan);

            ChartData = (HorizontalBarChart) getView().findViewById(R.id.chart_penjualan);
            ChartData.clear();
            ChartData.clearAllViewportJobs();
            ChartData.setDescription("");

            data_angka = new ArrayList<BarEntry>();
            data_label = new ArrayList<String>();
        }

        @Override
        protected void onPostExecute(String r) {
            if (getView() == null) return;
            pb_load.setVisibility(View.GONE);
            // Stopped here rather than in each task, because execute() runs the tasks in turn and
            // this result arrives after the other two.
            swipeRefreshLayout.setRefreshing(false);
            if (dataSQL.isEmpty()){
                ChartData.clear();
            }else{
                ChartData.clearAnimation();
                assetData = new BarDataSet(data_angka, "Penjualan Terbaru");
                barData = new BarData(data_label, assetData);
                assetData.setColors(ColorTemplate.COLORFUL_COLORS);
                ChartData.setData(barData);
                barData.notifyDataChanged();
                ChartData.notifyDataSetChanged();
                ChartData.animateY(3000, Easing.EasingOption.EaseOutBack);
                ChartData.invalidate();
                ChartData.refreshDrawableState();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            Connection con = connGuffy.CONN_G();
            DateFormat date = new SimpleDateFormat("MM/dd/yyyy", java.util.Locale.ENGLISH);
            Date timenow = Calendar.getInstance().getTime();
            String getTimeNow = date.format(timenow);

            try {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    // Same filter as the purchase query but with unit < 0, and tanggal is not
                    // selected since only produk and unit are read below.
                    String query = "select TOP 10 produk,unit \n" +
                            "from acc_transaksi \n" +
                            "where client = ? and unit < 0 \n" +
                            " and tanggal >= FORMAT (getdate(), 'MM-dd-yyyy') order by tanggal desc";

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, String.valueOf(HomeFragment.stIdClient));
                    ResultSet rs = stmt.executeQuery();
                    ArrayList data1 = new ArrayList();

                    while (rs.next())
                    {
                        HashMap<String, String> datanum = new HashMap<String, String>();
                        dataSQL = rs.getString("produk");

                        if (dataSQL.isEmpty()){
                            // rows without a product name are skipped
                        }else{
                            data_label.add(rs.getString("produk"));
                            data_angka.add(new BarEntry(rs.getFloat("unit"), int_data++));
                        }
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table PenjualanToday";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }

    }


}
