/*
 * Lists the broadcast templates stored on the server for the key intentKode, highest id first.
 * onCreate sets the layout and starts LoadTemplate; its background step fills data. onPostExecute
 * then gives data to the ListView and installs the click handler.
 */
package com.valtatia.ukmmarketing.Form.Marketing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Dialog listing the broadcast templates saved under an email. Choosing one reopens BroadcastWa
 * with it and closes the activity the dialog was opened from.
 */
public class BroadcastTemplate extends Dialog {

    /**
     * Bound as the imei query parameter and forwarded to BroadcastWa as pe_email, so one value
     * serves both.
     */
    public String intentKode;
    /**
     * Must be an Activity, since the click handler casts it to finish the host.
     */
    Context context;
    ListView listView;
    ConnGuffy connGuffy;

    public BroadcastTemplate(Context context, String intentKode) {
        super(context);
        this.context = context;
        this.intentKode = intentKode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; Android rejects window feature requests made after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_broadcast_template);
        connGuffy = new ConnGuffy();
        listView = (ListView) findViewById(R.id.lv_template);
        new LoadTemplate().execute();
    }

    private class LoadTemplate extends AsyncTask<String, String, String> {
        /**
         * Filled in the background and read on the UI thread only after doInBackground has
         * returned.
         */
        ArrayList<String> data = new ArrayList<>();
        Boolean isSuccess = false;

        @Override
        protected void onPostExecute(String r) {
            // A null connection also leaves isSuccess false, so it is reported the same way as an
            // SQL error.
            if (!isSuccess) {
                Toast.makeText(getContext(), "Gagal Load Template", Toast.LENGTH_SHORT).show();
                return;
            }
            listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, data));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, BroadcastWa.class);
                    // position indexes data directly, since the ArrayAdapter shows data in the
                    // same order.
                    intent.putExtra("pe_BroadcastWa_template", data.get(position));
                    intent.putExtra("pe_email", intentKode);
                    context.startActivity(intent);
                    // dismiss runs before finish, so the dialog window is removed while its
                    // activity still exists.
                    dismiss();
                    ((Activity) context).finish();
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con != null) {
                    // "id desc" puts the highest id first.
                    PreparedStatement stmt = con.prepareStatement("select template from broadcast_template where imei = ? order by id desc");
                    stmt.setString(1, intentKode);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        data.add(rs.getString("template"));
                    }
                    con.close();
                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
            }
            return "";
        }
    }
}
