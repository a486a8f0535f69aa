/*
 * An Android screen for adding a customer or updating an existing one. It reads the signed-in
 * account from local SQLite, then fills four cascading region spinners (province, city, district,
 * village) from a remote SQL database through AsyncTasks. It also lets the user pick a gallery
 * photo to show and later upload. Saving runs a chain of tasks, each started from the previous
 * task's onPostExecute: look the phone number up; then either update that row or insert a new one,
 * fetch its id and store the photo URL; and finally send the photo over FTP. The tasks share
 * activity fields, chiefly dsid, dsnohp and picturePath, so each step depends on the one before it
 * having set them.
 */
package com.valtatia.ukmmarketing.Form.Customer;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtatia.ukmmarketing.Account.Profile;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;

public class CustomerTambah extends AppCompatActivity {

    ProgressBar pbbar;

    /**
     * Filled from the first row of the local account table in LoadDataSql, columns 0 to 7 in the
     * order declared here. sql_EMAIL doubles as the client value written by the insert and matched
     * by the id lookup.
     */
    String sql_ID, sql_EMAIL, sql_NAMA, sql_NAMAUSAHA, sql_ALAMATUSAHA, sql_NOTELPUSAHA, sql_PEMILIK,sql_NOTELPPEMILIK;

    /**
     * Scratch holders the region loaders write each fetched name into just before adding it to
     * their list. Fill_Desa and Fill_Kecamatan both use stkecamatan.
     */
    String stprovinsi, stkota, stkecamatan, stdesa;
    /**
     * Region names to preselect. After every load, SetSpinnerProvinsi, SetSpinnerKota,
     * SetSpinnerKecamatan and SetSpinnerDesa look one of these up in the new adapter and select it
     * when found.
     */
    String dsprovinsi, dskabupaten, dskecamatan, dsdesa;
    //DAta Customer
    String dsid,dsnama, dsnohp, dsgender, dstgllahir, dsalamat, dstglregister, dslasttrans, dsketerangan, dsurl,dsumur;


    FloatingActionButton fabsave;
    Button button_rotate;

    TextView tnama, tnohp, ttgllahir, talamat, tketerangan,tcabang, tlasttrans,ttglregister,txtPercentage;

    Spinner sptanggal, spbulan, sptahun, spgender, spprovinsi, spkota, spkecamatan, spdesa ;
    DateFormat dt_tahun, dt_bulan, dt_hari; Date dt_lasttrans, dt_tglregister, dt_tgllahir;
    ArrayAdapter sp_ProvinsiAdapter, sp_KotaAdapter, sp_KecamatanAdapter, sp_DesaAdapter;

    ImageView loadgallery, imageUser;

    //gallery image
    int RESULT_LOAD_IMAGE = 1;
    /**
     * picturePath is the file-system path of the picked gallery image. onActivityResult sets it
     * and UploadFTP2 reads it as the local file to send. filename keeps only its last path
     * segment.
     */
    String filename,picturePath;

    ConnGuffy connGuffy;
    /**
     * bitmapku holds the decoded gallery image and rotatedBMP its quarter-turned copy shown in
     * imageUser.
     */
    Bitmap bitmapku,rotatedBMP;


