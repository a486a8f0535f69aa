/*
 * Dialog for editing one supplier, identified by the id given to the constructor. onCreate binds
 * the three fields and starts LoadData, which fills them from the master_suplier row with that id.
 * Simpan starts UpdateData, which writes the trimmed, upper-cased fields back to the same row and
 * dismisses the dialog only when a row was changed. Each task gets its own connection from
 * ConnGuffy.
 */
package com.valtatia.ukmmarketing.SuplierKreditur;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Dialog that loads one master_suplier row by id and saves its changed name, phone and address.
 */
public class SuplierEdit extends Dialog {

    /**
     * Supplier id, bound as a string parameter in both the select and the update.
     */
    public String intentKode;
    EditText tsuplier, tnotelp, talamat;
    Button btnsimpan;
    ConnGuffy connGuffy;

    public SuplierEdit(Context context, String intentKode) {
        super(context);
        this.intentKode = intentKode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_suplier_edit);
        connGuffy = new ConnGuffy();
        tsuplier = (EditText) findViewById(R.id.txt_namasuplier);
        tnotelp = (EditText) findViewById(R.id.txt_notelpsuplier);
        talamat = (EditText) findViewById(R.id.txt_alamatsuplier);
        btnsimpan = (Button) findViewById(R.id.btn_simpan);
        btnsimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new UpdateData, which reads the three fields at that moment.
                new UpdateData().execute();
            }
        });
        // Runs right after the views are bound; until it finishes the fields are empty.
        new LoadData().execute();
    }

    private class LoadData extends AsyncTask<String, String, String> {
        String suplier, notelp, alamat;
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                tsuplier.setText(suplier);
                tnotelp.setText(notelp);
                talamat.setText(alamat);
            } else {
                Toast.makeText(getContext(), "Gagal Load Data Suplier", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con != null) {
                    PreparedStatement stmt = con.prepareStatement("select suplier,notelp,alamat from master_suplier where id = ?");
                    stmt.setString(1, intentKode);
                    ResultSet rs = stmt.executeQuery();
                    // No row with this id leaves isSuccess false, so the failure toast appears and
                    // the fields stay empty.
                    if (rs.next()) {
                        suplier = rs.getString("suplier");
                        notelp = rs.getString("notelp");
                        alamat = rs.getString("alamat");
                        isSuccess = true;
                    }
                    // Reached only when the query did not throw; the exception path goes straight
                    // to the catch.
                    con.close();
                }
            } catch (Exception ex) {
                isSuccess = false;
            }
            return "";
        }
    }

    /**
     * The three field initialisers read the EditTexts on the UI thread when the task is created,
     * so doInBackground works only with these strings and never touches the views.
     */
    private class UpdateData extends AsyncTask<String, String, String> {
        Boolean isSuccess = false;
        String stsuplier = tsuplier.getText().toString().trim();
        String stnotelp = tnotelp.getText().toString().trim();
        String stalamat = talamat.getText().toString().trim();

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                Toast.makeText(getContext(), "Disimpan...!!!", Toast.LENGTH_SHORT).show();
                // Dismissed only on success, so after a failure the typed values remain for
                // another try.
                dismiss();
            } else {
                Toast.makeText(getContext(), "Gagal...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con != null) {
                    PreparedStatement stmt = con.prepareStatement("update master_suplier set suplier = ?, notelp = ?, alamat = ? where id = ?");
                    // Every field is stored upper-case, the phone number and address included.
                    stmt.setString(1, stsuplier.toUpperCase());
                    stmt.setString(2, stnotelp.toUpperCase());
                    stmt.setString(3, stalamat.toUpperCase());
                    stmt.setString(4, intentKode);
                    // Counts as saved only when the update changed a row; an id that matches no
                    // row gives 0, the failure toast, and the dialog stays open.
                    isSuccess = stmt.executeUpdate() > 0;
                    con.close();
                }
            } catch (Exception ex) {
                isSuccess = false;
            }
            return "";
        }
    }
}
