/*
 * Binds MenuCustomer entries to cards and opens an activity when a card is tapped. Each tap first
 * calls LoaddataSQL to re-read the first account row. If no email results, the profile screen is
 * opened instead. Otherwise the entry's title picks the activity in a switch, and the email stored
 * in the entry is sent along as the "pe_email" extra. The list itself comes from the caller; this
 * class only reads it.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.Form.Customer.Customer;
import com.valtatia.ukmmarketing.Form.Marketing.BroadcastWa;
import com.valtatia.ukmmarketing.HutangPiutang.Hutang.Hutang;
import com.valtatia.ukmmarketing.HutangPiutang.Piutang.Kredit;
import com.valtatia.ukmmarketing.R;

import java.util.ArrayList;

public class MenuCustomerAdapter extends RecyclerView.Adapter<MenuCustomerAdapter.MyViewHolder>  {
    Context mContext;
    /**
     * Supplied by the caller, such as BottomCustomer; the adapter reads it but never adds or
     * removes entries.
     */
    private ArrayList<MenuCustomer> dataList;

    private String datamenu;
    Db_Account dbAccount;
    /**
     * Refilled by LoaddataSQL on each click; the click handler then reads only EMAIL.
     */
    String ID,EMAIL,NAMA,NAMAUSAHA,ALAMATUSAHA,NOTELPUSAHA,PEMILIK,NOTELPPEMILIK;

    public MenuCustomerAdapter(Context mContext, ArrayList<MenuCustomer> dataList)
    {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    /**
     * Opens the account database, reads the first row into columns 1 to 7, and closes both the
     * cursor and the database in finally. If any step throws, every field is set to the empty
     * string. The click handler treats that empty EMAIL as having no account.
     */
    public void LoaddataSQL(){
        dbAccount = new Db_Account(mContext);
        Cursor c = null;
        try {
            c = dbAccount.getAllData();
            // On an empty table moveToFirst returns false, so the next getString throws and
            // control reaches the catch block.
            c.moveToFirst();

            EMAIL = c.getString(1);
            NAMA = c.getString(2);
            NAMAUSAHA = c.getString(3);
            ALAMATUSAHA = c.getString(4);
            NOTELPUSAHA = c.getString(5);
            PEMILIK = c.getString(6);
            NOTELPPEMILIK = c.getString(7);

        }

        catch (Exception e){
            ID = "";
            EMAIL = "";
            NAMA = "";
            NAMAUSAHA = "";
            ALAMATUSAHA = "";
            NOTELPUSAHA = "";
            PEMILIK = "";
            NOTELPPEMILIK = "";
        }finally { if (c != null) { c.close(); } dbAccount.close(); }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // All menu adapters may share template_bottom_menu; only the two text views in it are
        // filled in below.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_bottom_menu,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position)
    {
        // Only the title and the description are bound, so the ImageView keeps whatever image the
        // layout gives it.
        holder.tmenu.setText(dataList.get(position).getMenu());
        holder.tketerangan.setText(dataList.get(position).getKeterangan());


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The account is re-read when the card is tapped rather than when the list is
                // built. This reflects the current table: if the row is gone, EMAIL ends up empty.
                LoaddataSQL();

                // The null check comes first so equals is never called on null. The empty case
                // comes from the catch block in LoaddataSQL.
                if(EMAIL == null || EMAIL.equals("")){
                    Intent intent = new Intent(mContext, Profile.class);
                    mContext.startActivity(intent);
                }
                else {
                    // Routing is by exact, case-sensitive title. A title with no matching case,
                    // such as one with a spelling change, does nothing.
                    switch (dataList.get(position).getMenu()){

                        case "Customer":
                            Intent intent = new Intent(mContext, Customer.class);
                            // Sends the email stored in the entry when the list was built, not the
                            // EMAIL just re-read. The two match unless the account changed in
                            // between.
                            intent.putExtra("pe_email", dataList.get(position).getData());
                            mContext.startActivity(intent);
                            break;

                        // No activity is started for this title.
                        case "Contactsx":

                            break;

                        case "Broadcast Whatsapp":

                            Intent intent1 = new Intent(mContext, BroadcastWa.class);
                            intent1.putExtra("pe_email", dataList.get(position).getData());
                            mContext.startActivity(intent1);
                            break;

                        case "Piutang":
                            Intent intent2 = new Intent(mContext, Kredit.class);
                            intent2.putExtra("pe_email", dataList.get(position).getData());
                            mContext.startActivity(intent2);
                            break;

                        case "Hutang":
                            Intent intent3 = new Intent(mContext, Hutang.class);
                            intent3.putExtra("pe_email", dataList.get(position).getData());
                            mContext.startActivity(intent3);
                            break;
                    }
                }


            }
        });

    }

    @Override
    public int getItemCount(){
        // A null list counts as 0 rows instead of throwing.
        return dataList != null ? dataList.size() : 0;
    }


    /**
     * Holds the views of one card, looked up once in the constructor so binding does not search
     * the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tmenu, tketerangan;
        ImageView imageView;
        CardView cardView;

        public MyViewHolder(View view){
            super(view);

            tmenu = view.findViewById(R.id.tmenu);
            tketerangan = view.findViewById(R.id.tketerangan);
            imageView = view.findViewById(R.id.iv_menu);
            // The click listener is set on this card, so the whole card, not just its text,
            // responds to taps.
            cardView = view.findViewById(R.id.cv_menu);
        }

    }
}
