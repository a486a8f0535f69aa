/*
 * Shows the home screen: a header with the business name, address and phone from the local account
 * table, and money summaries fetched from a remote SQL database. Once the view exists,
 * onViewCreated binds the text views, reads a mode value and the local account row. LoadData then
 * starts LoadIdClient, which looks up the client id for the account e-mail on a background thread.
 * If that lookup succeeds, it starts three more tasks that sum transactions, credit and debt and
 * write rupiah values into the views. The tasks share the account fields and the static
 * stIdClient, and each opens and closes its own connection; returning from the profile screen with
 * RESULT_OK reruns the whole load.
 */
package com.valtatia.ukmmarketing.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_mode;
import com.valtatia.ukmmarketing.Help.Developer;
import com.valtatia.ukmmarketing.Help.Panduan.Panduan;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.ui.BottomMenu.BottomHome;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Locale;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private TextView tnamausaha,talamatusaha,ttelpusaha,txtOmsetkredit,txtOmsethutang,tdebet,tkredit,tprofit;
    private FloatingActionButton fabx;

    /**
     * Filled by LoadData from columns 0 to 7 of the first local account row. EMAIL is the key for
     * the client lookup and the credit sum, and background tasks read it after LoadData has set
     * it.
     */
    String ID,EMAIL,NAMA,NAMAUSAHA,ALAMATUSAHA,NOTELPUSAHA,PEMILIK,NOTELPPEMILIK;

    /**
     * First column of the first mode row, or null when that read fails.
     */
    private String stmode;
    private HomeViewModel homeViewModel;
    private Db_mode  db_mode;
    Db_Account dbAccount;

    /**
     * Static, so it outlives this fragment and is shared by every instance; it holds the id from
     * the most recent lookup and is read by LoadOmsetClient and LoadHutang.
     */
    public static String stIdClient;

    /**
     * Created in onCreate and used by every task to open a new connection through CONN_G; a null
     * result is handled as a server connection error.
     */
    ConnGuffy connGuffy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        // Without this the fragment's onCreateOptionsMenu is not called and the menu items never
        // show.
        setHasOptionsMenu(true);
        connGuffy = new ConnGuffy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // The observer ignores the text; the observation only follows this fragment's lifecycle.
        homeViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
            }
        });
        return root;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db_mode = new Db_mode(getContext());

        // Must run before LoadData, which writes into the views bound here, and after
        // onCreateView, since getView is null until then.
        LoadInitData();

        // A missing table or empty cursor throws here and is swallowed, leaving stmode unchanged;
        // the finally still closes the cursor and the helper.
        Cursor cursor = null;
        try{
            cursor = db_mode.getMode();
            cursor.moveToFirst();
            stmode = cursor.getString(0);
        }catch (Exception e){

        }finally { if (cursor != null) { cursor.close(); } db_mode.close(); }

        LoadData();

        //OnClick
        fabx = (FloatingActionButton) getView().findViewById(R.id.fab_x);
        // Clicks on the button reach onClick below, which opens the bottom menu.
        fabx.setOnClickListener(this);

    }

    /**
     * Looks up the eight text views once, so that LoadData and the tasks' onPostExecute can write
     * to them.
     */
    private void LoadInitData(){
        tnamausaha = (TextView) getView().findViewById(R.id.tnamausaha);
        talamatusaha= (TextView) getView().findViewById(R.id.talamatusaha);
        ttelpusaha= (TextView) getView().findViewById(R.id.ttelpusaha);

        txtOmsetkredit= (TextView) getView().findViewById(R.id.t_omset_kredit);
        txtOmsethutang= (TextView) getView().findViewById(R.id.t_omset_hutang);

        tdebet= (TextView) getView().findViewById(R.id.txt_debet);
        tkredit= (TextView) getView().findViewById(R.id.txt_kredit);
        tprofit= (TextView) getView().findViewById(R.id.txt_profit);
    }

    /**
     * Reads the account row, fills the header with saved values or placeholders, then starts the
     * remote load chain. Also rerun after the profile screen returns.
     */
    private void LoadData(){
        Cursor cAcc = null;
        try{


            dbAccount = new Db_Account(getContext());
            cAcc = dbAccount.getAllData();
            // On an empty table moveToFirst returns false and getString throws, so control jumps
            // to the catch and the placeholders are shown without starting LoadIdClient.
            cAcc.moveToFirst();
            ID = cAcc.getString(0);
            EMAIL = cAcc.getString(1);
            NAMA = cAcc.getString(2);
            NAMAUSAHA = cAcc.getString(3);
            ALAMATUSAHA = cAcc.getString(4);
            NOTELPUSAHA = cAcc.getString(5);
            PEMILIK = cAcc.getString(6);
            NOTELPPEMILIK = cAcc.getString(7);

            // With no e-mail all three placeholders are set first; the checks below then override
            // each field that has a saved value.
            if(EMAIL.equals("") || EMAIL.equals(null)){
                tnamausaha.setText("PT USAHA ANDA");
                talamatusaha.setText("Jl. Usaha Anda No 1 Kota Lebih Maju");
                ttelpusaha.setText("080.000.000.000");
            }

            // Each header field falls back to its own placeholder when its saved value is an empty
            // string.
            if(NAMAUSAHA.equals("") || NAMAUSAHA.equals(null)){
                tnamausaha.setText("PT USAHA ANDA");
            }else{
                tnamausaha.setText(NAMAUSAHA);
            }

            if(ALAMATUSAHA.equals("") || ALAMATUSAHA.equals(null)){
                talamatusaha.setText("Jl. Usaha Anda No 1 Kota Lebih Maju");
            }else{
                talamatusaha.setText(ALAMATUSAHA);
            }

            if(NOTELPUSAHA.equals("") || NOTELPUSAHA.equals(null)){
                ttelpusaha.setText("080.000.000.000");
            }else{
                ttelpusaha.setText(NOTELPUSAHA);
            }

            // Started only after every column was read, so EMAIL is set before the background
            // lookup uses it.
            new LoadIdClient().execute();

        }catch (Exception e){
            // Any failure in the reads above shows the placeholder header.
            tnamausaha.setText("PT USAHA ANDA");
            talamatusaha.setText("Jl. Usaha Anda No 1 Kota Lebih Maju");
            ttelpusaha.setText("080.000.000.000");
        }finally { if (cAcc != null) { cAcc.close(); } dbAccount.close(); }
    }

    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.fab_x){
            BottomHome menu = new BottomHome();
            // Using the child fragment manager ties the bottom sheet to this fragment rather than
            // to the activity.
            menu.show(getChildFragmentManager(), menu.getTag());
        }

    }

    //Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);

        // Request code 1 matches the profile screen started in onOptionsItemSelected; only a
        // successful return reloads the header and summaries.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK){
            LoadData();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.pengaturan) {
            Intent intent = new Intent(getContext(), Profile.class);
            // Started for a result so onActivityResult can refresh the screen after the profile is
            // edited.
            startActivityForResult(intent,1);
        }else if (id == R.id.about) {
            Intent intent = new Intent(getContext(), Developer.class);
            startActivity(intent);
        }else if (id == R.id.panduan) {
            Intent intent = new Intent(getContext(), Panduan.class);
            startActivity(intent);
        }else if (id == R.id.developer) {
            Intent intent = new Intent(getContext(), Developer.class);
            startActivity(intent);
        }
        // Items are handled above and then still passed to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }


    // Looks up the client id for the account e-mail, then loads the summaries
    private class LoadIdClient extends AsyncTask<String, String, String> {
        /**
         * Set on the background thread and read in onPostExecute; AsyncTask makes these writes
         * visible on the UI thread.
         */
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            // The user may have left the screen meanwhile; its views and context are gone then.
            if (getView() == null) return;

            if (isSuccess) {

                // Started only here because LoadOmsetClient and LoadHutang need stIdClient from
                // this lookup; LoadOmsetKredit uses EMAIL instead.
                new LoadOmsetClient().execute();
                new LoadOmsetKredit().execute();
                new LoadHutang().execute();


            } else {
                Toast.makeText(getContext(),"Gagal Load ID Client",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();

                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String sql = "select id   from client  where email = ?    ";
                    PreparedStatement ps = con.prepareStatement(sql);
                    // The e-mail is bound as a parameter rather than joined into the SQL text.
                    ps.setString(1, EMAIL);
                    ResultSet rs = ps.executeQuery();
                    // With several matching rows the last id wins. With none, stIdClient is
                    // cleared, so no earlier client's id is used and the summaries show zero.
                    stIdClient = null;
                    while (rs.next()){
                        stIdClient =rs.getString("id");
                    }

                    // Success only means the query ran; a missing client still counts as success
                    // and the dependent tasks then run with a null id.
                    isSuccess = true;
                    z = "Success";
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }
    }


    /**
     * Sums debit and credit of the client's transactions and shows both plus their difference as
     * profit.
     */
    private class LoadOmsetClient extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Double dbDebet,dbKredit,dbProfit;
        Locale localeID = new Locale("in", "ID");
        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

        @Override
        protected void onPreExecute() {
            // Zeroed on the UI thread before the query, so a query that returns no row leaves the
            // displayed sums at zero.
            dbDebet=0.0;
            dbKredit=0.0;
            dbProfit=0.0;
        }

        @Override
        protected void onPostExecute(String r) {
            if (getView() == null) return;

            if (isSuccess) {

                String HargaDebet = formatRupiah.format(dbDebet);
                tdebet.setText(HargaDebet);

                String HargaKredit = formatRupiah.format(dbKredit);
                tkredit.setText(HargaKredit);

                // Profit is computed on the UI thread from the two sums; for example debit
                // 1,500,000 and credit 400,000 give 1,100,000, and credit above debit gives a
                // negative amount.
                dbProfit =dbDebet-dbKredit;

                String HargaProfit = formatRupiah.format(dbProfit);
                tprofit.setText(HargaProfit);


            } else {
                // Uses the same message as LoadOmsetKredit, so the two failures look alike to the
                // user.
                Toast.makeText(getContext(),"Gagal Summary Omset",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();

                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    // An aggregate without GROUP BY returns one row; SUM over no rows is SQL NULL,
                    // which getDouble reads as 0.
                    String sql = "select SUM(debet) as debet,SUM(kredit)as kredit  from acc_transaksi  where client = ?    ";
                    PreparedStatement ps = con.prepareStatement(sql);
                    ps.setString(1, stIdClient);
                    ResultSet rs = ps.executeQuery();
                    // The loop body runs at most once because the aggregate returns a single row.
                    while (rs.next()){
                        dbDebet =rs.getDouble("debet");
                        dbKredit =rs.getDouble("kredit");

                    }

                    isSuccess = true;
                    z = "Success";
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }
    }


    /**
     * Sums the harga column of the kredit table for the account e-mail and shows it as credit
     * turnover.
     */
    private class LoadOmsetKredit extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Double dbHarga;
        Locale localeID = new Locale("in", "ID");
        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

        @Override
        protected void onPreExecute() {
            // Starts at zero so a missing result row shows zero.
            dbHarga=0.0;
        }

        @Override
        protected void onPostExecute(String r) {
            if (getView() == null) return;

            if (isSuccess) {
                String Harga = formatRupiah.format(dbHarga);
                txtOmsetkredit.setText(Harga);

            } else {
                Toast.makeText(getContext(),"Gagal Summary Omset",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();

                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    // Keyed by e-mail, so it does not wait on the client id found by LoadIdClient.
                    String sql = "select SUM(harga) as harga  from kredit  where email = ?    ";
                    PreparedStatement ps = con.prepareStatement(sql);
                    ps.setString(1, EMAIL);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()){
                        dbHarga =rs.getDouble("harga");
                    }

                    isSuccess = true;
                    z = "Success";
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }
    }


    /**
     * Sums the harga column of the hutang table for the client id and shows it as the debt total.
     */
    private class LoadHutang extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;
        Double dbHarga;
        Locale localeID = new Locale("in", "ID");
        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);

        @Override
        protected void onPreExecute() {
            dbHarga=0.0;
        }

        @Override
        protected void onPostExecute(String r) {
            if (getView() == null) return;

            if (isSuccess) {
                String Harga = formatRupiah.format(dbHarga);
                txtOmsethutang.setText(Harga);


            } else {
                Toast.makeText(getContext(),"Gagal Summary Hutang",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            Connection con = null;
            try {
                con = connGuffy.CONN_G();

                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    // With a null stIdClient the comparison matches no rows, so the sum reads as
                    // 0.
                    String sql = "select SUM(harga) as harga  from hutang  where client = ?    ";
                    PreparedStatement ps = con.prepareStatement(sql);
                    ps.setString(1, stIdClient);
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()){
                        dbHarga =rs.getDouble("harga");
                    }

                    isSuccess = true;
                    z = "Success";
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }
    }







}
