/*
 * An Android screen that signs the user in through Google Sign-In, shows their name, email and
 * photo, and lets them edit five business fields that are saved to a remote SQL table named client
 * and mirrored in a local store through Db_Account. Sign-in results from the account chooser
 * (onActivityResult) and from silent sign-in at start (getCache) both pass through
 * handleSignInResult, which sets stemail and stnama and fills the business fields from the local
 * store. Saving runs CheckEmail, which looks up stemail on the server and then starts UpdateData
 * when a row exists or AddData when none does. Both of those copy the edit fields into the st*
 * fields before their background work and, on success, replace the local rows with those values.
 * The st* fields are shared between the UI thread and the background tasks, and every task stores
 * its progress dialog in the shared myDialog.
 */
package com.valtatia.ukmmarketing.Account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.Tools.ProgressDialogku;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class Profile extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code passed with the sign-in intent; onActivityResult only treats a result as a
     * sign-in when its code matches this value.
     */
    public static final int LOGIN_GOOGLE_NUMBER = 10;

    /**
     * Every sign-in, sign-out and silent sign-in call goes through this client. Because it is
     * built with enableAutoManage, its connection follows the activity lifecycle.
     */
    private GoogleApiClient googleApiClient;

    TextView tnama, temail;

    Button button_login, button_logout,btnsimpan;
    /**
     * stemail and stnama come from the signed-in account in handleSignInResult. The five business
     * values are copied from the edit fields in each task's onPreExecute. sturl stays empty and is
     * written to the url column on insert and update.
     */
    String stemail, stnama,stnamausaha,stalamatusaha,sttelpusaha,stnamaowner,sttelpowner,sturl;
    ImageView imageView;

    Db_Account dbAccount;
    ProgressDialog myDialog;
    ConnGuffy connGuffy;

    /**
     * Filled by CheckEmail on its background thread from the server row that matches stemail.
     */
    String SqlIdUser,SqlEmail,SqlNamaAkun;
    String SqlnamaUsaha,SqlAlamatUsaha,SqlTelpUsaha, SqlPemilik,SqlTelpPemilik;

    EditText  tnamausaha,talamatusaha,ttelpusaha,tnamaowner,ttelpowner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Local account store. LoadDataSql replaces this instance with a new one each time it
        // runs.
        dbAccount = new Db_Account(this);
        connGuffy = new ConnGuffy();

        // requestEmail asks for the email address. handleSignInResult puts it into stemail, which
        // keys every server query and the local insert.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // The activity is passed twice: once as the lifecycle owner for auto-management and once
        // as the listener whose onConnectionFailed receives connection failures.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        temail = findViewById(R.id.temail);
        tnama = findViewById(R.id.tnama);
        button_login = findViewById(R.id.btnlogin);
        button_logout = findViewById(R.id.btnlogout);
        imageView = findViewById(R.id.iv_user);

        btnsimpan = findViewById(R.id.btn_simpan);
        tnamausaha = findViewById(R.id.et_namausaha);
        talamatusaha = findViewById(R.id.et_alamatusaha);
        ttelpusaha = findViewById(R.id.et_telpusaha);
        tnamaowner = findViewById(R.id.et_namaowner);
        ttelpowner = findViewById(R.id.et_telpowner);

        // Name and email stay blank and the save button stays hidden until a sign-in result
        // arrives. Only updateUI(true) makes the save button visible again.
        sturl="";
        temail.setText("");
        tnama.setText("");
        btnsimpan.setVisibility(View.GONE);

        btnsimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the positive button starts the save chain. The negative button has a null
                // listener, so it just closes the dialog.
                new AlertDialog.Builder(Profile.this)
                        .setIcon(android.R.drawable.ic_dialog_info).setTitle("Check Data")
                        .setMessage("Apakah Data akan Disimpan ?")

                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new CheckEmail().execute();
                            }
                        }).setNegativeButton("TIDAK", null).show();
            }
        });

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The sign-in intent is launched from inside the sign-out callback, so the chooser
                // opens only after the previous session has been cleared.
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                                startActivityForResult(intent, LOGIN_GOOGLE_NUMBER);

                            }
                        });

            }
        });

        button_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                // On success, updateUI(false) hides the save and logout buttons
                                // and clears every field and the photo. On failure the screen
                                // stays as it was.
                                if (status.isSuccess()) {
                                    updateUI(false);
                                    Toast.makeText(Profile.this, "Logout Berhasil", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(Profile.this, "Logout Gagal", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        // The chooser is launched on every onCreate, including recreation, while onStart also
        // tries a silent sign-in. Any exception from the launch is ignored.
        try{
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(intent, LOGIN_GOOGLE_NUMBER);
        }catch (Exception e){

        }



    }

    @Override
    public void onStart() {
        super.onStart();
        //silent sign in if the user has already signed in
        getCache();
    }

    /**
     * silentSignIn may already be complete when cached credentials are valid. In that case the
     * result is handled at once; otherwise the callback handles it later. Both paths go through
     * handleSignInResult, so a failed silent sign-in runs updateUI(false) and clears the fields.
     */
    private void getCache() {
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (opr.isDone()) {
            GoogleSignInResult googleSignInResult = opr.get();
            handleSignInResult(googleSignInResult);
        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    /**
     * On success this sets up the signed-in state in a fixed order: buttons, then name and email,
     * then photo, then local business data. stemail has to be set here before any save, because
     * CheckEmail, AddData and UpdateData all query by it.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            updateUI(true);
            GoogleSignInAccount account = result.getSignInAccount();

            tnama.setText(account.getDisplayName());
            temail.setText(account.getEmail());
            // The values are read back from the views and used by the server queries and by
            // SqlAddData.
            stemail=temail.getText().toString();
            stnama=tnama.getText().toString();

            //load user image using Glide
            RequestOptions requestOptions = new RequestOptions();
            // The default user drawable serves as both placeholder and error image, so a missing
            // photo URL or a failed load shows it. Disk and memory caching are both off, so the
            // photo is fetched again on each sign-in.
            Glide.with(this).load(account.getPhotoUrl())
                    .apply(requestOptions
                            .placeholder(R.drawable.user)
                            .error(R.drawable.user)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .dontAnimate())
                    .listener(new RequestListener<Drawable>() {
                        // Returning false in both callbacks lets Glide apply the error drawable or
                        // the loaded image to the view as usual.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);

            // Runs after every successful sign-in, whether silent or from the chooser, so the
            // business fields show the last locally saved values.
            LoadDataSql();

        } else {
            updateUI(false);
        }
    }


    @Override
    public void onBackPressed() {

        // Back always returns RESULT_OK with the extra "key" set to "1", whatever the sign-in
        // state, and then closes the screen.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("key","1");
        setResult(RESULT_OK, returnIntent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed chooser result shows a prompt toast and leaves the UI as it is.
        // Any other request code shows the login-failed toast.
        if (requestCode == LOGIN_GOOGLE_NUMBER) {

            if (resultCode==RESULT_OK) {
                // The intent data is parsed into a result, and handleSignInResult decides from
                // isSuccess whether to show the account.
                GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(googleSignInResult);
            }else{
                Toast.makeText(this, "Pilih Akun Anda yang muncul untuk Login . . !!", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(this, "Login gagal", Toast.LENGTH_SHORT).show();
        }

    }

    //update ui, which means, updating our views
    private void updateUI(boolean isLogin) {
        // updateUI(true) only toggles buttons, because the caller fills the fields.
        // updateUI(false) also resets name, email, photo and all five business fields.
        if (isLogin) {
            btnsimpan.setVisibility(View.VISIBLE);
            button_logout.setVisibility(View.VISIBLE);
            button_login.setVisibility(View.GONE);

        } else {
            button_logout.setVisibility(View.GONE);
            button_login.setVisibility(View.VISIBLE);

            btnsimpan.setVisibility(View.GONE);

            tnama.setText("");
            temail.setText("");
            imageView.setImageResource(R.drawable.user);


            tnamausaha.setText("");
            talamatusaha.setText("");
            ttelpusaha.setText("");
            tnamaowner.setText("");
            ttelpowner.setText("");

        }
    }

    /**
     * Receives connection failures from the auto-managed client. Nothing is done here, so a
     * failure leaves the screen unchanged.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Exceptions are swallowed, so SqlAddData, which the tasks call right after this, still runs.
     */
    public void SqlDeleteDataAll(){
        try{

            dbAccount.deleteDataAll();

        }catch (Exception e){
        }
    }

    /**
     * Called right after SqlDeleteDataAll, so the local store ends up holding one row with the
     * values just sent to the server.
     */
    public void SqlAddData(){
        dbAccount.insertData(stemail,stnama,stnamausaha,stalamatusaha,sttelpusaha,stnamaowner,sttelpowner);
    }

    /**
     * Filled from the first local row. Only the five business values are put into the views.
     */
    String ID,EMAIL,NAMA,NAMAUSAHA,ALAMATUSAHA,NOTELPUSAHA,PEMILIK,NOTELPPEMILIK;
    private void LoadDataSql(){
        try{
            // Columns are read by position 0 to 7 (id, email, name, then the five business
            // values), so this order must match the table that getAllData returns. With an empty
            // table, moveToFirst returns false and getString throws; the catch swallows that, so
            // the edit fields keep their current text.
            dbAccount = new Db_Account(this);
            Cursor res = dbAccount.getAllData();
            res.moveToFirst();

            ID = res.getString(0);
            EMAIL = res.getString(1);
            NAMA = res.getString(2);
            NAMAUSAHA = res.getString(3);
            ALAMATUSAHA = res.getString(4);
            NOTELPUSAHA = res.getString(5);
            PEMILIK = res.getString(6);
            NOTELPPEMILIK = res.getString(7);

            dbAccount.close();

            tnamausaha.setText(NAMAUSAHA);
            talamatusaha.setText(ALAMATUSAHA);
            ttelpusaha.setText(NOTELPUSAHA);
            tnamaowner.setText(PEMILIK);
            ttelpowner.setText(NOTELPPEMILIK);


        }catch (Exception e){

        }
    }

    /**
     * Decides between insert and update. isSuccess means a row matched, and isChecked means the
     * query finished. For example, a null connection leaves both false and shows the z3 message; a
     * finished query with no match leaves isChecked true, so AddData runs.
     */
    private class CheckEmail extends AsyncTask<String,String,String> {
        String message = "";
        Boolean isSuccess = false;
        Boolean isChecked = false;

        @Override
        protected void onPreExecute(){
            // The dialog goes into the shared myDialog so onPostExecute can dismiss it. The
            // dismiss happens before the next task opens its own dialog.
            myDialog = ProgressDialogku.showProgressDialog(Profile.this,"Check Email");
        }

        @Override
        protected void onPostExecute(String s){
            myDialog.dismiss();
            if (isSuccess) {
                new UpdateData().execute();
            }else if (isChecked){
                new AddData().execute();
            }else{
                Toast.makeText(Profile.this, message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings){

            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if(con==null){
                    message = "(z3) Koneksi Error !";
                }
                else {

                    String query = "select id,email, nama,namausaha,alamatusaha,telpusaha,namaowner,telpowner  from client " +
                            "  where email = ? ";

                    PreparedStatement cmd = con.prepareStatement(query);
                    // Sets a 10-second limit on the query. A timeout or any other failure lands in
                    // the catch, which sets the z6 message, and isChecked stays false.
                    cmd.setQueryTimeout(10);
                    cmd.setString(1, stemail);
                    ResultSet rs = cmd.executeQuery();

                    // Only the first matching row is read.
                    if(rs.next()){
                        SqlIdUser = rs.getString("id");
                        SqlEmail = rs.getString("email");
                        SqlNamaAkun = rs.getString("nama");

                        SqlnamaUsaha = rs.getString("namausaha");
                        SqlAlamatUsaha = rs.getString("alamatusaha");
                        SqlTelpUsaha = rs.getString("telpusaha");
                        SqlPemilik = rs.getString("namaowner");
                        SqlTelpPemilik = rs.getString("telpowner");

                        isSuccess = true;

                        message = "(z4) Email Sudah Terdaftar";

                    } else {
                        isSuccess = false;

                        message = "(z5) Email Belum Terdaftar";
                    }
                    // This is reached only when the query returned, whether or not a row matched.
                    // An exception thrown earlier skips it, so the save chain stops at a toast.
                    isChecked = true;


                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
                message = "(z6) Cek Data User ID Error !";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return message;
        }
    }

    /**
     * Reads the business columns for stemail from the server and writes them to the edit fields.
     * If no row matches, the st* fields keep the snapshot taken in onPreExecute, so the views are
     * rewritten with their own text.
     */
    private class LoadData extends AsyncTask<String,String,String> {
        String message = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute(){
            myDialog = ProgressDialogku.showProgressDialog(Profile.this,"Load Data");

            // The snapshot is taken on the UI thread because the views must be read there. It is
            // also the fallback value when the query finds nothing.
            stnamausaha = tnamausaha.getText().toString();
            stalamatusaha = talamatusaha.getText().toString();
            sttelpusaha = ttelpusaha.getText().toString();
            stnamaowner = tnamaowner.getText().toString();
            sttelpowner = ttelpowner.getText().toString();
        }

        @Override
        protected void onPostExecute(String s){
            myDialog.dismiss();
            if (isSuccess) {
                tnamausaha.setText(stnamausaha);
                talamatusaha.setText(stalamatusaha);
                ttelpusaha.setText(sttelpusaha);
                tnamaowner.setText(stnamaowner);
                ttelpowner.setText(sttelpowner);

            }
        }

        @Override
        protected String doInBackground(String... strings){
            String datetimeupdate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            try {
                Connection con = connGuffy.CONN_G();
                if(con==null){
                    message = "(z9) Error in connection with SQL server";
                }
                else {

                    String query = "select namausaha,alamatusaha,telpusaha,namaowner,telpowner from client " +
                            "  where email = ? ";

                    PreparedStatement cmd = con.prepareStatement(query);
                    cmd.setString(1, stemail);
                    ResultSet rs = cmd.executeQuery();

                    // When several rows match, each one overwrites the st* fields, so the last row
                    // wins.
                    while(rs.next()){
                        HashMap<String, String> datanum = new HashMap<String, String>();


                        stnamausaha = rs.getString("namausaha");
                        stalamatusaha = rs.getString("alamatusaha");
                        sttelpusaha = rs.getString("telpusaha");
                        stnamaowner = rs.getString("namaowner");
                        sttelpowner = rs.getString("telpowner");

                    }

                    message = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess=true;

                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
            }

            return message;
        }
    }

    /**
     * Inserts a new client row for stemail. On success the local store is replaced with the same
     * values, and no toast is shown.
     */
    private class AddData extends AsyncTask<String,String,String> {
        String message = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute(){
            myDialog = ProgressDialogku.showProgressDialog(Profile.this,"Register Data");

            // The views are read here on the UI thread; doInBackground then binds these fields
            // into the insert.
            stnamausaha = tnamausaha.getText().toString();
            stalamatusaha = talamatusaha.getText().toString();
            sttelpusaha = ttelpusaha.getText().toString();
            stnamaowner = tnamaowner.getText().toString();
            sttelpowner = ttelpowner.getText().toString();
        }

        @Override
        protected void onPostExecute(String s){
            myDialog.dismiss();
            // Delete comes before add, so the local store holds just this one profile row.
            if (isSuccess) {
                SqlDeleteDataAll();
                SqlAddData();


            }else{
                Toast.makeText(Profile.this, "Register Failed...!!!", Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        protected String doInBackground(String... strings){
            // The timestamp uses month/day/four-digit-year and 24-hour time. The English locale
            // keeps the format from depending on the device language.
            String datetimeupdate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if(con==null){
                    message = "(z9) Error in connection with SQL server";
                }
                else {

                    String query = "insert into client " +
                            "      (email " +
                            "     ,nama " +
                            "     ,tglregister " +
                            "     ,lastupdate " +
                            "      ,namausaha " +
                            "      ,alamatusaha " +
                            "      ,telpusaha " +
                            "      ,url " +
                            "      ,namaowner " +
                            "      ,telpowner) " +
                            "values " +
                            "      (? " +
                            "     ,? " +
                            "     ,? " +
                            "     ,? " +
                            "     ,? " +
                            "     ,? " +
                            "     ,? " +
                            "     ,? " +
                            "     ,? " +
                            "     ,?)";


                    // Parameters 1 to 10 follow the column list in order. Registration time and
                    // last-update time both receive the same timestamp.
                    PreparedStatement cmd = con.prepareStatement(query);
                    cmd.setString(1, stemail);
                    cmd.setString(2, stnama);
                    cmd.setString(3, datetimeupdate);
                    cmd.setString(4, datetimeupdate);
                    cmd.setString(5, stnamausaha);
                    cmd.setString(6, stalamatusaha);
                    cmd.setString(7, sttelpusaha);
                    cmd.setString(8, sturl);
                    cmd.setString(9, stnamaowner);
                    cmd.setString(10, sttelpowner);
                    // Any SQL failure, such as a rejected insert, skips isSuccess=true and leads
                    // to the "Register Failed" toast.
                    cmd.executeUpdate();
                    message = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess=true;

                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return message;
        }
    }

    /**
     * Rewrites the client row for stemail with the current edit fields. On success it shows a
     * toast and replaces the local store.
     */
    private class UpdateData extends AsyncTask<String,String,String> {
        String message = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute(){
            myDialog = ProgressDialogku.showProgressDialog(Profile.this,"Update Data");

            // The views are read on the UI thread before the background update binds these values.
            stnamausaha = tnamausaha.getText().toString();
            stalamatusaha = talamatusaha.getText().toString();
            sttelpusaha = ttelpusaha.getText().toString();
            stnamaowner = tnamaowner.getText().toString();
            sttelpowner = ttelpowner.getText().toString();
        }

        @Override
        protected void onPostExecute(String s){
            myDialog.dismiss();
            if (isSuccess) {
                Toast.makeText(Profile.this, "Update Data Berhasil", Toast.LENGTH_SHORT).show();
                // The local store is replaced only after the server update has succeeded, so both
                // stores hold the same values.
                SqlDeleteDataAll();
                SqlAddData();

            }else{
                Toast.makeText(Profile.this, "Update Data GAGAL", Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        protected String doInBackground(String... strings){
            String datetimeupdate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            Connection con = null;
            try {
                con = connGuffy.CONN_G();
                if(con==null){
                    message = "(z9) Error in connection with SQL server";
                }
                else {

                    // The email is set to the same value it is matched on, so it never changes.
                    // tglregister is not in the SET list, so the original registration time is
                    // kept.
                    String query = "update client SET " +
                                "      email = ?" +
                                "       ,nama = ?" +
                                "       ,lastupdate  = ?" +
                                "       ,namausaha = ?" +
                                "       ,alamatusaha  = ?" +
                                "       ,telpusaha  = ?" +
                                "       ,url = ?" +
                                "       ,namaowner = ?" +
                                "       ,telpowner = ?" +
                                "  where email = ? ";


                    PreparedStatement cmd = con.prepareStatement(query);
                    // Parameter 10 is the WHERE value. Parameters 1 to 9 follow the SET list in
                    // order.
                    cmd.setString(1, stemail);
                    cmd.setString(2, stnama);
                    cmd.setString(3, datetimeupdate);
                    cmd.setString(4, stnamausaha);
                    cmd.setString(5, stalamatusaha);
                    cmd.setString(6, sttelpusaha);
                    cmd.setString(7, sturl);
                    cmd.setString(8, stnamaowner);
                    cmd.setString(9, sttelpowner);
                    cmd.setString(10, stemail);
                    cmd.executeUpdate();
                    message = "(z10) Berhasil Mendaftar, Silahkan Login";
                    isSuccess=true;

                }
            }
            catch (Exception ex)
            {
                isSuccess = false;
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }

            return message;
        }
    }

}
