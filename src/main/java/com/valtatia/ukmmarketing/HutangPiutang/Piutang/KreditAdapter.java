/*
 * Binds credit records to template_kredit rows and supports searching, opening the customer,
 * editing and deleting. kreditXList is the list owned by the activity. kreditXListFiltered starts
 * as that same instance and becomes a separate list only while a non-empty query is applied. Item
 * count and binding both read the filtered list. A long press opens a dialog. Delete sends a
 * server-side delete through HapusData and removes the record locally at once. Edit opens
 * KreditEdit. The dialog also stores the chosen record in shared fields that HapusData's result
 * toast reads.
 */
package com.valtatia.ukmmarketing.HutangPiutang.Piutang;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.Form.Customer.CustomerDetail;
import com.valtatia.ukmmarketing.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KreditAdapter  extends RecyclerView.Adapter<KreditAdapter.MyViewHolder> {


    /**
     * Supplies the remote connection used by HapusData.
     */
    ConnGuffy connGuffy;
    private Context mContext;
    private List<KreditX> kreditXList;
    private List<KreditX> kreditXListFiltered;
    /**
     * Written by the dialog buttons. idcustomer receives the record id and namacustomer the
     * customer id; namacustomer is the name shown in HapusData's toasts.
     */
    Integer		iBlokir;
    String		idcustomer;
    String		namacustomer;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView email,idcustomer,produk,tglkredit,tenor,tgltempo,tgltrans;
        private TextView id,namacustomer,harga,setoran;

        private ImageView gambar;
        public Button overflow;
        LinearLayout lyblokir;
        LinearLayout linearLayout;
        ProgressBar progressBar;




        public MyViewHolder(View view) {
            super(view);

            // Hidden by the Glide listener once the image load finishes, whether it succeeded or
            // failed.
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            // The row's root layout; it receives both the tap and the long-press handlers.
            linearLayout = (LinearLayout) view.findViewById(R.id.ly_kredit);


            id = (TextView) view.findViewById(R.id.tid);
            namacustomer = (TextView) view.findViewById(R.id.tcustomer);
            produk = (TextView) view.findViewById(R.id.tproduk);
            harga = (TextView) view.findViewById(R.id.tharga);
            tglkredit = (TextView) view.findViewById(R.id.ttglkredit);
            tenor = (TextView) view.findViewById(R.id.ttenor);
            setoran = (TextView) view.findViewById(R.id.tsetoran);
            tgltempo = (TextView) view.findViewById(R.id.ttgltempo);

            gambar = (ImageView) view.findViewById(R.id.ivcustomer);
        }
    }


    public KreditAdapter(Context mContext, List<KreditX> kreditXList) {
        this.mContext = mContext;
        this.kreditXList = kreditXList;
        // The list is kept by reference, so rows the activity adds or clears show up after it
        // notifies the adapter.
        this.kreditXListFiltered = kreditXList;

        connGuffy = new ConnGuffy();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_kredit, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Each call builds a new Filter. performFiltering runs on a worker thread and publishResults
     * runs on the UI thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query restores the full list instance instead of copying it.
                if (charString.isEmpty()) {
                    kreditXListFiltered = kreditXList;
                }
                else
                {
                    List<KreditX> filteredList = new ArrayList<>();
                    for (final KreditX row : kreditXList) {
                        // A row matches if its email or idcustomer contains the query ignoring
                        // case, or if its produk or tgltrans contains the query exactly as typed.
                        // For example, the query "ABC" matches the email "abc@…" but not the
                        // produk "abc".
                        if (row.getEmail().toLowerCase().contains(charString.toLowerCase()) ||
                                row.getProduk().contains(charSequence)) {
                            filteredList.add(row);
                        }
                        else if (row.getIdcustomer().toLowerCase().contains(charString.toLowerCase()) ||
                                row.getTgltrans().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }
                    kreditXListFiltered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = kreditXListFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because values is either the activity's ArrayList or the newly
                // built ArrayList.
                kreditXListFiltered = (ArrayList<KreditX >) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Positions index the filtered list, not the full one.
        final KreditX kreditX = kreditXListFiltered.get(position);

        holder.id.setText(kreditX.getId());
        holder.produk.setText(kreditX.getProduk());

        // The in-ID locale formats harga and setoran as rupiah amounts.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        String s_harga = formatter.format(kreditX.getHarga());
        String s_setoran = formatter.format(kreditX.getSetoran());

        holder.harga.setText(s_harga);
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        // Formats tglkredit as a two-digit day, the full month name in the device locale and a
        // four-digit year.
        SimpleDateFormat df2 = new SimpleDateFormat("dd MMMM yyyy");
        String finalDate = df2.format(kreditX.getTglkredit());

        holder.tglkredit.setText(finalDate);
        // The tenor is shown as a count with an X suffix, for example "12 X".
        holder.tenor.setText(kreditX.getTenor() + " X");
        holder.setoran.setText(s_setoran);
        holder.tgltempo.setText(kreditX.getTgltempo());
        holder.namacustomer.setText(kreditX.getNamacustomer());

        final RequestOptions requestOptions = new RequestOptions();
        Glide.with(mContext)
                .load("" + kreditX.getUrl())
                .apply(requestOptions.placeholder(R.drawable.downloading)
                        .error(R.drawable.noimage).fitCenter().override(100,100)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).dontAnimate())
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide still place the error drawable or loaded
                        // image into the target after the spinner is hidden.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.gambar);

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iShowDetail = new Intent(mContext,CustomerDetail.class);
                // Opens the customer detail screen for this record's customer id.
                iShowDetail.putExtra("pe_id",kreditX.getIdcustomer());
                mContext.startActivity(iShowDetail);
            }
        });


        // The positive button (HAPUS) deletes, the negative button (EDIT) opens KreditEdit, and
        // the neutral button (BATAL) only dismisses the dialog. Returning true consumes the long
        // press, so the tap handler does not also fire.
        holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Ubah Data Kredit")
                        .setMessage("Apakah " + kreditX.getIdcustomer() + " Akan Diedit ?")
                        .setPositiveButton("HAPUS", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Set before starting the task, so the toast in onPostExecute can
                                // show this record's customer id.
                                idcustomer = kreditX.getId();
                                namacustomer = kreditX.getIdcustomer();
                                iBlokir = 1;
                                // DELETE ON SERVER
                                new HapusData().execute(kreditX.getId());
                                // ------- HAPUS ADAPTER
                                try {
                                    // The position is read before removal. When both lists are the
                                    // same instance, the second remove finds nothing, so the
                                    // record is removed only once. Any exception here is ignored.
                                    int shownAt = holder.getAdapterPosition();
                                    kreditXList.remove(kreditX);
                                    kreditXListFiltered.remove(kreditX);
                                    notifyItemRemoved(shownAt);
                                } catch (Exception e) {}

                            }

                        })
                        .setNegativeButton("EDIT", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // EDIT DATA
                                idcustomer = kreditX.getId();
                                namacustomer = kreditX.getIdcustomer();
                                iBlokir = 0;
                                Intent iShowDetail = new Intent(mContext, KreditEdit.class);
                                // Passes the customer id, not the record id, as pe_idcustomer.
                                iShowDetail.putExtra("pe_idcustomer",kreditX.getIdcustomer());
                                mContext.startActivity(iShowDetail);
                            }
                        })
                        .setNeutralButton("BATAL",null)
                        .show();
                return true;
            }
        });

        // Giving the image its own empty click handler absorbs taps on it, so they do not open the
        // customer detail.
        holder.gambar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
            // Creating the listener shows a "Pilih Opsi" toast.
            Toast.makeText(mContext, "Pilih Opsi", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            menuItem.getItemId();
            // Returns false, so the menu click is not consumed.
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // Reflects the active filter, so it matches the positions used in onBindViewHolder.
        return kreditXListFiltered.size();
    }

    /**
     * Deletes one kredit row on the server by the id passed to execute, then reports the outcome
     * in a toast.
     */
    private class HapusData extends AsyncTask<String,String,String>
    {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            if (isSuccess) {
                // Asks the user to reload, because the list was already updated locally when the
                // delete started.
                Toast.makeText(mContext, namacustomer + " berhasil diupdate, Silahkan Reload Data", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, namacustomer + " gagal dihapus...!!!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Connection con = connGuffy.CONN_G();
                if (con == null){
                    z = "(z3) Koneksi Error !";
                }else{
                    PreparedStatement preparedStatement = con.prepareStatement(
                            "delete kredit \n" +
                                    "where \n" +
                                    "id = ? ");
                    // strings[0] is the record id passed by the HAPUS button.
                    preparedStatement.setString(1, strings[0]);
                    preparedStatement.executeUpdate();
                    // Set once executeUpdate returns, whether or not a row matched the id.
                    isSuccess = true;
                }
            }   catch (Exception ex){
                isSuccess = false;
                z = "ERROR UPDATE Kredit";
            }
            return z;
        }
    }
}
