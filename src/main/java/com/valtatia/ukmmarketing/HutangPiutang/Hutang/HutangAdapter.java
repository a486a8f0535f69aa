/*
 * Lists hutang records in a RecyclerView, narrows them by typed text, and lets a long press either
 * delete a record or open it for editing. The adapter keeps the full list and a filtered list.
 * getItemCount and onBindViewHolder read only the filtered one, and the Filter from getFilter
 * replaces it and redraws. Deleting removes the row from both lists at once and runs HapusData on
 * a background thread, which sends a DELETE through the connection from ConnGuffy and reports the
 * outcome in a toast.
 */
package com.valtatia.ukmmarketing.HutangPiutang.Hutang;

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
import com.valtatia.ukmmarketing.HutangPiutang.Piutang.KreditEdit;
import com.valtatia.ukmmarketing.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HutangAdapter extends RecyclerView.Adapter<HutangAdapter.MyViewHolder> {

    /**
     * idcustomer, namacustomer and iBlokir are shared by all rows. The dialog buttons set them;
     * HapusData is given the id of the row it deletes and shows namacustomer in its message.
     */
    ConnGuffy connGuffy ;
    String idcustomer,namacustomer;
    Integer iBlokir;
    private Context mContext ;
    private List<HutangX> hutangXList;
    private List<HutangX> hutangXListFiltered;


    /**
     * Holds the views of one template_kredit row, looked up once when the row is inflated so that
     * binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public Button overflow;
        ProgressBar progressBar ;
        LinearLayout linearLayout,lyblokir;
        private TextView tgltrans,idcustomer, id, namacustomer,produk,harga,tglkredit,tenor,setoran,tgltempo,email;
        private ImageView gambar ;


        public MyViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            linearLayout = (LinearLayout) view.findViewById(R.id.ly_kredit);
            id = (TextView)  view.findViewById(R.id.tid);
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


    /**
     * The filtered list starts as the same object as the full list, so until a non-empty query is
     * filtered, a change made through one field is seen through the other.
     */
    public HutangAdapter(Context mContext, List<HutangX> hutangXList) {
        this.mContext = mContext;
        this.hutangXList = hutangXList;
        this.hutangXListFiltered = hutangXList;
        connGuffy = new ConnGuffy();
    }

    @Override
    public HutangAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_kredit, parent, false);

        return new HutangAdapter.MyViewHolder(itemView);
    }



    /**
     * Each call builds a new Filter; as android.widget.Filter arranges, performFiltering runs on a
     * worker thread and publishResults runs on the UI thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();

                // An empty query restores the full list object itself rather than a copy.
                if (charString.isEmpty()) {
                    hutangXListFiltered = hutangXList;
                } else{
                    List<HutangX> filteredList = new ArrayList<>();
                    for (HutangX row : hutangXList) {
                        // jika filterable akan di tampilkan disini
                        if (row.getNamacustomer().toLowerCase().contains(charString.toLowerCase())
                                || row.getProduk().contains(charSequence)) {
                            filteredList.add(row);
                        }
                        else if (row.getIdkreditur().toLowerCase().contains(charString.toLowerCase())
                                || row.getTgltrans().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }

                    hutangXListFiltered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = hutangXListFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Takes the list out of the results and refreshes the whole RecyclerView.
                hutangXListFiltered = (ArrayList<HutangX>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // position indexes the filtered list, matching getItemCount.
        final HutangX product = hutangXListFiltered.get(position);

        holder.id.setText(product.getId());

        holder.produk.setText(product.getProduk());

        // Price and installment are formatted with the currency format for language "in" and
        // country "ID".
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        String sharga = format.format(product.getHarga()).toString();
        String ssetoran = format.format(product.getSetoran()).toString();

        holder.harga.setText(sharga);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // The credit date is shown as a two-digit day, the full month name and a four-digit year,
        // with month names in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        String FINALtGLKREDIT = sdf.format(product.getTglkredit());
        holder.tglkredit.setText(FINALtGLKREDIT);

        // Tenor is shown as its stored text followed by " X", so "12" becomes "12 X".
        holder.tenor.setText(product.getTenor() + " X" );

        holder.setoran.setText(ssetoran);

        holder.tgltempo.setText(product.getTgltempo());

        holder.namacustomer.setText(product.getNamacustomer());

        // Memory and disk caching are both switched off, so each bind fetches the image again.
        // Images are scaled to fit 100 by 100 pixels, with a placeholder while loading and the
        // noimage drawable on failure.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.downloading)
                .error(R.drawable.noimage)
                .fitCenter()
                .override(100,100)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate();

        Glide.with(mContext)
                .load(""+product.getUrl())
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Both outcomes hide the row's progress bar; returning false lets Glide
                        // still put the error drawable or the loaded image into the ImageView.
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.gambar);

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // A long press opens a three-button dialog: HAPUS deletes, EDIT opens KreditEdit, and
        // BATAL only closes the dialog.
        holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Ubah Data Kredit")
                        .setMessage("Apakah " + product.getIdkreditur()  + " Akan Diedit ?")
                        .setPositiveButton("HAPUS", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // continue with delete
                                idcustomer = product.getId();
                                namacustomer = product.getIdkreditur();
                                iBlokir = 1;

                                // The row's id is passed as params[0], the only argument HapusData
                                // reads.
                                new HapusData().execute(product.getId());

                                try {

                                    // The row itself is removed from both lists, and the display
                                    // is told its current position. Any exception from the removal
                                    // is discarded.
                                    int shownAt = holder.getAdapterPosition();
                                    // remove matches by equals, which HutangX does not override,
                                    // so it takes out this exact object. When no filter is active
                                    // both fields hold one list, and the second remove finds
                                    // nothing.
                                    hutangXList.remove(product);
                                    hutangXListFiltered.remove(product);
                                    notifyItemRemoved(shownAt);

                                }catch (Exception ex){

                                }

                            }
                        })
                        .setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                idcustomer = product.getId();
                                namacustomer = product.getIdkreditur();
                                iBlokir = 0;
                                // KreditEdit receives the row's idkreditur under the extra key
                                // pe_idcustomer; the other fields set just above are not passed
                                // on.
                                Intent intent = new Intent(mContext,KreditEdit.class);
                                intent.putExtra("pe_idcustomer", product.getIdkreditur());
                                mContext.startActivity(intent);

                            }
                        })

                        .setNeutralButton("BATAL", null)
                        .show();


                // Returning true consumes the long press, so the row's click listener is not also
                // fired.
                return  true;
            }
        });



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

        /**
         * Creating the listener shows a toast at once, before any item is chosen.
         */
        public MyMenuItemClickListener() {
            Toast.makeText(mContext, "Pilih Opsi", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            menuItem.getItemId();
            // Returning false reports the item click as not handled.
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so a query that matches nothing shows zero rows.
        return hutangXListFiltered.size();
    }



    /**
     * Deletes the hutang row whose id is passed to execute, on a background thread.
     */
    private class HapusData extends AsyncTask<String, String, String> {

        /**
         * z holds an error text that onPostExecute does not read; only isSuccess decides which
         * toast is shown.
         */
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected void onPostExecute(String r)
        {

            if (isSuccess) {
                Toast.makeText(mContext,namacustomer + " berhasil diupdate, Silahkan Reload Data" , Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext,namacustomer + " gagal dihapus...!!!" , Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected String doInBackground(String... params)
        {


            try
            {
                // A null connection leaves isSuccess false, so the failure toast appears even
                // though no exception was thrown.
                Connection con = connGuffy.CONN_G();
                if (con == null)
                {

                    z = "(z3) Koneksi Error !";
                }
                else
                {

                    String query =
                            "delete hutang \n" +
                                    "where \n" +
                                    "id = ? ";

                    // The id is bound as a string parameter. The row count from executeUpdate is
                    // not checked, so a statement that deletes nothing still counts as success.
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, params[0]);
                    stmt.executeUpdate();

                    isSuccess = true;

                }
            }
            catch (Exception ex)
            {
                // Any exception from connecting, preparing or executing ends here and leads to the
                // failure toast.
                isSuccess = false;

                z = "ERROR UPDATE Kredit";
            }
            return z;

        }


    }
}
