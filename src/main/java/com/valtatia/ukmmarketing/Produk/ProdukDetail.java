/*
 * Shows the stock entries for one product, read from acc_transaksi for the current client, and
 * lets the user open an entry for editing. The product id and a transaction code arrive as intent
 * extras and survive recreation through onSaveInstanceState. FillList runs the query off the UI
 * thread, turns each row into a map of display strings and binds the maps through a SimpleAdapter.
 * It runs on start, on swipe-to-refresh, and after the edit screen returns RESULT_OK. A back press
 * returns RESULT_OK to the caller before finishing.
 */
package com.valtatia.ukmmarketing.Produk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProdukDetail extends AppCompatActivity {

    ConnGuffy connGuffy;
    ListView listView;
    SwipeRefreshLayout swipeRefreshLayout;
    String id_produk,id_trans;
    String intentKode,stIdDetail;
    private static String pe_nama, pe_imei,pe_nohp,pe_cabang,pe_otorisasi;
    public static String stIdBarang,stIdDebet,stIdKredit,stNamaAkunDebet,stNamaAkunKredit,stNamaAkun;
    ProgressDialog myDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produk_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A fresh start reads the product id and transaction code from the intent extras, falling
        // back to empty strings when there are none. A recreated activity restores them from the
        // keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras =getIntent().getExtras();;
            if(extras == null) {
                id_produk= "";id_trans= "";
            } else {
                id_produk= extras.getString("pe_produk");id_trans= extras.getString("pe_kodetrans");
            }
        } else {
            id_produk= (String) savedInstanceState.getSerializable("pe_produk");id_trans= (String) savedInstanceState.getSerializable("pe_kodetrans");
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is started with startActivity, not for a result, so returning from
                // it does not trigger onActivityResult. The list then refreshes only on a swipe or
                // a later result.
                Intent intent = new Intent(getApplicationContext(),PembelianProduk.class);
                startActivity(intent);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        connGuffy = new ConnGuffy();
        listView = findViewById(R.id.lv_produk);
        swipeRefreshLayout = findViewById(R.id.sw_produk);

        // The spinner is shown up front for the first load. FillList turns it off in both its
        // success and failure branches.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new FillList().execute("");
            }
        });
        new FillList().execute("");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("pe_produk", id_produk);
        outState.putSerializable("pe_kodetrans", id_trans);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to startActivityForResult in the item click
        // handler, so only the edit screen finishing with RESULT_OK reloads the list.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                String result=data.getStringExtra("key");
                new FillList().execute("");
            }

        }
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour so the caller receives RESULT_OK with "key" set to
        // "1", then the activity finishes.
        Intent result = new Intent();
        result.putExtra("key", "1");
        setResult(RESULT_OK, result);
        finish();
    }
    /**
     * Loads the product's entries for the current client into display maps and binds them. Each
     * run fills its own prolist, so a refresh never mixes in rows from an earlier run.
     */
    private class FillList extends AsyncTask<String,String,String>
    {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<>();
        Boolean isSuccess = false;
        Date Tanggal ;
        SimpleDateFormat formatter;
        String strDate;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String s) {
            if (isSuccess)
            {
                swipeRefreshLayout.setRefreshing(false);
                    // Keys A to H bind in order to the eight views of template_produk_detail, from
                    // tid through tkodetrans.
                    String[] from = {"A", "B","C","D","E","F","G","H"};
                    final SimpleAdapter ADA = new SimpleAdapter(ProdukDetail.this, prolist,
                            R.layout.template_produk_detail,
                            from,
                            new int[]{ R.id.tid,R.id.tproduk, R.id.ttanggal, R.id.tharga, R.id.tsuplier, R.id.tpembayaran, R.id.tsatuan, R.id.tkodetrans});
                    listView.setAdapter(ADA);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // The clicked row's id ("A") and transaction code ("H") are passed to
                            // the edit screen. It is started with request code 1 so its result
                            // comes back to onActivityResult.
                            HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);
                            String text1 = (String) obj.get("A");
                            String text2 = (String) obj.get("H");
                            Intent intent = new Intent(ProdukDetail.this, PembelianProdukEdit.class);
                            intent.putExtra("pe_id",text1);
                            intent.putExtra("pe_kodetransaksi",text2);
                            startActivityForResult(intent,1);
                        }
                    });
            }
            else
            {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(ProdukDetail.this,"Gagal Load Data Produk", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Connection con = connGuffy.CONN_G();
            try
            {
                if (con == null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    // Selects only entries of this client and product whose unit is not zero,
                    // newest tanggal first. Unit is aliased as stok and debet as hpp, and the
                    // supplier name is looked up in master_suplier by the row's suplier id.
                    String query = "select id, produk,tanggal,satuan,unit as stok,debet as hpp,pembayaran,kodetrans,"
                            + "        (select suplier from master_suplier where id = xxx.suplier)as suplier"
                            + "        from acc_transaksi xxx"
                            + "       where client = ?"
                            + "        and produk = ? and unit <> 0"
                            + " "
                            + " order by tanggal desc ";

                    PreparedStatement pst = con.prepareStatement(query);
                    pst.setString(1, HomeFragment.stIdClient);
                    pst.setString(2, id_produk);
                    ResultSet rs = pst.executeQuery();

                    ArrayList data1 = new ArrayList();
                    while (rs.next())
                    {
                        Map<String, String> datanum = new HashMap<String, String>();
                        // stIdDetail is overwritten on every row, so after the loop it holds the
                        // id of the last row read, the one with the oldest tanggal.
                        stIdDetail = rs.getString("id");datanum.put("A",stIdDetail);

                        datanum.put("B",rs.getString("produk"));
                        // Display values get a ": " prefix for the layout. The id and transaction
                        // code are kept raw because the click handler passes them on.
                        datanum.put("C",": "+rs.getString("tanggal"));

                        // hpp is shown as Indonesian rupiah currency.
                        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
                        datanum.put("D",": "+formatter.format(rs.getDouble("hpp")));

                        datanum.put("E",": "+rs.getString("suplier"));
                        // 1 = cash, 2 = non-cash, 0 = none
                        Integer stPemb= rs.getInt("pembayaran");
                        // A NULL pembayaran reads as 0 through getInt and shows as ": -". Any code
                        // outside 0 to 2 shows ": ERROR" instead of failing the load.
                        if(stPemb==1){datanum.put("F",": Tunai");}
                        else if (stPemb==2){datanum.put("F",": Non Tunai");}
                        else if (stPemb==0){datanum.put("F",": -");}
                        else {datanum.put("F",": ERROR");}

                        // Stock and unit are joined with a space, so stok 12 and satuan PCS give
                        // ": 12 PCS".
                        datanum.put("G",": "+rs.getString("stok")+" "+rs.getString("satuan"));
                        datanum.put("H",rs.getString("kodetrans"));
                        prolist.add(datanum);
                    }
                    z = "Load Data User Berhasil";
                    isSuccess = true;
                }
            }
            catch (Exception ex)
            {
                // On exception isSuccess stays false, and onPostExecute shows the failure toast
                // without replacing the current adapter.
                z = intentKode+" Error retrieving data from table";
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }
}
