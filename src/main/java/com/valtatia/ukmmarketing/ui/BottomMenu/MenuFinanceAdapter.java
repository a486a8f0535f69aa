/*
 * Shows a list of finance menu items as cards built from template_bottom_menu and starts a screen
 * when a card is tapped. Each tap first calls LoaddataSQL, which copies the stored account row
 * into the string fields that the click handler then reads. When no email is found, the user is
 * sent to Profile instead of the chosen screen. Otherwise the card's label is turned into a
 * numeric code, and the "Hutang" label opens Hutang with the item's data string as the pe_email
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
import com.valtatia.ukmmarketing.HutangPiutang.Hutang.Hutang;
import com.valtatia.ukmmarketing.R;

import java.util.ArrayList;

public class MenuFinanceAdapter extends RecyclerView.Adapter<MenuFinanceAdapter.MyViewHolder> {
    Context mContext;
    private ArrayList<MenuFinance> dataList;
    private String datamenu;

    Db_Account dbAccount;
    /**
     * LoaddataSQL fills these from the first database row and overwrites them on every tap; the
     * click handler reads only EMAIL.
     */
    String ID, EMAIL, NAMA, NAMAUSAHA, ALAMATUSAHA, NOTELPUSAHA, PEMILIK, NOTELPPEMILIK;

    public MenuFinanceAdapter(Context mContext, ArrayList<MenuFinance> datamenu) {
        this.mContext = mContext;
        this.dataList = datamenu;
    }

    /**
     * Copies the first row returned by getAllData into the fields, taking columns 1 to 7 in order
     * and skipping column 0. If anything throws, every field is reset to an empty string; for
     * example, getString throws on an empty result where moveToFirst found no row. The finally
     * block closes both the cursor and the database on every call.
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
        // attachToRoot is false because the RecyclerView attaches the item view itself; parent is
        // still passed so the card's layout parameters apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_bottom_menu, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tmenu.setText(dataList.get(position).getMenu());
        holder.tketerangan.setText(dataList.get(position).getKeterangan());

        // A new listener is set on every bind, so a recycled holder acts for the item it now
        // shows.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoaddataSQL();
                // null covers a stored NULL email and the empty string covers the catch block's
                // reset; either case opens Profile first.
                if(EMAIL == null || EMAIL.equals("")){
                    Intent intent = new Intent(mContext, Profile.class);
                    mContext.startActivity(intent);
                }else {
                    // The label picks a code, for example "Hutang" gives 3. A label not listed
                    // keeps -1, which matches no branch below and starts nothing.
                    int viewtype = -1;
                    switch (dataList.get(position).getMenu()) {
                        case "Modal":
                            viewtype = 0;
                            break;
                        case "Pembelian":
                            viewtype = 1;
                            break;
                        case "Penjualan":
                            viewtype = 2;
                            break;
                        case "Hutang":
                            viewtype = 3;
                            break;
                        case "Piutang":
                            viewtype = 4;
                            break;
                    }
                    switch (viewtype) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3: {
                            Intent goin = new Intent(mContext, Hutang.class);
                            // The extra is the item's own getData value, not the EMAIL read from
                            // the database.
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
        // A null list shows as zero rows instead of throwing.
        return dataList != null ? dataList.size() : 0;
    }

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
