/*
 * Lists one customer's transaction rows and can turn a chosen row into an offer message for an
 * in-stock accessory. onCreate reads the code, nama and nohp from the launch intent or saved
 * state, fills the header, then starts FillList, which queries the rows in the background and
 * binds them to the ListView. Tapping a row copies its values into activity fields;
 * PenawaranBarangAksesoris reads those fields to find a matching accessory, prices it and opens a
 * message link to the customer's nohp. The pe_ fields are static, so their values outlive a single
 * instance of this screen.
 */
package com.valtatia.ukmmarketing.Form.Customer;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CustomerTransaksi extends AppCompatActivity {

    private static String pe_imei;
    private static String pe_cabang;
    private static String pe_nama;
    private static String pe_nohp;
    private static String pe_otorisasi;

    String intentKode, namacustomer;
    ListView listView;
    ProgressBar pbbar;

    ConnGuffy connGuffy;
    TextView tnama, tnohp;

    String nohpuser, belanjauser, cabanguser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_transaksi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        // A fresh start reads the launch extras; a recreated activity reads the same keys back
        // from the bundle filled by onSaveInstanceState.
        if (savedInstanceState == null) {

            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                // With no extras only these three become empty strings; pe_nama, pe_cabang and
                // pe_nohp keep whatever the static fields already hold.
                intentKode= "";
                pe_imei= "";
                pe_otorisasi= "";
            } else {
                intentKode= extras.getString("pe_CustomerTransaksi_id");
                pe_imei= extras.getString("pe_CustomerTransaksi_imei");
                pe_nama= extras.getString("pe_CustomerTransaksi_nama");
                pe_cabang= extras.getString("pe_CustomerTransaksi_cabang");
                pe_otorisasi= extras.getString("pe_CustomerTransaksi_otorisasi");
                pe_nohp= extras.getString("pe_CustomerTransaksi_nohp");
            }
        } else {
            intentKode= (String) savedInstanceState.getSerializable("pe_CustomerTransaksi_id");
            pe_imei= (String) savedInstanceState.getSerializable("pe_CustomerTransaksi_imei");
            pe_nama= (String) savedInstanceState.getSerializable("pe_CustomerTransaksi_nama");
            pe_cabang= (String) savedInstanceState.getSerializable("pe_CustomerTransaksi_cabang");
            pe_otorisasi= (String) savedInstanceState.getSerializable("pe_CustomerTransaksi_otorisasi");
            pe_nohp= (String) savedInstanceState.getSerializable("pe_CustomerTransaksi_nohp");
        }



        connGuffy = new ConnGuffy();
        listView = (ListView) findViewById(R.id.lv_transaksi);
        pbbar = (ProgressBar)findViewById(R.id.progressBar3);

        tnama = (TextView) findViewById(R.id.tnama) ;
        tnama.setText(pe_nama);
        tnohp = (TextView) findViewById(R.id.tnohp);
        tnohp.setText(pe_nohp);


        // Execute Data
        FillList fillList = new FillList();
        // FillList is created after the header text is set because its fields copy nama and nohp
        // from these TextViews at construction.
        fillList.execute();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same keys onCreate reads, so a rotation or restore rebuilds the screen without
        // the intent.
        outState.putSerializable("pe_CustomerTransaksi_id", intentKode);
        outState.putSerializable("pe_CustomerTransaksi_imei", pe_imei);
        outState.putSerializable("pe_CustomerTransaksi_nama", pe_nama);
        outState.putSerializable("pe_CustomerTransaksi_cabang", pe_cabang);
        outState.putSerializable("pe_CustomerTransaksi_otorisasi", pe_otorisasi);
        outState.putSerializable("pe_CustomerTransaksi_nohp", pe_nohp);
    }








    /**
     * Fills prolist on the background thread; onPostExecute, which runs after doInBackground
     * returns, is the only place it is read.
     */
    private class FillList extends AsyncTask<String,String,String> {
        String z = "";
        String namauser=tnama.getText().toString();
        String nohpuser=tnohp.getText().toString();

        List<Map<String, String>> prolist = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);//SHOW ProgressBar
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);//HIDDEN ProgressBar


            // Each key feeds the view id at the same index, e.g. "C", the formatted jual value,
            // goes to R.id.tharga; if loading failed, prolist is empty and so is the list.
            final String[] from = new String[]{"A", "B","C", "D", "E", "F", "G"};
            final int[] to = new int[]{R.id.ttgltrnas, R.id.tbelanja, R.id.tharga, R.id.tsales, R.id.tcabang, R.id.tmerk, R.id.tseri};

            final SimpleAdapter ADA = new SimpleAdapter(CustomerTransaksi.this, prolist, R.layout.template_customer_belanja, from, to);
            listView.setAdapter(ADA);

            // Handle Click listView
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Copies the tapped row into activity fields that PenawaranBarangAksesoris
                    // reads, so a row must be tapped before that task runs.
                    HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);

                        belanjauser = (String) obj.get("B");
                        serihp = (String) obj.get("G");
                        merkhp = (String) obj.get("F");
                        cabanguser = (String) obj.get("E");

                    }
            });


        }

        @Override
        protected String doInBackground(String... strings) {
            Connection con = connGuffy.CONN_G(); // Connect to database
            try {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {

                    // Selects rows whose jenis equals the customer code, newest tgltrans first.
                    String query = "select tgltrans,merk,seri,jual,namasales,cabang  from tran_kasirhpbaru " +
                            " where jenis = ?  order by tgltrans desc";

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, intentKode);
                    ResultSet rs = stmt.executeQuery();
                    List<Map<String, String>> data = null;
                    data = new ArrayList<Map<String, String>>();

                    while (rs.next()){
                        Map<String, String> datanum = new HashMap<String, String>();

                        datanum.put("A", rs.getString("tgltrans"));
                        // "B" joins merk and seri with a space for display, while "F" and "G" keep
                        // them apart for the offer lookup.
                        datanum.put("B", rs.getString("merk")+" "+rs.getString("seri"));
                        // jual is formatted as currency in the Indonesian locale; a new formatter
                        // is built for each row.
                        datanum.put("C", NumberFormat.getCurrencyInstance(new Locale("in", "ID")).format(rs.getDouble("jual")));
                        datanum.put("D", rs.getString("namasales"));
                        datanum.put("E", rs.getString("cabang"));
                        datanum.put("F", rs.getString("merk"));
                        datanum.put("G", rs.getString("seri"));
                        prolist.add(datanum);

                    }
                    z = "Load Data User Berhasil";
                }
            } catch (Exception ex) {
                // The message carries the code, but onPostExecute ignores z and binds whatever
                // rows were added before the failure.
                z = intentKode + " Error retrieving data from table";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }

    }


    /**
     * Filled by the row click and by PenawaranBarangAksesoris. The task declares its own
     * MerknewString, merk, spect and tipe, which hide these, so of this group it writes only
     * seribarang and hargapromo.
     */
    String MerknewString;
    String merkhp;
    String seribarang;
    String serihp;
    String merk;
    String tipe;
    String spect;
    Double hargajual;
    Double hargapromo;



    /**
     * Finds the newest in-stock accessory at cabanguser whose seri contains the parsed tipe, sets
     * hargapromo to its modal plus 5000, and opens a message link carrying the offer text.
     */
    private class PenawaranBarangAksesoris extends AsyncTask<String,String,String> {
        String MerknewString;
        String merk;
        String serisql;
        String spect;
        String tipe;
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);//SHOW ProgressBar
            // Reset here so a run that finds no accessory formats 0 rather than an earlier price.
            hargapromo=0.0;
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);//HIDDEN ProgressBar

            String currency = NumberFormat.getCurrencyInstance(new Locale("in", "ID")).format(hargapromo);


            String filterdotcom = namacustomer;
            String firstName = "";
            String lastName="";
            try {
                // Splits once at the first space: "Budi Santoso" gives firstName "Budi". With no
                // space, splitName[1] throws and the catch keeps the whole nama.
                String[] splitName = filterdotcom.split(" ",2);
                firstName = splitName[0];
                lastName = splitName[1];

            } catch (Exception e) {
                firstName = namacustomer;
            }


            String tulisandepan = "*"+belanjauser+"* kakak apakah cocok dengan *"+seribarang+"* kak...? \n" +
                        "\nJika cocok, Mumpung promo ni kak, kami tawarkan spesial dengan harga "+currency +
                        "\n\nTunjukkan chat ini dan dapatkan harga spesialnya ya kak \n\nTerima kasih kak "+firstName;
            if(isSuccess){
                        try {
                            // The first character of nohpuser is replaced by 62, so "0812" becomes
                            // "62812"; any failure to build or start the intent is ignored.
                            Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=62"+nohpuser.substring(1)+"&text="+tulisandepan+"\n ");

                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
            }else{
                // With no matching accessory, the toast shows the parsed tipe and the seribarang
                // from any earlier successful run.
                Toast.makeText(CustomerTransaksi.this, "Seri barang / "+tipe+" / "+seribarang , Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection con = connGuffy.CONN_G(); // Connect to database
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {

                    try {
                        // serihp is split into at most three words, with merkhp expected first or
                        // second: merkhp "AB" and serihp "AB C12 8GB" give merk AB, tipe C12,
                        // spect 8GB, while "C12 AB 8GB" gives tipe C12, merk AB.
                        String[] splitName = serihp.split(" ",3);
                        if(merkhp.equals(splitName[0])){
                            merk = splitName[0];
                            tipe = splitName[1];
                            spect = splitName[2];
                        }else {
                            tipe = splitName[0];
                            merk = splitName[1];
                            spect = splitName[2];
                        }

                    } catch (Exception e) {
                        // With fewer than three words splitName[2] throws and this fallback splits
                        // in two: "C12 8GB" gives tipe C12, spect 8GB. A single word throws here
                        // too, reaching the outer catch with isSuccess false.
                        String[] splitName = serihp.split(" ",2);
                        tipe = splitName[0];
                        spect = splitName[1] ;
                    }

                    // TOP 1 with descending tglmasuk picks the most recently entered matching row,
                    // so the loop below runs at most once.
                    String query = "select TOP 1 seri,modal,display from tran_inputaksesoriscbg where seri like ? and cabang = ? and statusin = 'In' \n" +
                                    "order by tglmasuk desc";

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, "%"+tipe+"%");
                    stmt.setString(2, cabanguser);
                    ResultSet rs = stmt.executeQuery();

                    while (rs.next()){
                        Map<String, String> datanum = new HashMap<String, String>();
                        seribarang = rs.getString("seri");
                          // For example a modal of 100000 gives hargapromo 105000, formatted as
                          // currency in onPostExecute.
                          hargapromo =rs.getDouble("modal") + 5000;
                          isSuccess = true;
                    }

                    // z reads "Success" even when no row matched; onPostExecute decides by
                    // isSuccess, not by z.
                    z = "Success";
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
                isSuccess = false;
            }
            return z;
        }

    }


}
