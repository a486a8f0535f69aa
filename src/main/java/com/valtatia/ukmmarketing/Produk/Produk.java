/*
 * Shows each product's current stock and average cost per unit, both computed from acc_transaksi
 * rows that carry a non-zero unit. FillList loads the list when the activity starts and again
 * whenever a screen started with request code 1 returns RESULT_OK. The save button opens
 * PembelianProduk. Tapping a row stores the product name in the static stIdBarang and opens
 * ProdukDetail. DeleteData deletes the produk row matching stIdBarang and reloads the list on
 * success.
 */
package com.valtatia.ukmmarketing.Produk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.Produk.Master.MasterBarang;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.SuplierKreditur.SuplierAdd;
import com.valtatia.ukmmarketing.Tools.ProgressDialogku;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Produk extends AppCompatActivity {

    ConnGuffy connGuffy;
    ProgressDialog myDialog;
    ListView listView;
    ProgressBar progressBar;

    String id_produk;
    String stTanggal;
    /**
     * Static, so the values outlive this activity instance. stIdBarang is set on a row tap and
     * read by DeleteData.
     */
    public static String stIdBarang,stNamaAkun,stIdDebet,stIdKredit,stNamaAkunDebet,stNamaAkunKredit;

    private static String pe_imei, pe_nama, pe_cabang, pe_nohp, pe_otorisasi ;
    String intentKode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produk);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PembelianProduk.class);
                // Request code 1 is the one onActivityResult checks, so a successful return from
                // this screen reloads the list.
                startActivityForResult(intent, 1);
            }
        });

        //PENGGUNAAN HEADER
        //        ACTION MENU
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        connGuffy = new ConnGuffy();
        listView            = (ListView) findViewById(R.id.lv_produk);
        progressBar         = (ProgressBar) findViewById(R.id.pb_load);

        FillList fillList = new Produk.FillList();
        fillList.execute();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_produk, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.masterbarang) {
            Intent pg = new Intent(getApplicationContext(), MasterBarang.class);
            startActivity(pg);
        } else if (id == R.id.suplier) {
            Intent pg = new Intent(getApplicationContext(), SuplierAdd.class);
            startActivity(pg);
        }
        return super.onOptionsItemSelected(item);
    }

    //Fungsi untuk menerima intent
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ProdukDetail is also started with request code 1, so RESULT_OK from either screen
        // triggers a fresh FillList.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("key");
                FillList fillList = new Produk.FillList();
                fillList.execute();
            }
        }
    }



    /**
     * Each execute builds a new prolist, so a reload replaces the adapter's rows rather than
     * adding to them.
     */
    private class FillList extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String,String>> prolist = new ArrayList<Map<String, String>>();
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);           //  Progress bar
        }
        @Override
        protected void onPostExecute(String r) {
            progressBar.setVisibility(View.GONE);              //  Progress bar
            if(isSuccess) {
                // Keys A, B and C hold the product name, the stock and the formatted cost, and
                // they bind in that order to the three template views.
                String[] from = { "A","B","C"};
                int[] views = { R.id.tproduk,R.id.tsatuan,R.id.thpp};
//                membuat adapter, mengisi setiap item/list view
                final SimpleAdapter ADA = new SimpleAdapter(Produk.this, prolist,R.layout.template_produk, from, views );
                listView.setAdapter(ADA);
//                untuk break click disini
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // "A" holds the produk value, so stIdBarang receives the product name
                        // passed to ProdukDetail.
                        stIdBarang = (String) ((HashMap) ADA.getItem(position)).get("A");
                        Intent intent=new Intent(Produk.this, ProdukDetail.class);
                        intent.putExtra("pe_produk", stIdBarang);
                        startActivityForResult(intent, 1);
                    }
                });
            }else {
                Toast.makeText(Produk.this, "Gagal Load Data Produk", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            // The connection is taken before the try, and the finally closes it whether the query
            // succeeds or fails.
            java.sql.Connection con = connGuffy.CONN_G();    // Connect to database
            try {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {


//                        query lain
                    String combinedqry =
                            "select id,produk,unit,satuan,debet,tanggal,kodetrans " +
                                    " from acc_transaksi " +
                                    " where client = '" +HomeFragment.stIdClient+ "' and unit <> 0 " +
                                    " group by " +
                                    " order by tanggal desc ";
                    // Per product, hpp is the total debit divided by the total units. For example,
                    // rows of 10 units at 50000 and 5 units at 40000 give stok 15 and hpp 90000 /
                    // 15 = 6000. nullif turns a zero unit total into a null divisor, so the
                    // division yields null instead of failing.
                    String adqry =
                            "select  produk,sum(unit) as stok,(sum(debet)/nullif(sum(unit),0)) as hpp " +
                                    "                    from acc_transaksi " +
                                    "                    where client = ? and unit <> 0 " +
                                    "                    group by produk";
                    PreparedStatement preparedStatement = con.prepareStatement(adqry);
                    preparedStatement.setString(1, HomeFragment.stIdClient);
                    ResultSet rs = preparedStatement.executeQuery();
//                    data baru
                    List<Map<String, String>> datanum = new ArrayList<Map<String, String>>();
                    while (rs.next())
                    {
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("A", rs.getString("produk"));
                        map.put("B", rs.getString("stok"));
                        Locale localeID = new Locale("in", "ID");
                        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);
                        // getDouble returns 0 for SQL null, so a product whose units sum to zero
                        // shows a cost of zero, formatted in Indonesian currency style.
                        map.put("C", formatRupiah.format(rs.getDouble("hpp")));
                        prolist.add(map);
                    }
                    z = "Load Data User Berhasil";
                    isSuccess = true;
                }
            }
            catch (Exception ex){
                z = intentKode+" Error retrieving data from table";
                isSuccess=false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Deletes from the produk table the row whose id equals stIdBarang. On success it reloads the
     * list through FillList.
     */
    private class DeleteData extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        @Override
        protected void onPreExecute() {
            myDialog = ProgressDialogku.showProgressDialog(Produk.this,"Add Data");

        }
        @Override
        protected void onPostExecute(String r) {
            myDialog.dismiss();
            if(isSuccess){
                Toast.makeText(Produk.this, "Data Dihapus...!!!", Toast.LENGTH_SHORT).show();
                FillList Myfunk = new FillList();
                Myfunk.execute();
            }else{
                Toast.makeText(Produk.this, "Data Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected String doInBackground(String... params) {
            String str_date = "";
//            pembuatan date
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfsql = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
            // str_date and the dates field are formatted here but not bound into the delete
            // statement.
            str_date = sdfsql.format(Calendar.getInstance().getTime());
            try {
                java.sql.Connection con = connGuffy.CONN_G();        // Connect to database
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {
//                    to data base
                    String MyLink =
                            "Delete  produk " +
                                    " where id = ? ";
                    PreparedStatement preparedStatementkredit = con.prepareStatement(MyLink);
                    preparedStatementkredit.setString(1, stIdBarang);
                    preparedStatementkredit.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess=true;
                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
            }
            return z;
        }
    }
}
