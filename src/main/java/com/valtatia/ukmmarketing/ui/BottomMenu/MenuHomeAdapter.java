/*
 * Fills a RecyclerView with home menu cards and turns a tap on a card into an activity launch. The
 * click handler reloads the saved account through LoaddataSQL on every tap and checks the email it
 * finds. A missing email opens Profile. Otherwise the card's label is mapped to a code and then to
 * an activity. The item's data string is passed on as the pe_email extra.
 */
package com.valtatia.ukmmarketing.ui.BottomMenu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.Akuntansi.Transaksi;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.Karyawan.Absensi;
import com.valtatia.ukmmarketing.Produk.Produk;
import com.valtatia.ukmmarketing.R;

import java.util.ArrayList;

public class MenuHomeAdapter extends RecyclerView.Adapter<MenuHomeAdapter.MyViewHolder> {

    Context mContext;
    private ArrayList<MenuHome> dataList;
    Db_Account dbAccount;
    /**
     * Shared between LoaddataSQL, which writes them, and the click handler, which decides from
     * EMAIL alone; their values are those of the most recent tap.
     */
    String ID, EMAIL, NAMA, NAMAUSAHA, ALAMATUSAHA, NOTELPUSAHA, PEMILIK, NOTELPPEMILIK;

    public MenuHomeAdapter(Context mContext, ArrayList<MenuHome> menulist) {
        this.mContext = mContext;
        this.dataList = menulist;
    }

    /**
     * Reads the account from the first row of getAllData, columns 1 to 7, into the fields above.
     * Any exception, including reading from a result with no rows, leaves every field as an empty
     * string. Closing the cursor and the helper in finally means each call opens and releases its
     * own connection.
     */
    public void LoaddataSQL(){
        dbAccount = new Db_Account(mContext);
        Cursor cursor = null;
        try{
            cursor = dbAccount.getAllData();
            cursor.moveToFirst();
            EMAIL = cursor.getString(1);
            NAMA = cursor.getString(2);
            NAMAUSAHA = cursor.getString(3);
            ALAMATUSAHA = cursor.getString(4);
            NOTELPUSAHA = cursor.getString(5);
            PEMILIK = cursor.getString(6);
            NOTELPPEMILIK = cursor.getString(7);
        }catch (Exception e){
            ID="";
            EMAIL="";
            NAMA="";
            NAMAUSAHA="";
            ALAMATUSAHA="";
            NOTELPUSAHA="";
            PEMILIK="";
            NOTELPPEMILIK="";
        }finally { if (cursor != null) { cursor.close(); } dbAccount.close(); }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters, but attachToRoot is false because
        // RecyclerView adds the view to itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_bottom_menu, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tmenu.setText(dataList.get(position).getMenu());
        holder.tketerangan.setText(dataList.get(position).getKeterangan());

        // The listener is replaced on each bind so that it follows the item now bound to this
        // holder.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account is read on each tap rather than once, so a profile saved after the
                // adapter was built is seen.
                LoaddataSQL();
                if(EMAIL == null || EMAIL.equals("")){
                    Intent intent = new Intent(mContext, Profile.class);
                    mContext.startActivity(intent);
                }else {
                    // Two steps: the label gives a code and the code picks the activity; for
                    // example "Transaksi" gives 0 and starts Transaksi. An unknown label keeps -1
                    // and matches no case, so the tap does nothing.
                    int viewtype = -1;
                    switch (dataList.get(position).getMenu()) {
                        case "Transaksi":
                            viewtype = 0;
                            break;
                        case "Absensi":
                            viewtype = 1;
                            break;
                        case "Karyawan":
                            viewtype = 2;
                            break;
                    }
                    switch (viewtype) {
                        case 0: {
                            Intent goin = new Intent(mContext, Transaksi.class);
                            // The value comes from the tapped item, not from the database row just
                            // loaded.
                            goin.putExtra("pe_email",dataList.get(position).getData());
                            mContext.startActivity(goin);
                            break;
                        }
                        case 1: {
                            Intent goin = new Intent(mContext, Absensi.class);
                            goin.putExtra("pe_email",dataList.get(position).getData());
                            mContext.startActivity(goin);
                            break;
                        }
                        case 2: {
                            Intent goin = new Intent(mContext, Produk.class);
                            goin.putExtra("pe_email",dataList.get(position).getData());
                            mContext.startActivity(goin);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Treats a missing list as empty.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Caches the card's views by id once per holder; imageView is looked up but not set by this
     * adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tmenu;
        private TextView tketerangan;

        ImageView imageView;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            tmenu = itemView.findViewById(R.id.tmenu);
            tketerangan = itemView.findViewById(R.id.tketerangan);
            imageView = itemView.findViewById(R.id.iv_menu);
            cardView = itemView.findViewById(R.id.cv_menu);
        }
    }
}
