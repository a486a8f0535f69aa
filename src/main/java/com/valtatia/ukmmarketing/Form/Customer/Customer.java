/*
 * Shows the signed-in client's customers. onCreate reads the account id and email from the local
 * Db_Account row. It then binds the RecyclerView to customerXList through CustomerAdapter and
 * starts LoadData, which also runs on each swipe-to-refresh. LoadData empties the list on the UI
 * thread, then works in the background: it links missing par_customer rows, queries the customers
 * with their unit count and blokir value, and appends them to the shared list. onPostExecute then
 * redraws the list. The search box filters the adapter, and the FAB opens CustomerTambah.
 */
package com.valtatia.ukmmarketing.Form.Customer;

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
import java.util.ArrayList;
import java.util.List;

public class Customer extends AppCompatActivity {

    private SearchView searchView;
    SwipeRefreshLayout sw;
    ConnGuffy connGuffy;
    FloatingActionButton fab;

    Db_Account dbAccount;
    /**
     * Taken from columns 0 and 1 of the first account row; sql_EMAIL is the client key bound in
     * both queries, and it stays null when no account exists.
     */
    String sql_ID,sql_EMAIL;

    private CustomerAdapter customerAdapter;
    /**
     * Shared by the adapter and LoadData: the task clears it on the UI thread, appends to it from
     * the background thread, and notifies the adapter afterwards.
     */
    private List<CustomerX> customerXList;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs before LoadData is started, so sql_EMAIL is already set when the queries bind it.
        LoadDataSql();

        connGuffy = new ConnGuffy();

        recyclerView = (RecyclerView) findViewById(R.id.rv_customer);
        customerXList = new ArrayList<>();
        customerAdapter = new CustomerAdapter(this,customerXList);

        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(customerAdapter);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Customer.this,CustomerTambah.class));
            }
        });

        sw = (SwipeRefreshLayout) findViewById(R.id.sw_customer);
        sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadData().execute();
            }
        });

        new LoadData().execute();
    }

    /**
     * On an empty table moveToFirst returns false and getString throws, so the catch opens
     * Profile; this activity keeps running and loads with a null email.
     */
    private void LoadDataSql() {
        try {
            dbAccount = new Db_Account(getApplicationContext());
            Cursor data = dbAccount.getAllData();
            data.moveToFirst();
            sql_ID			= data.getString(0);
            sql_EMAIL	    = data.getString(1);
            dbAccount.close();
        }catch (Exception e){
            startActivity(new Intent(getApplicationContext(),Profile.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.cs_filter);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search box take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit and every keystroke both filter, so results follow the typing; returning
                // false leaves the default handling in place.
                customerAdapter.getFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                customerAdapter.getFilter().filter(s);
                return false;
            }
        });
        return true;
    }

    private class LoadData extends AsyncTask<String,String,String>
    {
        /**
         * z carries the text shown in the Toast when isSuccess is false.
         */
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            // Clearing before the background work starts keeps stale rows from showing during a
            // reload.
            customerXList.clear();
            customerAdapter.notifyDataSetChanged();
            sw.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(String result) {
            sw.setRefreshing(false);
            customerAdapter.notifyDataSetChanged();
            if (!isSuccess) {
                Toast.makeText(Customer.this, z, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try
            {
                // CONN_G returns null instead of throwing when it cannot connect, hence the null
                // check.
                Connection con = connGuffy.CONN_G();        // Connect to database
                if (con == null)
                {
                    z = "Koneksi Server Error";
                }
                else
                {
                    // every customer gets its par_customer row, which the long press updates
                    PreparedStatement pi = con.prepareStatement("insert into par_customer (kode, blokir) " +
                            " select cast(id as varchar(30)), 0 from customer xx where client = ? " +
                            " and not exists (select kode from par_customer where kode = cast(xx.id as varchar(30)))");
                    // Only this client's customers are linked, and the not exists clause skips ids
                    // already present, so each refresh can safely run the insert again.
                    pi.setString(1, sql_EMAIL);
                    pi.executeUpdate();

                    // unit counts the par_contact_bc rows whose customer equals this customer's
                    // nohp; blokir takes the largest par_customer value for the id cast to text,
                    // the same key the insert uses.
                    String query = "select id,lasttrans,nama,nohp,alamat,url," +
                            " (select count(imei) from par_contact_bc where customer = xx.nohp) as unit," +
                            " (select max(blokir) from par_customer where kode = cast(xx.id as varchar(30))) as blokir" +
                            " from customer xx where client = ? order by nama";

                    PreparedStatement ps = con.prepareStatement(query);
                    ps.setString(1, sql_EMAIL);
                    ResultSet rs = ps.executeQuery();
                    // nourut numbers rows in the query's name order and is passed as text: with
                    // three customers, the third row gets "3".
                    int nourut = 0;
                    while (rs.next())
                    {
                        nourut++;
                        // getInt reads an SQL NULL as 0, so a customer with no par_customer row
                        // shows blokir 0 and a customer with no contacts shows unit 0.
                        customerXList.add(new CustomerX(rs.getString("id"), rs.getString("lasttrans"), rs.getString("nama"),
                                rs.getString("nohp"), rs.getString("alamat"), rs.getString("url"), "",
                                rs.getInt("unit"), Integer.toString(nourut), rs.getInt("blokir")));
                    }
                    isSuccess = true;
                    z = "Success";
                }
            }
            catch (Exception ex)
            {
                // Rows already appended before the failure stay in the list and are shown together
                // with the error Toast.
                isSuccess = false;
                z = "Error retrieving data from table";
            }

            return z;
        }
    }
}
