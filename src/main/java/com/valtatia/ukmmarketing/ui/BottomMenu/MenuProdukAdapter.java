/*
 * Binds product menu items to cards and opens the product screen that matches the tapped card's
 * label. A tap reloads the stored account into shared fields through LoaddataSQL before anything
 * else. If the email is null or empty, Profile is opened. Otherwise the label becomes a code from
 * 0 upward and the matching activity starts. The item's data string is passed on as the pe_email
 * extra.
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
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.Produk.PembelianProduk;
import com.valtatia.ukmmarketing.Produk.PenjualanProduk;
import com.valtatia.ukmmarketing.Produk.Produk;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.ui.produk.ReturProduk;

import java.util.ArrayList;

public class MenuProdukAdapter extends RecyclerView.Adapter<MenuProdukAdapter.MyViewHolder> {
    Context mContext;
    private ArrayList<MenuProduk> dataList;
    private String datamenu;

    Db_Account dbAccount;
    /**
     * Written by LoaddataSQL on each tap and read by the click handler, which only looks at EMAIL.
     */
    String ID, EMAIL, NAMA, NAMAUSAHA, ALAMATUSAHA, NOTELPUSAHA, PEMILIK, NOTELPPEMILIK;

    public MenuProdukAdapter(Context mContext, ArrayList<MenuProduk> datamenu) {
        this.mContext = mContext;
        this.dataList = datamenu;
    }

    /**
     * Takes the first row of getAllData and stores columns 1 to 7 in the fields in that order;
     * column 0 is not read. On any exception, such as an empty table where getString has no row to
     * read, all fields become empty strings, so the caller treats the account as missing. The
     * cursor and database are closed in finally whether or not the read worked.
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
        // attachToRoot is false since RecyclerView attaches each item view itself; parent only
        // supplies the layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_bottom_menu, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The two text views show the label and the description of the item at this position.
        holder.tmenu.setText(dataList.get(position).getMenu());
        holder.tketerangan.setText(dataList.get(position).getKeterangan());

        // Re-setting the listener on each bind keeps a reused holder tied to the item it currently
        // shows.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading happens inside the tap, so the check below always uses the account as
                // stored at that moment.
                LoaddataSQL();
                // A NULL column gives null from getString and the catch path gives ""; both lead
                // to Profile.
                if(EMAIL == null || EMAIL.equals("")){
                    Intent intent = new Intent(mContext, Profile.class);
                    mContext.startActivity(intent);
                }else {
                    // The label gives a code, for example "Retur Barang" gives 3 and opens
                    // ReturProduk. Labels not listed keep -1, and codes without a case below open
                    // nothing.
                    int viewtype = -1;
                    switch (dataList.get(position).getMenu()) {
                        case "Stok Barang":
                            viewtype = 0;
                            break;
                        case "Pembelian Barang":
                            viewtype = 1;
                            break;
                        case "Penjualan Barang":
                            viewtype = 2;
                            break;
                        case "Retur Barang":
                            viewtype = 3;
                            break;
                        case "Contactsx":
                            viewtype = 4;
                            break;
                    }
                    switch (viewtype) {
                        case 0: {
                            Intent goin = new Intent(mContext, Produk.class);
                            // The same extra key is used by every branch, and its value is the
                            // item's getData string rather than the loaded EMAIL.
                            goin.putExtra("pe_email", dataList.get(position).getData());
                            mContext.startActivity(goin);
                            break;
                        }
                        case 1: {
                            Intent goin = new Intent(mContext, PembelianProduk.class);
                            goin.putExtra("pe_email", dataList.get(position).getData());
                            mContext.startActivity(goin);
                            break;
                        }
                        case 2: {
                            Intent goin = new Intent(mContext, PenjualanProduk.class);
                            goin.putExtra("pe_email", dataList.get(position).getData());
                            mContext.startActivity(goin);
                            break;
                        }
                        case 3: {
                            Intent goin = new Intent(mContext, ReturProduk.class);
                            goin.putExtra("pe_email", dataList.get(position).getData());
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
        // A null list gives zero rows instead of a NullPointerException.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Holds the card's views, found once when the holder is created; the image view is found here
     * but not filled by this adapter.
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
