/*
 * Lets the user keep a per-client list of item names in the master_barang table over a direct JDBC
 * connection. Three AsyncTask subclasses do the database work off the UI thread and report back in
 * onPostExecute. FillList queries the rows and binds them to the list. InsertData adds the typed
 * name, and DeleteData removes a row chosen by long press. Both start a new FillList on success.
 * Loading and inserting use the client id in HomeFragment.stIdClient, and the row to delete passes
 * from the long-press handler to DeleteData through the stIdBarang field.
 */
package com.valtatia.ukmmarketing.Produk.Master;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.Tools.ProgressDialogku;
import com.valtatia.ukmmarketing.ui.home.HomeFragment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MasterBarang extends AppCompatActivity {

    /**
     * Source of JDBC connections. CONN_G() is called once per task, and each task treats a null
     * return as a failure.
     */
    ConnGuffy connGuffy;
    EditText tbarang;
    ListView listView;
    Button btnsimpan;
    /**
     * Id of the row picked by the last long press. It is set in FillList's long-click handler and
     * read by DeleteData.doInBackground, so it must be set before a delete is started.
     */
    String stIdBarang;
    /**
     * Shared progress dialog. InsertData and DeleteData each assign it in onPreExecute and dismiss
     * it in onPostExecute.
     */
    ProgressDialog myDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_barang);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each click creates a fresh InsertData, because an AsyncTask instance can be executed
        // only once.
        btnsimpan = findViewById(R.id.btn_simpan);btnsimpan.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { new InsertData().execute(""); } });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        connGuffy = new ConnGuffy();
        tbarang = findViewById(R.id.tbarang);
        listView = findViewById(R.id.lv_masterbarang);
        // Initial load of the list. The adapter and its click handlers are installed only when
        // this task succeeds.
        new FillList().execute("");
    }

    /**
     * Inserts the text of tbarang as a new item for the current client, then reloads the list on
     * success.
     */
    private class InsertData extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        /**
         * Field initializers run when the task is constructed in the click handler on the UI
         * thread, so the input text is read there and not on the worker thread inside
         * doInBackground.
         */
        String stbarang = tbarang.getText().toString().trim();

        @Override
        protected void onPreExecute()
        {
            myDialog = ProgressDialogku.showProgressDialog(MasterBarang.this, "Add Data");
        }

        @Override
        protected void onPostExecute(String s)
        {
            myDialog.dismiss();
            // On success the input box is cleared and the list is fetched again, so the new row
            // appears in its sorted place. On failure the typed text stays for another try.
            if (isSuccess)
            {
                Toast.makeText(MasterBarang.this,"Disimpan...!!!", Toast.LENGTH_SHORT).show();
                tbarang.setText("");
                new FillList().execute("");
            }
            else
            {
                Toast.makeText(MasterBarang.this,"Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

            Connection connection = null;
            try
            {
                // A null connection leaves isSuccess false, so onPostExecute shows the failure
                // toast.
                connection = connGuffy.CONN_G();
                if (connection == null)
                {
                    z = "(z9) Error in connection with SQL server";
                }
                else
                {
                    String query = "insert into master_barang "
                            +"      (client "
                            +"      ,barang) values "
                            +"      (?"
                            +"      ,? )";
                    PreparedStatement pst = connection.prepareStatement(query);
                    // The client id is read from the static field in HomeFragment when the task
                    // runs, so the row is tied to whichever client is current at that moment.
                    pst.setString(1, HomeFragment.stIdClient);
                    // The name is trimmed when read and upper-cased here, so " pen " is stored as
                    // "PEN".
                    pst.setString(2, stbarang.toUpperCase());
                    pst.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess =true;
                }
            }
            catch (Exception ex)
            {
                // Any exception, including a failed prepare or update, is swallowed and surfaces
                // only as the failure toast.
                isSuccess = false;
            }finally { if (connection!= null) { try { connection.close(); } catch (SQLException e) {} } }
            return z;
        }
    }

    /**
     * Loads every item of the current client and binds them to the list view, with a long press
     * offering deletion.
     */
    private class FillList extends AsyncTask<String,String,String>
    {
        String z = "";
        /**
         * Rows are built in doInBackground and handed to the adapter in onPostExecute. Each row
         * maps "A" to the id and "B" to the name.
         */
        List<Map<String, String>> prolist = new ArrayList<>();
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String s) {
            if (isSuccess)
            {
                // Keys "A" and "B" bind, in that order, to the tid and tbarang views of
                // template_masterbarang.
                String[] from = {"A", "B"};
                // A new adapter and new listeners are installed on each successful load, replacing
                // those from the previous load.
                final SimpleAdapter ADA = new SimpleAdapter(MasterBarang.this, prolist,
                        R.layout.template_masterbarang,
                        from,
                        new int[]{ R.id.tid, R.id.tbarang });
                listView.setAdapter(ADA);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        HashMap<String,Object> obj = (HashMap<String,Object>)ADA.getItem(position);

                    }
                });
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                        HashMap<String,Object> obj = (HashMap<String,Object>)ADA.getItem(position);
                        // The row id is kept in the activity field because the dialog callback
                        // later starts DeleteData, which reads it from there.
                        stIdBarang = (String) obj.get("A");
                        String text1 = (String) obj.get("B");

                        // Confirmation dialog. Only the positive button starts the delete; the
                        // negative button just closes the dialog.
                        new AlertDialog.Builder(MasterBarang.this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle("Hapus Data")
                                .setMessage("Apakah "+text1+" akan dihapus?")

                                .setPositiveButton("YA", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        new DeleteData().execute("");
                                    }

                                })
                                .setNegativeButton("TIDAK", null)
                                .show();

                        // Returning true consumes the long press, so a normal item click is not
                        // also delivered.
                        return true;
                    }
                });
            }
            else
            {
                Toast.makeText(MasterBarang.this,"Gagal Load Data Produk", Toast.LENGTH_SHORT).show();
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
                    // Only rows of the current client are selected, ordered by name.
                    String query = "select id,barang  from master_barang  where client = ?  order by barang ";

                    PreparedStatement pst = con.prepareStatement(query);
                    pst.setString(1, HomeFragment.stIdClient);
                    ResultSet rs = pst.executeQuery();

                    ArrayList data1 = new ArrayList();
                    while (rs.next())
                    {
                        Map<String, String> datanum = new HashMap<String, String>();
                        datanum.put("A",rs.getString("id"));
                        datanum.put("B",rs.getString("barang"));

                        prolist.add(datanum);
                    }
                    z = "Load Data User Berhasil";
                    isSuccess = true;
                }
            }
            catch (Exception ex)
            {
                // On exception isSuccess ends false, so onPostExecute binds nothing and any rows
                // already added to prolist are dropped.
                z = " Error retrieving data from table";
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }
    /**
     * Deletes the row whose id is in stIdBarang and reloads the list on success.
     */
    private class DeleteData extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
                                @Override
        protected void onPreExecute()
        {
            myDialog = ProgressDialogku.showProgressDialog(MasterBarang.this, "Add Data");
        }

        @Override
        protected void onPostExecute(String s)
        {
            myDialog.dismiss();
            if (isSuccess)
            {
                Toast.makeText(MasterBarang.this,"Data Dihapus...!!!", Toast.LENGTH_SHORT).show();
                // The reload removes the deleted row from the view. On failure the list is left as
                // it was.
                new FillList().execute("");
            }
            else
            {
                Toast.makeText(MasterBarang.this,"Data Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected String doInBackground(String... strings)
        {
            String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

            Connection connection = null;
            try
            {
                connection = connGuffy.CONN_G();
                if (connection == null)
                {
                    z = "(z9) Error in connection with SQL server";
                }
                else
                {
                    // The delete matches on id alone, not client, so it relies on stIdBarang
                    // coming from this client's own list.
                    String query = "Delete  master_barang  where id = ? ";
                    PreparedStatement pst = connection.prepareStatement(query);
                    pst.setString(1, stIdBarang);
                    pst.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess =true;
                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
            }finally { if (connection!= null) { try { connection.close(); } catch (SQLException e) {} } }
            return z;
        }
    }
}
