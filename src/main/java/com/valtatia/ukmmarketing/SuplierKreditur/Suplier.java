/*
 * Shows the supplier screen layout and installs its toolbar as the support action bar; onCreate
 * assigns none of the declared view, id, connection or dialog fields.
 */
package com.valtatia.ukmmarketing.SuplierKreditur;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.R;

public class Suplier extends AppCompatActivity {

    EditText tsuplier,tnotelp,talamat;
    Button btnsimpan;
    ImageView ivsuplier;
    ListView listView;
    String stIdSuplier,stURLSuplier;



    ConnGuffy connGuffy;
    ProgressDialog myDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before findViewById, which searches only the inflated layout.
        setContentView(R.layout.activity_suplier);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
