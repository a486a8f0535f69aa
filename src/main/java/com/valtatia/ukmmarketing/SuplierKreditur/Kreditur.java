/*
 * Keeps a per-client list of kreditur names in an SQL table reached through ConnGuffy. onCreate
 * wires the Save button and starts FillList, which loads the rows for HomeFragment.stIdClient and
 * binds them to the ListView. Save runs InsertData. A long-press on a row stores its id in
 * stIdKreditur and, after a YA confirmation, runs DeleteData. Both write tasks use the shared
 * myDialog field for progress and, on success, start a new FillList so the list matches the table
 * again. Each task opens its own connection in doInBackground and closes it in finally.
 */
package com.valtatia.ukmmarketing.SuplierKreditur;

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

import androidx.appcompat.app.ActionBar;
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

public class Kreditur extends AppCompatActivity {

    EditText tkreditur;
    Button btnsimpan;
    ConnGuffy connGuffy;
    ProgressDialog myDialog;
    ListView listView;
    /**
     * Id of the row last long-pressed; it is set on the UI thread before the delete dialog appears
     * and read later on DeleteData's background thread.
     */
    String stIdKreditur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kreditur);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnsimpan =(Button)findViewById(R.id.btn_simpan);
        btnsimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task object is created for each click, because an AsyncTask instance can
                // be executed only once.
                new InsertData().execute();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        // Called after setSupportActionBar, so the up arrow appears on the toolbar installed
        // above.
        actionBar.setDisplayHomeAsUpEnabled(true);


        // Created before FillList starts, because every task calls connGuffy.CONN_G from its
        // background thread.
        connGuffy = new ConnGuffy();
        tkreditur = (EditText) findViewById(R.id.tkreditur);
        listView = (ListView) findViewById(R.id.lv_kreditur);
        // Initial load; the list stays empty until this task's onPostExecute installs an adapter.
        new Kreditur.FillList().execute();

    }

    /**
     * Saves the typed name as a new kreditur row for the current client; the toast depends only on
     * isSuccess, and the returned message is never displayed.
     */
    private class InsertData extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        String dates=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                Locale.ENGLISH).format(Calendar.getInstance().getTime());

        /**
         * Field initializers run when the task is built in the click handler on the UI thread, so
         * the EditText is read there and not on the background thread; trimming turns input made
         * only of spaces into an empty string.
         */
        String stkreditur =tkreditur.getText().toString().trim();


        @Override
        protected void onPreExecute() {
            myDialog = ProgressDialogku.showProgressDialog(Kreditur.this,"Add Data");
        }

        @Override
        protected void onPostExecute(String r) {
            // Dismissed on both outcomes, closing the dialog opened in onPreExecute.
            myDialog.dismiss();

            if (isSuccess) {
                Toast.makeText(Kreditur.this,"Disimpan...!!!",Toast.LENGTH_SHORT).show();
                tkreditur.setText("");
                // Reloads through a new FillList so the inserted row appears in name order.
                new FillList().execute();
            } else {
                Toast.makeText(Kreditur.this, "Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String dates=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                    Locale.ENGLISH).format(Calendar.getInstance().getTime());


            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                // A null connection leaves isSuccess false, so the user sees the failure toast.
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {

                    String sql = "insert into kreditur "+
                            "      (client      ,nama) values " +
                            "      (?      ,? )";


                    PreparedStatement preparedStatement = con.prepareStatement(sql);
                    // The client column gets stIdClient as text through String.valueOf. The
                    // FillList query uses the same conversion, which keeps inserted rows visible
                    // in that list.
                    preparedStatement.setString(1, String.valueOf(HomeFragment.stIdClient));
                    // Names are stored upper-cased, e.g. "  budi " is trimmed to "budi" and saved
                    // as "BUDI".
                    preparedStatement.setString(2, stkreditur.toUpperCase());
                    preparedStatement.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                // Any exception, including SQL errors, ends with isSuccess false, and the
                // exception itself is discarded.
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }


    /**
     * Removes the row whose id is in stIdKreditur, which the long-press handler sets before this
     * task is started.
     */
    private class DeleteData extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        String dates=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                Locale.ENGLISH).format(Calendar.getInstance().getTime());

        @Override
        protected void onPreExecute() {
            myDialog = ProgressDialogku.showProgressDialog(Kreditur.this,"Add Data");
        }

        @Override
        protected void onPostExecute(String r) {
            myDialog.dismiss();

            if (isSuccess) {
                Toast.makeText(Kreditur.this, "Data Dihapus...!!!", Toast.LENGTH_SHORT).show();
                // Reloads so the deleted row leaves the list.
                new FillList().execute();
            } else {
                Toast.makeText(Kreditur.this, "Data Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String dates=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                    Locale.ENGLISH).format(Calendar.getInstance().getTime());


            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {

                    String sql="Delete  kreditur  where id = ? " ;


                    PreparedStatement preparedStatement = con.prepareStatement(sql);
                    // The shared field is read when the background work runs, so a later
                    // long-press before that point changes which row is removed.
                    preparedStatement.setString(1, stIdKreditur);
                    preparedStatement.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }
    }


    /**
     * Loads id and nama of the current client's rows into prolist and binds them to the ListView;
     * prolist is new for each instance, so a reload never duplicates rows.
     */
    private class FillList extends AsyncTask<String, String, String> {
        String z = "";
        List<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String r) {


            if (isSuccess) {
                // Keys "A" and "B" fill R.id.tid and R.id.tbarang in each row template and match
                // the keys written in doInBackground.
                String[] fromwhere = {"A", "B"};
                int[] viewswhere = {R.id.tid, R.id.tbarang};
                // Each load installs a new adapter and new listeners, replacing those from the
                // previous load.
                final SimpleAdapter ADA = new SimpleAdapter(Kreditur.this, prolist, R.layout.template_masterbarang, fromwhere, viewswhere);
                listView.setAdapter(ADA);



                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);

                    }
                });

                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // getItem returns the map stored in prolist at that position; the cast
                        // holds because doInBackground builds every entry as a HashMap.
                        HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);
                        stIdKreditur=(String) obj.get("A");

                        new AlertDialog.Builder(Kreditur.this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle("Hapus Data")
                                .setMessage("Apakah Data akan dihapus?")
                                .setPositiveButton("YA", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Deletion starts only on YA; TIDAK just closes the dialog
                                        // and leaves stIdKreditur set.
                                        new DeleteData().execute();
                                    }

                                })
                                .setNegativeButton("TIDAK", null)
                                .show();
                        // Returning true consumes the long-press, so no ordinary click follows it.
                        return true;
                    }
                });



            } else {
                // Also shown when the connection is null, since that path leaves isSuccess false.
                Toast.makeText(Kreditur.this, "Gagal Load Data Produk", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            Connection con = connGuffy.CONN_G();
            try {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "select id,nama  from kreditur " +
                            " where client = ? " +
                            " order by nama asc " ;

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, String.valueOf(HomeFragment.stIdClient));
                    ResultSet rs = stmt.executeQuery();

                    List<String> listS = new ArrayList<String>();

                    // Each row becomes one map, e.g. id 7 with nama "BUDI" gives {A=7, B=BUDI}; an
                    // empty result still counts as success and shows an empty list.
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        datanum.put("A", rs.getString("id"));
                        datanum.put("B", rs.getString("nama"));
                        prolist.add(datanum);
                    }

                    z = "Load Data User Berhasil";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                z = " Error retrieving data from table";
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return z;
        }

    }
}
