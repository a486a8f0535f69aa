/*
 * Edits one customer record held on a remote SQL server, identified by the "pe_id" string passed
 * in the launching intent. onCreate binds the views and starts LoadData, which reads the customer
 * row on a background thread into the ds* fields; when it succeeds, the main thread fills the text
 * fields, the gender and birth-date spinners, and four chained region spinners. The region
 * spinners cascade: picking a province fills the regencies, picking a regency fills the districts,
 * and picking a district fills the villages, and each list then re-selects the stored name. Saving
 * runs an UPDATE built from the current view values. Picking a gallery image shows it, sends the
 * file over FTP, and then stores its URL in the customer row.
 */
package com.valtatia.ukmmarketing.Form.Customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.Tools.FTPUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;

public class CustomerEdit extends AppCompatActivity {
    ImageView imageUser, loadgallery;
    TextView tnama, tnohp, ttgllahir,talamat, tketerangan,  ttglregister, tlasttrans,tcabang,txtPercentage;
    Spinner spgender, sptanggal, spbulan, sptahun,spprovinsi,spkota,spdesa,spkecamatan;
    Bitmap bitmapku,rotatedBMP;
    ProgressBar pbbar;
    SwipeRefreshLayout swipeRefreshLayout;
    Button button_rotate;
    /**
     * The ds* fields hold the customer row exactly as LoadData read it, and the SetSpinner* and
     * LoadGender methods match spinner entries against them. They are written on a background
     * thread and read only in onPostExecute callbacks that run after it finishes. The st* fields
     * are per-row scratch values of the fill tasks.
     */
    String dsid, dsnama,dsnohp,dstglregister,dslasttrans,dsgender,dstgllahir,dsalamat,dsdesa,dsketerangan,dskecamatan,dskabupaten,dsprovinsi,dscabang,dsumur,stprovinsi,stkota,stkecamatan,stdesa;
    ArrayAdapter sp_ProvinsiAdapter,sp_KotaAdapter,sp_KecamatanAdapter,sp_DesaAdapter;
    /**
     * Filled by LoadDataSql from the first row of the local account table; they stay null if that
     * read fails.
     */
    String EMAIL,NAMA,NAMAUSAHA,ALAMATUSAHA,NOTELPUSAHA,PEMILIK,NOTELPPEMILIK,ID;
    String namacustomer,nohpuser;
    Db_Account dbAccount;
    FloatingActionButton fabsave;
    ConnGuffy connGuffy;
    /**
     * pe_id is the customer id used in every query and in the image name. The image name is built
     * as phone + "_" + pe_id + ".jpg" and appended to Url_upload, so phone 0812 and id 7 give
     * Url_upload + "0812_7.jpg". picturePath and filename are set only after a gallery pick.
     */
    String   pe_id,Url_upload,filename,picturePath;
    /**
     * Request code passed to the image picker; onActivityResult acts on a result only when this
     * code comes back.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * These formatters and the parsed dates are created inside LoadData.doInBackground, so they
     * are null until a load succeeds; LoadTanggalLahir needs them and therefore runs only from
     * LoadData's success branch.
     */
    DateFormat dt_tahun, dt_bulan,dt_hari;
    Date dt_tglregister, dt_tgllahir, dt_lasttrans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On first launch the id comes from the intent extras, or is "" when there are none. After
        // recreation it comes from the bundle written by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                pe_id= "";
            } else {
                pe_id= extras.getString("pe_id");
            }
        } else {
            pe_id= (String) savedInstanceState.getSerializable("pe_id");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reads the local account row before any view is bound; it touches only fields, not views.
        LoadDataSql();
        connGuffy = new ConnGuffy();
        tnama =(TextView)findViewById(R.id.tnama);
        tnohp =(TextView)findViewById(R.id.tnohp);
        spgender = (Spinner) findViewById(R.id.sp_gender);
        ttgllahir = (TextView) findViewById(R.id.ttgllahir);
        sptanggal = (Spinner) findViewById(R.id.sp_tanggal);
        spbulan = (Spinner) findViewById(R.id.sp_bulan);
        sptahun = (Spinner) findViewById(R.id.sp_tahun);
        talamat = (TextView) findViewById(R.id.talamat);
        spprovinsi = (Spinner) findViewById(R.id.sp_provinsi);
        spkota = (Spinner) findViewById(R.id.sp_kota);
        spkecamatan = (Spinner) findViewById(R.id.sp_kecamatan);
        spdesa = (Spinner) findViewById(R.id.sp_desa);
        tketerangan = (TextView) findViewById(R.id.tketerangan);
        pbbar = (ProgressBar) findViewById(R.id.pbbar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw_customer);
        loadgallery = (ImageView) findViewById(R.id.iv_loadgallery);
        // The same base URL is used to display the image, to store the url column and to build the
        // FTP delete path. Changing it alone moves all three.
        Url_upload= "http://files.example/app/customer/";
        imageUser = (ImageView) findViewById(R.id.iv_customer);
        txtPercentage = (TextView) findViewById(R.id.tpersen);


        // Text fields are cleared first because the row arrives asynchronously; the spinners stay
        // empty until LoadData's onPostExecute fills them.
        SetBlankdata();
        new LoadData().execute();

        loadgallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseImage();
            }
        });

        // A pull-to-refresh reloads the whole row and rebuilds every spinner. Only LoadData's
        // success branch calls setRefreshing(false).
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener () {
            @Override
            public void onRefresh () {
                new LoadData ().execute () ;


            }
        });
        fabsave = (FloatingActionButton) findViewById(R.id.fab_save);
        fabsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a confirmation: only the positive button starts
                // Update_DataCustomer, and the negative button just closes the dialog.
                new AlertDialog.Builder(CustomerEdit.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Update Data Customer")
                        .setMessage("Apakah Data akan disimpan ?")
                        .setPositiveButton("YA", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Update_DataCustomer().execute();
                            }

                        })
                        .setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });

        button_rotate = (Button) findViewById(R.id.btn_rotate);

        button_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turns only the view by 90 degrees per tap (90, 180, 270, 360 and so on). Neither
                // the bitmap nor the uploaded file is changed.
                imageUser.setRotation(imageUser.getRotation() + 90);

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the customer id across recreation, so onCreate can reload the same row without the
        // intent.
        outState.putSerializable("pe_id", pe_id);
    }

    /**
     * Any exception, including one from an empty account table, is swallowed here, so callers must
     * tolerate null account fields.
     */
    private void LoadDataSql() {
        try {
            dbAccount = new Db_Account(getApplicationContext());
            Cursor cursor = dbAccount.getAllData();
            cursor.moveToFirst();
            ID = cursor.getString(0);
            EMAIL = cursor.getString(1);
            NAMA = cursor.getString(2);
            NAMAUSAHA = cursor.getString(3);
            ALAMATUSAHA = cursor.getString(4);
            NOTELPUSAHA = cursor.getString(5);
            PEMILIK = cursor.getString(6);
            NOTELPPEMILIK = cursor.getString(7);
            dbAccount.close();
        } catch (Exception ex) {

        }
    }

    private void SetBlankdata(){
        tnama.setText("");
        tnohp.setText("");
        talamat.setText("");
        tketerangan.setText("");

    }


    /**
     * Builds three spinners holding day 1–31, month 1–12 and year 1950 to the current year, then
     * selects the entries for dt_tgllahir. Each adapter compares strings without leading zeros,
     * which is why the formatted parts go through Integer.parseInt first.
     */
    private void LoadTanggalLahir() {
        //Load st_tanggal

        ArrayList stpilihtgl = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            stpilihtgl.add(Integer.toString(i));
        }
        ArrayAdapter stpilihtglArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, stpilihtgl);

        sptanggal.setAdapter(stpilihtglArrayAdapter);
        // Formatting gives "05" for the fifth day, and parsing then turning it back into a string
        // gives "5", which is the text stored in the list. Without that round trip getPosition
        // would return -1.
        int sttanggal = Integer.parseInt(dt_hari.format(dt_tgllahir));
        String st_tanggal = Integer.toString(sttanggal);
        int spinnerPosition = stpilihtglArrayAdapter.getPosition(st_tanggal);
        // A missing day is reported with a toast. For a missing month or year the spinner just
        // keeps its first entry, so a birth year of 1949 shows as 1950, and saving would store
        // 1950.
        if (spinnerPosition==-1) {
            st_tanggal = st_tanggal +" : st_tanggal not found.";
            Toast.makeText(getApplicationContext(), st_tanggal , Toast.LENGTH_SHORT).show();
        } else {
            sptanggal.setSelection(spinnerPosition);
        }


        //Load st_bulan
        ArrayList stpilihbulan = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            stpilihbulan.add(Integer.toString(i));
        }
        ArrayAdapter stpilihbulanArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,stpilihbulan);

        spbulan.setAdapter(stpilihbulanArrayAdapter);
        int stbulan = Integer.parseInt(dt_bulan.format(dt_tgllahir));
        String st_bulan = Integer.toString(stbulan);
        int spinnerPosition1 = stpilihbulanArrayAdapter.getPosition(st_bulan);
        if (spinnerPosition1!=-1) {
            spbulan.setSelection(spinnerPosition1);
        }


        //Load st_tahun
        ArrayList sttahun = new ArrayList<>();
        int startYear = 1950; //will display this year as the first option
        int endYear = Calendar.getInstance().get(Calendar.YEAR); //will get current year to display as last option

        for (int i = startYear; i <= endYear; i++) {
            sttahun.add(Integer.toString(i));
        }
        ArrayAdapter stpilihtahunArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, sttahun);

        sptahun.setAdapter(stpilihtahunArrayAdapter);
        int sttahunlahir = Integer.parseInt(dt_tahun.format(dt_tgllahir));
        String st_tahun = Integer.toString(sttahunlahir);
        int spinnerPosition2 = stpilihtahunArrayAdapter.getPosition(st_tahun);

        if (spinnerPosition2!=-1) {
            sptahun.setSelection(spinnerPosition2);
        }




    }

    /**
     * Loads the customer image from the phone_id URL into imageUser. Disk and memory caching are
     * off so that a file re-uploaded under the same name is fetched again rather than served
     * stale. Both listener methods return false, so Glide still applies the placeholder and error
     * drawables itself. Exceptions are swallowed.
     */
    private void LoadImageHeader() {
        try {
            RequestOptions options;
            options = new RequestOptions();
            Glide.with(this)
                    .load(this.Url_upload +dsnohp +"_" +pe_id +".jpg")
                    .apply(options.placeholder(R.drawable.downloading)
                            .error(R.drawable.noimage).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageUser);

        }
        catch (Exception e)
        {
        }
    }




    /**
     * Starts the province query and installs the cascade listeners. A spinner reports a selection
     * when its selection is set, including the first item after a new adapter, so each fill task's
     * adapter and SetSpinner* call lead on to the next level's query. Because onPostExecute runs
     * later on the main thread, the listeners are in place before the province list arrives. The
     * village listener does nothing, which ends the chain.
     */
    private void LoadSpinner() {
        new Fill_Provinsi().execute();
        spdesa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spkecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                new Fill_Desa().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spkota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                new Fill_Kecamatan().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spprovinsi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                new Fill_Kota().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Reads every province name, sorted by name, and installs them as the province adapter.
     * SetSpinnerProvinsi runs on failure too; it then works against the previous adapter, or does
     * nothing if there was none.
     */
    private class Fill_Provinsi extends AsyncTask<String,String,String> {
        String z = "";
        ArrayList<String> data = new ArrayList<String>();
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String r) {

            super.onPostExecute(r);
            if (isSuccess) {
                pbbar.setVisibility(View.GONE);
                sp_ProvinsiAdapter = new ArrayAdapter <String> (CustomerEdit.this , android.R.layout.simple_list_item_1, data);
                spprovinsi.setAdapter(sp_ProvinsiAdapter);

            } else {

                pbbar.setVisibility(View.GONE);
            }

            SetSpinnerProvinsi();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A null connection leaves isSuccess false, so onPostExecute only hides the
                // progress bar and keeps the old list.
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String query = "select name \n" +
                            "from Indo_provinces  order by name ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        stprovinsi = rs.getString("name");
                        data.add(stprovinsi);
                    }

                    z = "Success";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }
            return z;
        }

    }

    /**
     * Reads the regencies of the selected province through a subquery that matches the province by
     * its name, not its id.
     */
    private class Fill_Kota extends AsyncTask<String, String, String> {
        String z = "";
        ArrayList<String> data = new ArrayList<String>();
        Boolean isSuccess = false;
        /**
         * A field initializer, so the selected province is read on the main thread when the task
         * is constructed. The province spinner must already have a selected item at that point,
         * which holds when the task is started from its selection listener.
         */
        String si_provinsi = spprovinsi.getSelectedItem().toString();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            data.clear();
        }

        @Override
        protected void onPostExecute(String r) {

            super.onPostExecute(r);
            if (isSuccess) {
                pbbar.setVisibility(View.GONE);
                sp_KotaAdapter = new ArrayAdapter <String> (CustomerEdit.this , android.R.layout.simple_list_item_1, data);
                spkota.setAdapter(sp_KotaAdapter);


            } else {

                pbbar.setVisibility(View.GONE);
            }
            // Re-selects the stored regency name. That selection sets off the district query
            // through spkota's listener.
            SetSpinnerKota();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String query = "select name \n" +
                            "from Indo_regencies where province_id =  (select id from Indo_provinces where name = ? )  order by name ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, this.si_provinsi);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        stkota = rs.getString("name");
                        data.add(stkota);
                    }
                    z = "Success";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }
            return z;
        }



    }



    /**
     * Same pattern as the regency task, one level down: districts of the regency chosen at
     * construction time, matched by regency name.
     */
    private class Fill_Kecamatan extends AsyncTask<String, String, String> {
        String z = "";
        ArrayList<String> data = new ArrayList<String>();
        Boolean isSuccess = false;
        String si_kota = spkota.getSelectedItem().toString();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            data.clear();
        }

        @Override
        protected void onPostExecute(String r) {

            super.onPostExecute(r);
            if (isSuccess) {
                pbbar.setVisibility(View.GONE);
                sp_KecamatanAdapter = new ArrayAdapter <String> (CustomerEdit.this , android.R.layout.simple_list_item_1, data);
                spkecamatan.setAdapter(sp_KecamatanAdapter);

            } else {

                pbbar.setVisibility(View.GONE);
            }

            SetSpinnerKecamatan();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String query = "select name \n" +
                            "from Indo_districts where regency_id =  (select id from Indo_regencies where name = ? ) order by name ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, this.si_kota);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        stkecamatan = rs.getString("name");
                        data.add(stkecamatan);
                    }
                    z = "Success";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }
            return z;
        }


    }

    /**
     * Last level of the cascade: villages of the district chosen at construction time. Unlike the
     * other fill tasks, it also shows a toast on failure.
     */
    private class Fill_Desa extends AsyncTask<String, String, String> {
        String z = "";
        ArrayList<String> data = new ArrayList<String>();
        Boolean isSuccess = false;
        String si_kec = spkecamatan.getSelectedItem().toString();

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            data.clear();
        }
        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            if (isSuccess) {
                pbbar.setVisibility(View.GONE);
                sp_DesaAdapter = new ArrayAdapter <String> (CustomerEdit.this , android.R.layout.simple_list_item_1, data);
                spdesa.setAdapter(sp_DesaAdapter);
            } else {
                pbbar.setVisibility(View.GONE);
                Toast.makeText(CustomerEdit.this, "Desa GAGAL", Toast.LENGTH_LONG).show();
            }
            SetSpinnerDesa();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String query = "select name \n" +
                            "from Indo_villages where district_id =  (select id from Indo_districts where name = ? ) order by name ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, this.si_kec);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Map<String, String> datanum = new HashMap<String, String>();
                        stkecamatan = rs.getString("name");
                        data.add(stkecamatan);
                    }
                    z = "Success";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
            }
            return z;
        }


    }

    /**
     * getPosition compares with equals, so the stored province must match an entry exactly,
     * including case. A null adapter or a missing name gives -1 and leaves the current selection
     * in place.
     */
    private void SetSpinnerProvinsi(){
        String MyProvisi = dsprovinsi;
        int spinnerPosition = sp_ProvinsiAdapter == null ? -1 : sp_ProvinsiAdapter.getPosition(MyProvisi);

        if (spinnerPosition!=-1) {
            spprovinsi.setSelection(spinnerPosition);
        }
    }

    /**
     * Same exact-match rule for the stored regency name against the current regency list.
     */
    private void SetSpinnerKota(){
        String MyKota = dskabupaten;
        int spinnerPosition = sp_KotaAdapter == null ? -1 : sp_KotaAdapter.getPosition(MyKota);

        if (spinnerPosition!=-1) {
            spkota.setSelection(spinnerPosition);
        }
    }

    /**
     * Same exact-match rule for the stored district name against the current district list.
     */
    private void SetSpinnerKecamatan(){
        String MyKecamatan = dskecamatan;
        int spinnerPosition = sp_KecamatanAdapter == null ? -1 : sp_KecamatanAdapter.getPosition(MyKecamatan);

        if (spinnerPosition!=-1) {
            spkecamatan.setSelection(spinnerPosition);
        }
    }

    /**
     * Same exact-match rule for the stored village name against the current village list.
     */
    private void SetSpinnerDesa(){
        String MyDesa = dsdesa;
        int spinnerPosition = sp_DesaAdapter == null ? -1 : sp_DesaAdapter.getPosition(MyDesa);

        if (spinnerPosition!=-1) {
            spdesa.setSelection(spinnerPosition);
        }
    }


    /**
     * Opens the picker only when external storage reports MEDIA_MOUNTED; otherwise it shows a
     * toast. The pick comes back through onActivityResult with RESULT_LOAD_IMAGE.
     */
    private void ChooseImage() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, RESULT_LOAD_IMAGE);

        } else {
            Toast.makeText(this, "No activity found to perform this task", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The list is fixed to two values, so a stored gender that isn't exactly "PRIA" or "WANITA"
     * leaves "PRIA" selected, and saving would write it.
     */
    private void LoadGender() {
        //Load St_gender
        String[] items = new String[]{"PRIA", "WANITA"};
        ArrayAdapter<String> adapterGender = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spgender.setAdapter(adapterGender);
        String MyGender = dsgender;
        int spinnerPosition = adapterGender.getPosition(MyGender);
        if (spinnerPosition != -1) {
            spgender.setSelection(spinnerPosition);
        }

    }


    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column, then
     * decodes it and shows a copy turned 90 degrees. The upload that follows sends the original
     * file at picturePath, not the rotated bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
            bitmapku = BitmapFactory.decodeFile(picturePath);

            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // The rotation matrix makes createBitmap return a new bitmap with width and height
            // swapped, so a 400x300 source gives a 300x400 result.
            rotatedBMP = Bitmap.createBitmap(bitmapku, 0, 0, bitmapku.getWidth(), bitmapku.getHeight(), matrix, true);

            // The source is recycled only when createBitmap returned a different object. Recycling
            // the bitmap that is about to be displayed would break setImageBitmap.
            if (rotatedBMP != bitmapku)
                bitmapku.recycle();
            ByteArrayOutputStream bytearroutstream = new ByteArrayOutputStream();
            rotatedBMP.compress(Bitmap.CompressFormat.JPEG, 50, bytearroutstream);
            imageUser.setImageBitmap(rotatedBMP);
            // Keeps the text after the last slash, so "/storage/DCIM/a.jpg" gives "a.jpg".
            filename = picturePath.substring(picturePath.lastIndexOf("/") + 1);
            // The remote name comes from the phone number now shown in tnohp, read when UploadFTP
            // is constructed here.
            new UploadFTP().execute("");
        }
    }


    /**
     * Writes the edited fields back to the customer row with the id pe_id. An empty z means
     * success.
     */
    private class Update_DataCustomer extends AsyncTask<String, String, String>
    {

        String z = "";
        String keterangan, gender, nama, nohp ,tanggal , bulan, tahun , tgllahir , alamat , provinsi, kabupaten               , kecamatan, desa, sDate1;



        /**
         * Every view value is read here on the main thread, because doInBackground must not touch
         * views. Each spinner needs a selected item at this point.
         */
        @Override
        protected void onPreExecute() {
            nama= tnama.getText().toString();
            nohp= tnohp.getText().toString();
            tanggal= sptanggal.getSelectedItem().toString();
            bulan= spbulan.getSelectedItem().toString();
            tahun= sptahun.getSelectedItem().toString();
            alamat= talamat.getText().toString();
            provinsi= spprovinsi.getSelectedItem().toString();
            kabupaten= spkota.getSelectedItem().toString();
            kecamatan= spkecamatan.getSelectedItem().toString();
            desa= spdesa.getSelectedItem().toString();
            keterangan= tketerangan.getText().toString();
            gender= spgender.getSelectedItem().toString();
            // The date is sent as month/day/year text, so day 5, month 3, year 1990 gives
            // "3/5/1990". The server must parse it in that order.
            tgllahir = bulan +"/" + tanggal + "/" +tahun;


        }

        @Override
        protected void onPostExecute(String r) {

            if (z.equals("")) {
                Toast.makeText(getApplicationContext(), "Data Berhasil Diupdate", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), z, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            try
            {
                Connection con = connGuffy.CONN_G();        // Connect to database
                if (con == null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    // Every text value except the date and the id is upper-cased before binding.
                    // The query waits at most 10 seconds. An update that matches no row still
                    // leaves z empty, so it is reported as success.
                    String query = "update customer \n" +
                            " set  nama = ?,  nohp = ?,  tgllahir = ?,  alamat = ?,  provinsi = ?,  kabupaten = ?,  kecamatan = ?,  desa = ?,  keterangan = ?,  gender = ?  where id = ?  " ;
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, nama.toUpperCase());
                    stmt.setString(2, nohp.toUpperCase());
                    stmt.setString(3, tgllahir);
                    stmt.setString(4, alamat.toUpperCase());
                    stmt.setString(5, provinsi.toUpperCase());
                    stmt.setString(6, kabupaten.toUpperCase());
                    stmt.setString(7, kecamatan.toUpperCase());
                    stmt.setString(8, desa.toUpperCase());
                    stmt.setString(9, keterangan.toUpperCase());
                    stmt.setString(10, gender.toUpperCase());
                    stmt.setString(11, pe_id);
                    stmt.setQueryTimeout(10);
                    stmt.executeUpdate();
                }
            }

            catch (Exception ex)
            {
                z = "ERROR UPDATE PAR_CUSTOMER";
            }

            return z;
        }
    }




    /**
     * Stores the public image URL in the customer row once the FTP upload has succeeded, then
     * redisplays the image.
     */
    private class UploadDatabase extends AsyncTask<String, String, String> {

        String msg = "";

        /**
         * Captured when the task is constructed, so the stored URL uses the phone number shown
         * when the upload finished.
         */
        String nohpuser = tnohp.getText().toString();



        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {

            Connection con = connGuffy.CONN_G();        // Connect to database


            try {
                // A null connection is turned into an SQLException so that it goes through the
                // same log path as a failed update.
                if (con == null) throw new SQLException("Koneksi Server Error");
                String query = "update customer set url = ? where id = ?";
                PreparedStatement st = con.prepareStatement(query);
                st.setString(1, Url_upload + nohpuser + "_" +pe_id+ ".jpg");
                st.setString(2, pe_id);
                st.executeUpdate();
            } catch (SQLException e) {
                msg = e.getMessage();
                Log.d("Gagal Upload Database", msg);
            }
            return msg;
        }

        /**
         * Runs whether or not the update worked: the returned message is ignored and the image is
         * reloaded with caching off, so the freshly uploaded file is fetched.
         */
        @Override
        protected void onPostExecute(String r) {
            msg = "Inserted Successfully";
            pbbar.setVisibility(View.GONE);
            Glide.with(CustomerEdit.this)
                    .load(Url_upload + tnohp.getText().toString() +"_" +pe_id+ ".jpg")
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.downloading).error(R.drawable.noimage).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            pbbar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            pbbar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageUser);

        }

    }



    //Upload FTP

    private class UploadFTP extends AsyncTask<String, Integer, String> {
        /**
         * Uploads the picked file under the phone_id name and, only on success, starts
         * UploadDatabase. z is returned unchanged; the outcome lives in isSuccess.
         */
        String z = " ";
        String server = "files.example";
        int port = 21;
        String user = "uploader@files.example";
        String pass = "FTP_PASSWORD";
        /**
         * The phone number is read when the task is constructed, on the main thread, so later
         * edits to tnohp don't change this upload's name.
         */
        String nomerhp = tnohp.getText().toString();
        Boolean isSuccess = false;


        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.setProgress(0);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            pbbar.setVisibility(View.VISIBLE);
            pbbar.setProgress(values[0]);
            txtPercentage.setText(values[0]+"%");
        }


        @Override
        protected String doInBackground(String... params) {
            FTPClient ftpClient = new FTPClient();
            try {

                ftpClient.connect(server, port);
                ftpClient.login(user, pass);
                // Passive mode is set after login and before any transfer, so that the data
                // connection is opened from the client side.
                ftpClient.enterLocalPassiveMode();
                System.out.println("Connected");



                // Asks FTPUtil to remove the path built from Url_upload and the image name before
                // uploading the new file under the bare name.
                FTPUtil.deletefileexist(ftpClient, Url_upload + nomerhp +"_" +pe_id +  ".jpg");
                isSuccess = FTPUtil.uploadSingleFile(ftpClient, picturePath, nomerhp +"_" +pe_id +  ".jpg");

                ftpClient.logout();
                ftpClient.disconnect();
                System.out.println("Disconnected");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return z;
        }

        @Override
        protected void onPostExecute(String msg) {
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                Toast.makeText(CustomerEdit.this, "File telah diupload", Toast.LENGTH_SHORT).show();
                System.out.println("File uploaded");
                // The url column is written only after a successful upload, so the row never
                // points at a file that failed to send.
                new UploadDatabase().execute();
            } else {
                Toast.makeText(CustomerEdit.this, "File Gagal Diupload", Toast.LENGTH_SHORT).show();
            }
        }

    }



    /**
     * Reads the customer row on a background thread into the ds* fields and formatters; on success
     * the main thread uses them to fill every view.
     */
    private class LoadData extends AsyncTask<String,String,String> {
        String z = "";

        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String r) {
            // The order matters: LoadImageHeader needs dsnohp, and LoadTanggalLahir needs
            // dt_tgllahir and the formatters set in doInBackground. The text fields are set last,
            // and later uploads read the phone number from tnohp.
            if(isSuccess)
            {
                swipeRefreshLayout.setRefreshing(false);
                pbbar.setVisibility(View.GONE);
                LoadImageHeader();
                LoadSpinner();
                LoadGender();
                LoadTanggalLahir();
                tnama.setText(dsnama);
                tnohp.setText(dsnohp);
                nohpuser= dsnohp;
                namacustomer =  dsnama;
                talamat.setText(dsalamat);
                tketerangan.setText(dsketerangan);
            }
            else
            {
                Toast.makeText(CustomerEdit.this, " Gagal Menampilkan  Data", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    // Every row returned is copied over the fields, so with duplicate ids the last
                    // row wins. With no rows, the fields keep their previous values and the load
                    // still counts as success.
                    String query = "select *  from customer  where id = ? ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, pe_id);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        dsnama = rs.getString("nama");
                        dsnohp = rs.getString("nohp");
                        dsid  = rs.getString("id");
                        dsgender = rs.getString("gender");
                        SimpleDateFormat date3 = new SimpleDateFormat("dd-MM-yyyy");
                        // A null tgllahir makes the format call below throw; the catch turns that
                        // into isSuccess false, so none of the views are filled.
                        dt_tgllahir = rs.getDate("tgllahir");

                        dstgllahir =  date3.format(dt_tgllahir);
                        dsketerangan = rs.getString("keterangan");
                        // Kept in fields for LoadTanggalLahir. A birth date of 1990-03-05 formats
                        // to "1990", "03" and "05".
                        dt_tahun = new SimpleDateFormat("yyyy");
                        dt_bulan = new SimpleDateFormat("MM");
                        dt_hari = new SimpleDateFormat("dd");
                        int tahunlahir = Integer.parseInt(dt_tahun.format(dt_tgllahir));
                        int bulanlahir =  Integer.parseInt(dt_bulan.format(dt_tgllahir));
                        int harilahir =Integer.parseInt(dt_hari.format(dt_tgllahir));
                        dsalamat = rs.getString("alamat");
                        dsdesa = rs.getString("desa");
                        dskecamatan = rs.getString("kecamatan");
                        dskabupaten = rs.getString("kabupaten");
                        dsprovinsi = rs.getString("provinsi");

                    }
                    z = "Success";
                    isSuccess = true;
                }
            } catch (Exception ex) {
                z = "Error retrieving data from table";
                isSuccess = false;
            }
            return z;
        }
    }

}
