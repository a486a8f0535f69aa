/*
 * Shows one customer, chosen by the pe_id extra. onCreate reads the account email, binds the
 * views, and wires three actions: the photo opens CustomerImage, the edit button opens
 * CustomerEdit and the transaksi button opens CustomerTransaksi, each keyed by pe_id. onResume
 * starts LoadData. Its background step fills the ds fields, and onPostExecute copies them into the
 * views and loads the photo with Glide.
 */
package com.valtatia.ukmmarketing.Form.Customer;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerDetail extends AppCompatActivity {

    TextView tnama, tnohp, talamat, twilayah, ttglregister, tlasttrans;
    ImageView imageUser;
    Button btnedit, btntransaksi;
    ConnGuffy connGuffy;
    Db_Account dbAccount;
    String sql_EMAIL;
    /**
     * ds fields are written on the background thread, then read in onPostExecute and by the button
     * listeners; before the first load finishes they are null.
     */
    String pe_id, dsnama, dsnohp, dsalamat, dswilayah, dstglregister, dslasttrans, dsurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // With no extras, pe_id is the empty string; with extras but no pe_id key, getString
        // returns null; in both cases the query returns no customer row.
        pe_id = extras == null ? "" : extras.getString("pe_id");
        LoadDataSql();
        connGuffy = new ConnGuffy();

        tnama = (TextView) findViewById(R.id.tnama);
        tnohp = (TextView) findViewById(R.id.tnohp);
        talamat = (TextView) findViewById(R.id.talamat);
        twilayah = (TextView) findViewById(R.id.twilayah);
        ttglregister = (TextView) findViewById(R.id.ttglregister);
        tlasttrans = (TextView) findViewById(R.id.tlasttrans);
        imageUser = (ImageView) findViewById(R.id.iv_customer);

        imageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key joins nohp and id with an underscore, so nohp 555 and id 7 give "555_7";
                // a tap before the first load gives "null_7".
                new CustomerImage(CustomerDetail.this, dsnohp + "_" + pe_id).show();
            }
        });

        btnedit = (Button) findViewById(R.id.btn_edit);
        btnedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerDetail.this, CustomerEdit.class);
                intent.putExtra("pe_id", pe_id);
                startActivity(intent);
            }
        });

        btntransaksi = (Button) findViewById(R.id.btn_transaksi);
        btntransaksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerDetail.this, CustomerTransaksi.class);
                // Name and phone are sent as last loaded, so a tap before LoadData finishes sends
                // nulls.
                intent.putExtra("pe_CustomerTransaksi_id", pe_id);
                intent.putExtra("pe_CustomerTransaksi_nama", dsnama);
                intent.putExtra("pe_CustomerTransaksi_nohp", dsnohp);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes the fields each time the activity becomes visible,
        // including the first time and after returning from CustomerEdit.
        new LoadData().execute();
    }

    /**
     * Same first-row read as in Customer: on an empty table getString throws and Profile is
     * opened.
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

    /**
     * The pattern dd-MM-yyyy pads day and month to two digits and gives a four-digit year; a null
     * column gives an empty string, and each call builds its own formatter.
     */
    private static String tanggal(Date d) {
        return d == null ? "" : new SimpleDateFormat("dd-MM-yyyy").format(d);
    }

    private class LoadData extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {
            // isSuccess is set only inside the row loop, so an unknown id or a failed connection
            // leads to the failure Toast.
            if (isSuccess) {
                tnama.setText(dsnama);
                tnohp.setText(dsnohp);
                talamat.setText(dsalamat);
                twilayah.setText(dswilayah);
                ttglregister.setText(dstglregister);
                tlasttrans.setText(dslasttrans);
                // Prefixing "" hands Glide a string even when url is null; disk and memory caching
                // are off, so a replaced photo at the same url is fetched again.
                Glide.with(CustomerDetail.this).load("" + dsurl)
                        .apply(new RequestOptions().placeholder(R.drawable.downloading).error(R.drawable.noimage)
                                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate())
                        .into(imageUser);
            } else {
                Toast.makeText(CustomerDetail.this, " Gagal Menampilkan  Data", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    PreparedStatement stmt = con.prepareStatement("select nama,nohp,alamat,desa,kecamatan,kabupaten,provinsi," +
                            "tglregister,lasttrans,url from customer where id = ? ");
                    stmt.setString(1, pe_id);
                    ResultSet rs = stmt.executeQuery();
                    // If more than one row matched, each would overwrite the fields and the last
                    // would be shown.
                    while (rs.next()) {
                        dsnama = rs.getString("nama");
                        dsnohp = rs.getString("nohp");
                        dsalamat = rs.getString("alamat");
                        // Joins four region columns with commas; in Java string concatenation a
                        // null column appears as the text "null".
                        dswilayah = rs.getString("desa") + ", " + rs.getString("kecamatan") + ", "
                                + rs.getString("kabupaten") + ", " + rs.getString("provinsi");
                        // getTimestamp returns null for an SQL NULL, which tanggal turns into an
                        // empty string.
                        dstglregister = tanggal(rs.getTimestamp("tglregister"));
                        dslasttrans = tanggal(rs.getTimestamp("lasttrans"));
                        dsurl = rs.getString("url");
                        isSuccess = true;
                    }
                    z = "Success";
                }
            } catch (Exception ex) {
                // z is not shown; onPostExecute uses its own failure text whenever isSuccess is
                // false.
                z = "Error retrieving data from table";
            }
            return z;
        }
    }
}
