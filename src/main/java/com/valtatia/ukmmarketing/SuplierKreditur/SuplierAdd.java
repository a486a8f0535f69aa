/*
 * Adds, lists, edits and deletes the current client's supplier records in master_suplier. onCreate
 * starts FillList, which binds each row's id, name, phone and address to the ListView. Save goes
 * through onCompleteText, which checks the three fields and runs InsertData only while stIdSuplier
 * is blank. Tapping a row fills the form, stores its id and opens SuplierEdit; when that is
 * dismissed, the id is cleared and the list reloads. A long-press stores the id and, after a YA
 * confirmation, runs DeleteData. stIdSuplier is the shared state linking these paths, and each
 * successful write starts a new FillList.
 */
package com.valtatia.ukmmarketing.SuplierKreditur;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class SuplierAdd extends AppCompatActivity {

    EditText tsuplier,tnotelp,talamat;
    Button btnsimpan;
    ImageView ivsuplier;
    ListView listView;
    /**
     * stIdSuplier holds the id of the selected row and is blank when nothing is selected;
     * stURLSuplier feeds the url column of an insert.
     */
    String stIdSuplier,stURLSuplier;

    ProgressDialog myDialog;
    ConnGuffy connGuffy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suplier_add);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);



        connGuffy = new ConnGuffy();

        tsuplier = (EditText) findViewById(R.id.txt_namasuplier);
        tnotelp = (EditText) findViewById(R.id.txt_notelpsuplier);
        talamat = (EditText) findViewById(R.id.txt_alamatsuplier);
        // Starting blank lets the first Save insert, because onCompleteText treats any non-blank
        // id as a selected row and skips the insert.
        stIdSuplier="";

        listView = (ListView) findViewById(R.id.lv_mastersuplier);
        // Initial load; rows appear only when this task's onPostExecute installs the adapter.
        new FillList().execute();

        btnsimpan = (Button)findViewById(R.id.btn_simpan);
        btnsimpan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCompleteText();
            }
        });

    }

    /**
     * Only a zero-length text counts as empty, so a field holding just spaces passes and
     * InsertData's trim then stores an empty value.
     */
    boolean isEmpty(EditText etText){
        return TextUtils.isEmpty(etText.getText().toString());
    }

    /**
     * Checks all three fields without stopping at the first failure, so every empty field shows
     * its own error at once; the insert runs only when none is empty.
     */
    void onCompleteText(){
        boolean pengecek = true;

        String vmerk = tsuplier.getText().toString();
        if (isEmpty(tsuplier)){
            tsuplier.setError("Isikan Nama Suplier !");
            pengecek = false;
        }

        if (isEmpty(tnotelp)){
            tnotelp.setError("Isikan No Telp Suplier !");
            pengecek = false;
        }

        if (isEmpty(talamat)){
            talamat.setError("Isikan Alamat Suplier !");
            pengecek = false;
        }

        if (pengecek){
            // A non-blank id means a row was picked by a tap or long-press and not yet cleared,
            // and then Save does nothing; the id is cleared when SuplierEdit is dismissed or a
            // delete finishes.
            if (stIdSuplier.trim().equals("")){
                new InsertData().execute();
            }

        }


    }


    /**
     * Inserts the three typed values and a url as a new row for the current client; the field
     * initializers read the texts on the UI thread when the task is created.
     */
    private class InsertData extends AsyncTask<String, String, String>{
        String z = "";
        Boolean isSuccess = false;

        String dates=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                Locale.ENGLISH).format(Calendar.getInstance().getTime());

        String stsuplier =tsuplier.getText().toString().trim();
        String stnotelp =tnotelp.getText().toString().trim();
        String stalamat =talamat.getText().toString().trim();
        /**
         * Starts as stURLSuplier but is replaced in onPreExecute before doInBackground uses it.
         */
        String sturl=stURLSuplier;


        @Override
        protected void onPreExecute() {
            myDialog = ProgressDialogku.showProgressDialog(SuplierAdd.this,"Add Data");
            // Sets both the local copy and the activity field to "-", so every insert stores "-"
            // as url; upper-casing leaves it "-".
            sturl=stURLSuplier="-";
        }

        @Override
        protected void onPostExecute(String r) {
            // Closed on both outcomes, ending the dialog opened in onPreExecute.
            myDialog.dismiss();

            if (isSuccess) {
                Toast.makeText(SuplierAdd.this,"Disimpan...!!!",Toast.LENGTH_SHORT).show();
                // Clearing the fields readies the form for the next supplier; stIdSuplier is still
                // blank, so the next Save inserts again.
                tsuplier.setText("");
                tnotelp.setText("");
                talamat.setText("");
                new FillList().execute();
            } else {
                Toast.makeText(SuplierAdd.this, "Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String dates=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                    Locale.ENGLISH).format(Calendar.getInstance().getTime());


            Connection con = connGuffy.CONN_G();
            try {
                // A null connection leaves isSuccess false, which leads to the failure toast.
                if (con == null) {
                    z = "(z9) Error in connection with SQL server";
                } else {

                    String sql="insert into master_suplier " +
                            "      (client       ,suplier       ,notelp       ,alamat       ,url) values " +
                            "      (?       ,?       ,?       ,?       ,? )" ;


                    PreparedStatement preparedStatement = con.prepareStatement(sql);
                    // FillList filters with the same String.valueOf(stIdClient), so the new row
                    // belongs to the list shown.
                    preparedStatement.setString(1, String.valueOf(HomeFragment.stIdClient));
                    // Values are trimmed and then upper-cased, e.g. " jl. mawar 5 " is stored as
                    // "JL. MAWAR 5".
                    preparedStatement.setString(2, stsuplier.toUpperCase());
                    preparedStatement.setString(3, stnotelp.toUpperCase());
                    preparedStatement.setString(4, stalamat.toUpperCase());
                    preparedStatement.setString(5, sturl.toUpperCase());
                    preparedStatement.executeUpdate();
                    z = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                // Any exception leaves isSuccess false and is discarded, so only the generic
                // failure toast appears.
                isSuccess = false;
            }finally {
                if (con!= null)
                {
                    try
                    {
                        con.close();
                    }
                    catch (SQLException e) {}
                }
            }
            return z;
        }
    }

    /**
     * Deletes the master_suplier row whose id is in stIdSuplier, which the long-press handler sets
     * before the confirmation.
     */
    private class DeleteData extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        String dates=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
                Locale.ENGLISH).format(Calendar.getInstance().getTime());

        @Override
        protected void onPreExecute() {
            myDialog = ProgressDialogku.showProgressDialog(SuplierAdd.this,"Add Data");
        }

        @Override
        protected void onPostExecute(String r) {
            myDialog.dismiss();
            // Cleared on either outcome, so the next Save inserts a new row instead of being
            // skipped.
            stIdSuplier="";

            if (isSuccess) {
                Toast.makeText(SuplierAdd.this, "Data Dihapus...!!!", Toast.LENGTH_SHORT).show();
                new FillList().execute();
            } else {
                Toast.makeText(SuplierAdd.this, "Data Gagal...!!!", Toast.LENGTH_SHORT).show();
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

                    String sql="Delete  master_suplier  where id = ? " ;


                    PreparedStatement preparedStatement = con.prepareStatement(sql);
                    // The shared field is read when the background work runs, not when the task
                    // was created.
                    preparedStatement.setString(1, stIdSuplier);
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
     * Loads the current client's suppliers ordered by name into a new prolist for each instance,
     * then binds them with a new adapter and new listeners that replace the previous ones.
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
                // Keys A to D fill tid, tsuplier, tnotelp and talamat in template_suplier and
                // match the keys doInBackground writes for each row.
                String[] fromwhere = {"A", "B","C","D"};
                int[] viewswhere = {R.id.tid, R.id.tsuplier,R.id.tnotelp,R.id.talamat};
                final SimpleAdapter ADA = new SimpleAdapter(SuplierAdd.this, prolist, R.layout.template_suplier, fromwhere, viewswhere);
                listView.setAdapter(ADA);



                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);

                        // The id is stored before SuplierEdit is built, and it is passed in as its
                        // second argument.
                        stIdSuplier=(String) obj.get("A");
                        String namasuplier=(String) obj.get("B");
                        String notelp=(String) obj.get("C");
                        String alamat=(String) obj.get("D");

                        // Copies the row into the form fields; with stIdSuplier now set, Save does
                        // not insert while they are shown.
                        tsuplier.setText(namasuplier);
                        tnotelp.setText(notelp);
                        talamat.setText(alamat);
                        SuplierEdit suplierEdit =new SuplierEdit(SuplierAdd.this,stIdSuplier);
                        suplierEdit.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Clearing the id re-enables inserts from Save, and the reload
                                // brings the list back in line with the table.
                                stIdSuplier="";
                                new FillList().execute();
                            }
                        });
                        suplierEdit.show();
                    }
                });

                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        HashMap<String, Object> obj = (HashMap<String, Object>) ADA.getItem(position);
                        // The id is set before the dialog opens; choosing TIDAK does not clear it.
                        stIdSuplier=(String) obj.get("A");
                        String nama=(String) obj.get("B");

                        new AlertDialog.Builder(SuplierAdd.this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle("Hapus Data")
                                .setMessage("Apakah "+nama+" akan dihapus?")
                                .setPositiveButton("YA", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        new DeleteData().execute();
                                    }

                                })
                                .setNegativeButton("TIDAK", null)
                                .show();
                        // Returning true consumes the long-press, so the tap handler and
                        // SuplierEdit do not also run.
                        return true;
                    }
                });



            } else {
                // Also shown when the connection is null, since that path leaves isSuccess false.
                Toast.makeText(SuplierAdd.this, "Gagal Load Data Produk", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            Connection con = connGuffy.CONN_G();
            try {
                if (con == null) {
                    z = "Error in connection with SQL server";
                } else {
                    String query = "select id,suplier,notelp,alamat  from master_suplier " +
                            " where client = ? " +
                            " order by suplier " ;

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, String.valueOf(HomeFragment.stIdClient));
                    ResultSet rs = stmt.executeQuery();

                    List<String> listS = new ArrayList<String>();

                    // Each row becomes one map, e.g. {A=3, B=ABC, C=123, D=JL. X}; an empty result
                    // gives an empty list and still counts as success.
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        datanum.put("A", rs.getString("id"));
                        datanum.put("B", rs.getString("suplier"));
                        datanum.put("C", rs.getString("notelp"));
                        datanum.put("D", rs.getString("alamat"));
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