    //URL Upload
    String Url_upload, Url_customer;
    Db_Account dbAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_tambah);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        connGuffy = new ConnGuffy();
        // LoadDataSql runs before any view lookup. If it fails it starts Profile, but
        // startActivity only queues that screen, so the rest of onCreate still builds this form.
        LoadDataSql();

        tnama           =(TextView)findViewById(R.id.tnama);
        tnohp           =(TextView)findViewById(R.id.tnohp);
        spgender        =(Spinner)findViewById(R.id.sp_gender);
        ttgllahir       =(TextView)findViewById(R.id.ttgllahir);
        sptanggal       =(Spinner)findViewById(R.id.sp_tanggal);
        spbulan         =(Spinner)findViewById(R.id.sp_bulan);
        sptahun         =(Spinner)findViewById(R.id.sp_tahun);
        talamat         =(TextView)findViewById(R.id.talamat);
        spprovinsi      =(Spinner)findViewById(R.id.sp_provinsi);
        spkota          =(Spinner)findViewById(R.id.sp_kota);
        spkecamatan     =(Spinner)findViewById(R.id.sp_kecamatan);
        spdesa          =(Spinner)findViewById(R.id.sp_desa);
        tketerangan     =(TextView)findViewById(R.id.tketerangan);

        pbbar           =(ProgressBar)findViewById(R.id.pbbar);
        loadgallery     =(ImageView)findViewById(R.id.iv_loadgallery);
        imageUser       =(ImageView)findViewById(R.id.iv_customer_add);
        txtPercentage   =(TextView)findViewById(R.id.tpersen);

        SetBlankdata();
        // The province load is asynchronous and its onPostExecute runs on the UI thread only after
        // onCreate returns. By then LoadSpinnerWilayah has registered the spinner listeners the
        // cascade depends on.
        LoadSpinnerWilayah();
        LoadGender();

        LoadTglLahir();


        loadgallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseImage();
            }
        });

        imageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseImage();
            }
        });

        fabsave = (FloatingActionButton) findViewById(R.id.fab_save2);
        fabsave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The confirmation dialog appears only when validation passes. "YA" starts
                // Check_DataCustomer, which leads to either Update_DataCustomer then UploadFTP2,
                // or Save_DataCustomer, LoadIdUser, UploadURLDatabase and then UploadFTP2.
                if (CheckDataTextview()) {
                    new AlertDialog.Builder(CustomerTambah.this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("Tambah Data Customer")
                            .setMessage("Apakah Data akan disimpan ?")
                            .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    new Check_DataCustomer().execute();
                                }
                            })
                            .setNegativeButton("TIDAK", null)
                            .show();
                }
            }
        });

        button_rotate = (Button) findViewById(R.id.btn_rotate);
        button_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation accumulates on the view alone: 0, 90, 180, 270, 360 and onward. The
                // picked file is untouched, and the upload sends the file at picturePath.
                imageUser.setRotation(imageUser.getRotation()+90);
            }
        });

        //Lokasi Upload
        Url_upload = "http://shop.example/store/customer/";

        // LENGKAPI URL DENGAN NOHP DAN ID CUSTOMER
        Url_customer =Url_upload + dsnohp +"_"+ dsid+".jpg";

    }

    //Checkdata
    private Boolean CheckDataTextview(){
        // Fields are checked in a fixed order and the chain stops at the first failure, so one tap
        // shows at most one toast. String.matches("") is a whole-string regex match, true only for
        // empty text, so whitespace-only input passes.
        Boolean checkerror = true;
        if (tnama.getText().toString().matches("")){
            Toast.makeText(this, "Masukkan Nama Customer", Toast.LENGTH_SHORT).show();
            checkerror = false;
        }else if (tnohp.getText().toString().matches("")){
            Toast.makeText(this, "Masukkan No Hp Customer", Toast.LENGTH_SHORT).show();
            checkerror = false;
        }else if (talamat.getText().toString().matches("")){
            Toast.makeText(this, "Masukkan Alamat Customer", Toast.LENGTH_SHORT).show();
            checkerror = false;
        }
        else if (spprovinsi.getSelectedItem().toString().matches("#PILIH PROPINSI")){
            Toast.makeText(this, "Pilih Provinsi", Toast.LENGTH_SHORT).show();
            checkerror = false;
        }
        else if (spkota.getSelectedItem().toString().matches("")){
            Toast.makeText(this, "Pilih Kota", Toast.LENGTH_SHORT).show();
            checkerror = false;
        }
        else if (spkecamatan.getSelectedItem().toString().matches("")){
            Toast.makeText(this, "Pilih Kecamatan", Toast.LENGTH_SHORT).show();
            checkerror = false;
        }
        else if (spdesa.getSelectedItem().toString().matches("")){
            Toast.makeText(this, "Pilih Desa", Toast.LENGTH_SHORT).show();
            checkerror = false;
        }


        return checkerror;
    }

    private void LoadDataSql()
    {
        try {
            dbAccount = new Db_Account(getApplicationContext());

           // Only the first cursor row is read. Any exception, such as reading from an empty
           // result, skips the remaining assignments and opens the Profile screen instead.
           Cursor data = dbAccount.getAllData();
            data.moveToFirst();

            //Account
            sql_ID = data.getString(0);
            sql_EMAIL= data.getString(1);
            sql_NAMA= data.getString(2);

            //USAHA
            sql_NAMAUSAHA = data.getString(3);
            sql_ALAMATUSAHA= data.getString(4);
            sql_NOTELPUSAHA = data.getString(5);
            sql_PEMILIK = data.getString(6);
            sql_NOTELPPEMILIK = data.getString(7);

            dbAccount.close();
        }catch (Exception e){
                    Intent intent = new Intent(getApplicationContext(), Profile.class);
                    startActivity(intent);
        }
    }

    private void SetBlankdata(){
        tnama.setText("");
        tnohp.setText("");
        talamat.setText("");
        tketerangan.setText("");
    }

    private void LoadTglLahir(){
        //TANGGAL
        List<String> tanggal = new ArrayList<String>();
        // The day, month and year spinners are independent, so any day 1 to 31 can pair with any
        // month. The save tasks later join them as month/day/year.
        for (int i = 1; i <= 31; i++) {
            tanggal.add(Integer.toString(i));
        }
        ArrayAdapter<String> arrayAdapter_tanggal = new ArrayAdapter<String>(this, R.layout.spinner_item, tanggal);
        sptanggal.setAdapter(arrayAdapter_tanggal);

        //BULAN
        List<String> bulan = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            bulan.add(Integer.toString(i));
        }
        ArrayAdapter<String> arrayAdapter_bulan = new ArrayAdapter<String>(this, R.layout.spinner_item, bulan);
        spbulan.setAdapter(arrayAdapter_bulan);

        //Tahun
        List<String> tahun = new ArrayList<String>();
        int endYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years run from 1950 through the current year, giving endYear − 1950 + 1 entries with
        // "1950" at index 0.
        for (int i = 1950; i <= endYear; i++) {
            tahun.add(Integer.toString(i));
        }

        ArrayAdapter<String> arrayAdapter_tahun = new ArrayAdapter<String>(this, R.layout.spinner_item, tahun);
        sptahun.setAdapter(arrayAdapter_tahun);

    }

    private void LoadSpinnerWilayah(){

        // Setting an adapter on a Spinner selects its first entry and calls onItemSelected.
        // Filling provinces therefore triggers Fill_Kota, which triggers Fill_Kecamatan, which
        // triggers Fill_Desa. A user change at any level reloads every level below it.
        new Fill_Provinsi().execute();

        // The village is the last level, so selecting one starts no further load.
        spdesa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spkecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                new Fill_Desa().execute();

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spkota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                new Fill_Kecamatan().execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spprovinsi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                new Fill_Kota().execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



    }

    private void SetSpinnerProvinsi(){
        String dataprovinsi = dsprovinsi;
        // The position is -1 before the first successful load (null adapter) or when
        // ArrayAdapter.getPosition cannot find the name. In both cases the current selection is
        // kept.
        int spinnerProv = sp_ProvinsiAdapter == null ? -1 : sp_ProvinsiAdapter.getPosition(dataprovinsi);
        if (spinnerProv != -1)
            spprovinsi.setSelection(spinnerProv);
    }

    private void SetSpinnerKota(){
        String datakota = dskabupaten;
        int spinnerKota = sp_KotaAdapter == null ? -1 : sp_KotaAdapter.getPosition(datakota);
        if (spinnerKota != -1)
            spkota.setSelection(spinnerKota);
    }

    private void SetSpinnerKecamatan(){
        String datakecamatan = dskecamatan;
        int spinnerKecamatan = sp_KecamatanAdapter == null ? -1 : sp_KecamatanAdapter.getPosition(datakecamatan);
        if (spinnerKecamatan != -1)
            spkecamatan.setSelection(spinnerKecamatan);
    }


    private void SetSpinnerDesa(){
        String datadesa = dsdesa;
        int spinnerDesa = sp_DesaAdapter == null ? -1 : sp_DesaAdapter.getPosition(datadesa);
        if (spinnerDesa != -1)
            spdesa.setSelection(spinnerDesa);
    }



    private void ChooseImage()
    {
        // The picker opens only while external storage reports MEDIA_MOUNTED; otherwise a toast is
        // shown.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING))
            {
                Intent imageGallery = new Intent(Intent.ACTION_PICK);
                imageGallery.setType("image/*");
                startActivityForResult(imageGallery, RESULT_LOAD_IMAGE);
            }
            else
            {
                Toast.makeText(this, "No activity found to perform this task", Toast.LENGTH_SHORT).show();
            }
    }


    private void LoadGender(){
        //Gender
        final String[] arr = new String[]{"PRIA", "WANITA"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spgender.setAdapter(adapter);
        String compareValue = dsgender;

        // If dsgender is not one of the two entries, getPosition gives -1 and the spinner keeps
        // its first entry, "PRIA".
        int spinnerPosition = adapter.getPosition(compareValue);
        if (spinnerPosition != -1) {
            spgender.setSelection(spinnerPosition);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);


        // Only this activity's own pick request that came back OK with data is handled. A
        // cancelled pick leaves picturePath and the shown image as they were.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data)
        {
            Uri selectedImage = data.getData();
            // The MediaStore DATA column turns the content Uri into a file path, because the FTP
            // upload takes a path string rather than a Uri.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();

            bitmapku = BitmapFactory.decodeFile(picturePath);

            //ROTATE 90
            Matrix mat = new Matrix();
            // A quarter turn swaps the dimensions, so 4000×3000 becomes 3000×4000. createBitmap
            // may return the source object itself, which is why the original is recycled only when
            // a different bitmap came back.
            mat.postRotate(90);
            rotatedBMP = Bitmap.createBitmap(bitmapku, 0 , 0 , bitmapku.getWidth(), bitmapku.getHeight(), mat, true);

            if(rotatedBMP != bitmapku)
                bitmapku.recycle();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            rotatedBMP.compress(Bitmap.CompressFormat.JPEG, 50, bos);

            imageUser.setImageBitmap(rotatedBMP);

            // For example "/storage/emulated/0/DCIM/IMG_1.jpg" gives "IMG_1.jpg". A path with no
            // slash gives lastIndexOf −1, +1 is 0, and the whole string is kept.
            filename = picturePath.substring(picturePath.lastIndexOf("/")+1);
        }
    }

    //UPDATE DATA CUSTOMER YANG SUDAH ADA
    private class Update_DataCustomer extends AsyncTask<String,String,String>
    {
        String z = "";
        String nama, nohp, tanggal, bulan, tahun, alamat, provinsi, kabupaten, kecamatan, desa, keterangan, gender,sDate1,tgllahir;
        protected void onPreExecute()
        {
            pbbar.setVisibility(View.VISIBLE);
            // Every form value is read here on the UI thread, because doInBackground runs on a
            // worker thread that must not touch views.
            nama = tnama.getText().toString();
            nohp = tnohp.getText().toString();
            tanggal = sptanggal.getSelectedItem().toString();
            bulan = spbulan.getSelectedItem().toString();
            tahun = sptahun.getSelectedItem().toString();
            alamat = talamat.getText().toString();
            provinsi = spprovinsi.getSelectedItem().toString();
            kabupaten = spkota.getSelectedItem().toString();
            kecamatan = spkecamatan.getSelectedItem().toString();
            desa = spdesa.getSelectedItem().toString();
            keterangan = tketerangan.getText().toString();
            gender = spgender.getSelectedItem().toString();
            // Day "5", month "3" and year "1990" give "3/5/1990", with no zero padding.
            tgllahir = bulan+"/"+tanggal+"/"+tahun;

        }

        @Override
        protected void onPostExecute(String r)
        {
            pbbar.setVisibility(View.GONE);
            // z stays empty only if the update ran without an exception. Success goes straight to
            // the FTP upload, because this update already wrote the url column and dsid is already
            // known from Check_DataCustomer.
            if (z.equals("")) {
                Toast.makeText(getApplicationContext(), "Data Berhasil Diupdate", Toast.LENGTH_SHORT).show();
                new UploadFTP2().execute("");
            } else {
                Toast.makeText(getApplicationContext(), z, Toast.LENGTH_SHORT).show();
            }
        }






        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                Connection con = connGuffy.CONN_G();
                if (con == null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    // The WHERE clause targets the row whose id Check_DataCustomer left in dsid.
                    String query = "Update customer " +
                            "\n set " +
                            " nama = ?, " +
                            " nohp = ?, " +
                            " tgllahir = ?, " +
                            " alamat = ?, " +
                            " provinsi = ?, " +
                            " kabupaten = ?, " +
                            " kecamatan = ?, " +
                            " desa = ?, " +
                            " keterangan = ?, " +
                            " gender = ?, " +
                            " url = ? " +
                            " where id = ? ";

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
                            // The stored URL is Url_upload followed by phone, underscore and id.
                            // Phone 0812 with id 15 ends in "0812_15.jpg", the same remote name
                            // UploadFTP2 writes.
                            stmt.setString(11, Url_upload+nohp+"_"+dsid+".jpg");
                            stmt.setString(12, dsid);
                            // The statement gets a 10-second limit. A timeout or any other
                            // exception replaces z with the error text shown in onPostExecute.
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


    private class Save_DataCustomer extends AsyncTask<String,String,String>
    {
        String z = "";
        String nama, nohp, tanggal, bulan, tahun, alamat, provinsi, kabupaten, kecamatan, desa, keterangan, gender,tgllahir;
        /**
         * The timestamp is taken when the task object is built in Check_DataCustomer's
         * onPostExecute, not when the insert runs. Locale.ENGLISH keeps Latin digits whatever the
         * device language.
         */
        String dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());

        protected void onPreExecute()
        {
            pbbar.setVisibility(View.VISIBLE);
            nama = tnama.getText().toString();
            nohp = tnohp.getText().toString();
            tanggal = sptanggal.getSelectedItem().toString();
            bulan = spbulan.getSelectedItem().toString();
            tahun = sptahun.getSelectedItem().toString();
            alamat = talamat.getText().toString();
            provinsi = spprovinsi.getSelectedItem().toString();
            kabupaten = spkota.getSelectedItem().toString();
            kecamatan = spkecamatan.getSelectedItem().toString();
            desa = spdesa.getSelectedItem().toString();
            keterangan = tketerangan.getText().toString();
            gender = spgender.getSelectedItem().toString();
            tgllahir = bulan+"/"+tanggal+"/"+tahun;
        }

        @Override
        protected void onPostExecute(String r)
        {
            pbbar.setVisibility(View.GONE);
            if (z.equals("")) {
                Toast.makeText(getApplicationContext(), "Data Berhasil Disimpan", Toast.LENGTH_SHORT).show();
                // The new row's id is needed for the photo name, so a successful insert continues
                // with the id lookup.
                new LoadIdUser().execute();
            } else {
                Toast.makeText(getApplicationContext(), z, Toast.LENGTH_SHORT).show();
            }
        }






        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                Connection con = connGuffy.CONN_G();
                if (con == null)
                {
                    z = "Error in connection with SQL server";
                }
                else
                {
                    // No id or url is sent. LoadIdUser fetches the id afterward by client and
                    // phone, and UploadURLDatabase fills in the url.
                    String query = "Insert into customer  (client,nama,nohp,tgllahir,alamat,provinsi,kabupaten,kecamatan,desa,keterangan,tglregister,lasttrans,gender)  values " +
                            " ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, sql_EMAIL);
                    stmt.setString(2, nama.toUpperCase());
                    stmt.setString(3, nohp.toUpperCase());
                    stmt.setString(4, tgllahir);
                    stmt.setString(5, alamat.toUpperCase());
                    stmt.setString(6, provinsi.toUpperCase());
                    stmt.setString(7, kabupaten.toUpperCase());
                    stmt.setString(8, kecamatan.toUpperCase());
                    stmt.setString(9, desa.toUpperCase());
                    stmt.setString(10, keterangan.toUpperCase());
                    stmt.setString(11, dates);
                    // The same timestamp goes into both tglregister and lasttrans.
                    stmt.setString(12, dates);
                    stmt.setString(13, gender.toUpperCase());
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
     //CHECK CUSTOMER ADA ATAU TIDAK
    private class Check_DataCustomer extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;
        /**
         * The phone number is captured when the task is constructed, at the moment "YA" is
         * pressed.
         */
        String nomerhpUser = tnohp.getText().toString();

        protected void onPreExecute()
        {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String r)
        {
            pbbar.setVisibility(View.GONE);
            // When the connection is null or the query throws, isSuccess stays false and this
            // branch goes on to Save_DataCustomer without showing z. A connection problem
            // therefore surfaces from the insert task's toast.
            if(isSuccess)
            {
                new AlertDialog.Builder(CustomerTambah.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Data Eksis "+dsnohp)
                        .setMessage("Data Customer ini sdh Ada, Apakah Data akan Diupdate ?")
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                new Update_DataCustomer().execute();
                            }
                        })
                        .setNegativeButton("TIDAK", null)
                        .show();
            }
            else
            {

                new Save_DataCustomer().execute();

            }

        }

        @Override
        protected String doInBackground(String... params)
        {

            try
            {
                Connection con = connGuffy.CONN_G();
                if (con == null)
                {
                    z = "Koneksi Server Error";
                }
                else
                {
                    // The lookup matches on phone number alone, across every client value.
                    String query = "select id, nohp  from customer  where nohp = ? ";
                    PreparedStatement pstmt = con.prepareStatement(query);
                    pstmt.setString(1, nomerhpUser);
                    ResultSet rs = pstmt.executeQuery();

                    // Each matching row overwrites dsid and dsnohp, so with duplicates the last
                    // row returned wins. With no rows they keep their earlier values and isSuccess
                    // stays false.
                    while(rs.next()) {
                        dsid = rs.getString("id");
                        dsnohp = rs.getString("nohp");
                        isSuccess = true;
                    }

                    z = "Success";
                }
            }
            catch (Exception ex)
            {
                z = "Error retrieving data from table";
                isSuccess = false;
            }

            return z;
        }
    }

    //SIMPAN URL GAMBAR KE DATABASE
    private class UploadURLDatabase extends AsyncTask<String, String, String> {

        String msg = "";
        Boolean isSuccess = false;
        String urlku = "http://shop.example/store/customer/";
        String nohp = tnohp.getText().toString();
        /**
         * These initializers run when LoadIdUser's onPostExecute builds this task, after dsid has
         * been set. urlupload therefore carries the new id, for example a phone and id 15 give a
         * name ending "_15.jpg".
         */
        String urlupload = urlku +""+nohp+"_"+dsid+".jpg";

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            Connection con = connGuffy.CONN_G();

            try{
                // A null connection is turned into an SQLException so it shares the catch, log
                // line and failure toast with query errors.
                if (con == null) throw new SQLException("Koneksi Server Error");
                String SQL ="update customer set url = ? where id = ?";
                PreparedStatement pstmt = con.prepareStatement(SQL);
                pstmt.setString(1, urlupload);
                pstmt.setString(2, dsid);
                pstmt.executeUpdate();
                isSuccess = true;
            }catch (SQLException ex) {
                msg = ex.getMessage();
                Log.d("Gagal Upload Database", msg);
            }


            return msg;
        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            // Only a successful URL write continues to the FTP upload; a failure ends the chain
            // with a toast.
            if (isSuccess) {
                msg = "Inserted Successfully";
                pbbar.setVisibility(View.GONE);

                    new UploadFTP2().execute("");

            } else {
                Toast.makeText(getApplicationContext(), "URL Gagal Upload URL Database", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //AMBIL ID CUSTOMER YANG BARU DISIMPAN
    private class LoadIdUser extends AsyncTask<String,String,String> {
        String msg = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            // dsnohp is refreshed from the phone field on the UI thread so the background query
            // and the later URL use the typed number.
            dsnohp = tnohp.getText().toString();
        }

        @Override
        protected String doInBackground(String... strings) {
            Connection con = connGuffy.CONN_G();

            try{
                if (con == null) throw new SQLException("Koneksi Server Error");
                String SQL ="select id from customer where client = ? and nohp = ? ";
                PreparedStatement pstmt = con.prepareStatement(SQL);
                pstmt.setString(1, sql_EMAIL);
                pstmt.setString(2, dsnohp);
                ResultSet rs = pstmt.executeQuery();

                // The last matching id wins. isSuccess becomes true only when at least one row
                // matched client and phone.
                while (rs.next()){
                    dsid = rs.getString("id");

                    isSuccess = true;
                }
            }catch (SQLException ex) {
                isSuccess = false;
                msg = ex.getMessage();
                Log.d("Gagal Upload Database", msg);
            }


            return msg;

        }

        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            if (isSuccess) {
                new UploadURLDatabase().execute();

            } else {
                Toast.makeText(getApplicationContext(), "URL Gagal Upload", Toast.LENGTH_SHORT).show();
            }
        }
    }

//WILAYAH
    private class Fill_Desa extends AsyncTask<String, String, String> {
        String z = "";
        ArrayList<String> data = new ArrayList<String>();
        Boolean isSuccess = false;
        /**
         * This is read at construction, inside the district spinner's onItemSelected, so it is the
         * district just chosen.
         */
        String si_kec = spkecamatan.getSelectedItem().toString();


        @Override
        protected void onPreExecute() {
            // Several region loads can overlap while the cascade runs, and whichever finishes
            // first hides the shared progress bar.
            pbbar.setVisibility(View.VISIBLE);
            data.clear();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // On success, even an empty result replaces the village adapter. On failure the
            // previous adapter stays and a toast says so.
            if (isSuccess) {
                pbbar.setVisibility(View.GONE);
                sp_DesaAdapter = new ArrayAdapter(getApplicationContext(),
                        android.R.layout.simple_list_item_1, data);
                spdesa.setAdapter(sp_DesaAdapter);

            } else {
                pbbar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Desa GAGAL", Toast.LENGTH_LONG).show();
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
                    String sql = "select name \n" +
                            "from Indo_villages where district_id =  (select id from Indo_districts where name = ? ) order by name ";

                    PreparedStatement stmt = con.prepareStatement(sql);
                    stmt.setString(1, si_kec);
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Unlike Fill_Desa, a failed district load shows nothing and keeps the previous
            // adapter.
            if (isSuccess) {
                pbbar.setVisibility(View.GONE);
                sp_KecamatanAdapter = new ArrayAdapter(getApplicationContext(),
                        android.R.layout.simple_list_item_1, data);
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
                    String sql = "select name \n" +
                            "from Indo_districts where regency_id =  (select id from Indo_regencies where name = ? ) order by name ";

                    PreparedStatement stmt = con.prepareStatement(sql);
                    stmt.setString(1, si_kota);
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
//LOAD Kota
    private class Fill_Kota extends AsyncTask<String, String, String> {
        String z = "";
        ArrayList<String> data = new ArrayList<String>();
        Boolean isSuccess = false;
        /**
         * The selected province is captured inside the province spinner's onItemSelected, when
         * this task is built.
         */
        String si_provinsi = spprovinsi.getSelectedItem().toString();


        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
            data.clear();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isSuccess) {
                pbbar.setVisibility(View.GONE);
                sp_KotaAdapter = new ArrayAdapter(getApplicationContext(),
                        android.R.layout.simple_list_item_1, data);
                spkota.setAdapter(sp_KotaAdapter);

            } else {
                pbbar.setVisibility(View.GONE);
            }
            SetSpinnerKota();
        }

        @Override
        protected String doInBackground(String... params) {


            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String sql = "select name \n" +
                            "from Indo_regencies where province_id =  (select id from Indo_provinces where name = ? )  order by name ";

                    PreparedStatement stmt = con.prepareStatement(sql);
                    stmt.setString(1, si_provinsi);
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
//LOAD PROVINSI
    private class Fill_Provinsi extends AsyncTask<String, String, String> {
        String z = "";
        ArrayList<String> data = new ArrayList<String>();
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (isSuccess) {
                pbbar.setVisibility(View.GONE);
                sp_ProvinsiAdapter = new ArrayAdapter(getApplicationContext(),
                        android.R.layout.simple_list_item_1, data);
                spprovinsi.setAdapter(sp_ProvinsiAdapter);

            } else {
                pbbar.setVisibility(View.GONE);
            }
            // This runs on both success and failure, reselecting dsprovinsi when the loaded list
            // contains it.
            SetSpinnerProvinsi();
        }

        @Override
        protected String doInBackground(String... params) {


            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "Koneksi Server Error";
                } else {
                    String sql = "select name \n" +
                            "from Indo_provinces  order by name ";

                    PreparedStatement stmt = con.prepareStatement(sql);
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

    //UPLOAD FILE IMAGE
    private class UploadFTP2 extends AsyncTask<String, String, String> {

        /**
         * The returned z is ignored; onPostExecute decides only on isSuccess.
         */
        String z = " ";
        String server = "shop.example";
        int port = 21;
        String user = "customer@shop.example";
        String pass = "FTP_PASSWORD";

        /**
         * The phone is captured at construction, so the remote name uses the number in the field
         * when the upload was started.
         */
        String nohpuser = tnohp.getText().toString();
        Boolean isSuccess = false;
        @Override
        protected void onPreExecute() {
            pbbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            FTPClient client = new FTPClient();
            try {
                client.connect(server, port);
                client.login(user, pass);
                // Passive mode makes the client open the data connection to the server, the usual
                // setting when a device sits behind NAT.
                client.enterLocalPassiveMode();

                System.out.println("Connected");
                // FTPUtil is asked to remove any existing file named for this phone and id before
                // the upload, so saving again replaces the customer's photo.
                FTPUtil.deletefileexist(client, Url_upload + nohpuser + "_" + dsid + ".jpg");

                // The local file at picturePath is sent under the remote name phone_id.jpg.
                // isSuccess takes the helper's result.
                isSuccess = FTPUtil.uploadSingleFile(client, picturePath, nohpuser + "_" + dsid + ".jpg");

                client.logout();
                client.disconnect();
                System.out.println("Disconnected");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                Toast.makeText(getApplicationContext(), "File telah diupload", Toast.LENGTH_SHORT).show();
                System.out.println("File uploaded");
            } else {
                Toast.makeText(getApplicationContext(), "File Gagal Diupload", Toast.LENGTH_SHORT).show();
            }
            // The bar is hidden after either toast, ending the save chain's visible progress.
            pbbar.setVisibility(View.GONE);
        }
    }



}
