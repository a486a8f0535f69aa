/*
 * Binds a list of customer records into RecyclerView rows, filters them by nama or nohp, and lets
 * the user open a customer's detail screen or change the customer's blokir flag in the database.
 * The adapter keeps two lists: the full list given to the constructor and a filtered list that
 * binding and counting read, so both must be kept in step when a row is removed. A long press
 * shows a dialog whose buttons copy the row's id, nama and new flag into adapter fields and then
 * start UpdateBlokirCustomer, which reads those fields on a background thread and reports the
 * outcome in a toast.
 */
package com.valtatia.ukmmarketing.Form.Customer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.annotation.Nullable;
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
import com.valtatia.ukmmarketing.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Full list passed in by the caller; the filter always searches this list, never the filtered
     * one.
     */
    private List<CustomerX> customerXList;
    /**
     * List actually shown; it starts as the same object as customerXList and is replaced by a new
     * list whenever a non-empty query runs.
     */
    private List<CustomerX> customerXListFiltered;


    /**
     * Public and static, so it keeps the id of the last tapped row beyond the life of this
     * adapter.
     */
    public static String stIdCustomer;

    /**
     * Set by the dialog buttons just before UpdateBlokirCustomer is executed; the task reads them
     * on its background thread, so they must be assigned before execute().
     */
    String idcustomer;
    String namacustomer;
    Integer iBlokir;

    ConnGuffy connGuffy;


    /**
     * Holds the views of one row, looked up once when the row is created so each later bind only
     * sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView nourut,id,tgltrans,nama,nohp,alamat,unit;
        private ImageView gambar;
        public Button overflow;
        LinearLayout linearLayout,lyblokir;
        ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);

            progressBar =  (ProgressBar) view.findViewById(R.id.pb_load);
            nourut = (TextView) view.findViewById(R.id.tnourut);
            id = (TextView) view.findViewById(R.id.tid);
            tgltrans = (TextView) view.findViewById(R.id.ttgltrans);
            nama = (TextView) view.findViewById(R.id.tnama);
            nohp = (TextView) view.findViewById(R.id.tnohp);
            alamat = (TextView) view.findViewById(R.id.talamat);
            unit = (TextView) view.findViewById(R.id.tunit);

            gambar = (ImageView) view.findViewById(R.id.tgambar);

            linearLayout = (LinearLayout) view.findViewById(R.id.ly_customer);
            lyblokir  = (LinearLayout) view.findViewById(R.id.ly_blokir);


        }
    }


    public CustomerAdapter(Context mContext, List<CustomerX> customerXList) {
        this.mContext = mContext;
        this.customerXList = customerXList;
        this.customerXListFiltered = customerXList;
        connGuffy = new ConnGuffy();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_customer, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Each call returns a new Filter; performFiltering runs on a worker thread and publishResults
     * on the UI thread, which then redraws every row.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // An empty query restores the full list, so clearing the search text shows all
                // customers again.
                if (charString.isEmpty()) {
                    customerXListFiltered = customerXList;
                } else {
                    List<CustomerX> filteredList = new ArrayList<>();
                    for (CustomerX row : customerXList) {
                        // A row matches when the query occurs in nama or nohp ignoring case; the
                        // else branch repeats the same tests with the case handling swapped, so
                        // together they add nothing beyond that. Example: "bud" matches a nama of
                        // "Budi", and "0812" matches any nohp containing those digits.
                        if (row.getNama().toLowerCase().contains(charString.toLowerCase()) || row.getNohp().contains(constraint)) {
                            filteredList.add(row);
                        } else if (row.getNohp().toLowerCase().contains(charString.toLowerCase()) || row.getNama().contains(constraint)){
                            filteredList.add(row);
                        }
                    }
                    customerXListFiltered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = customerXListFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                customerXListFiltered = (ArrayList<CustomerX>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Position indexes the filtered list, the same list getItemCount counts.
        final CustomerX customerX = customerXListFiltered.get(position);
        holder.nourut.setText(customerX.getNourut());
        holder.id.setText(customerX.getId());
        holder.tgltrans.setText(customerX.getTgltrans());
        holder.nama.setText(customerX.getNama());
        holder.nohp.setText(customerX.getNohp());
        holder.alamat.setText(customerX.getAlamat());
        holder.unit.setText(Integer.toString(customerX.getUnit()));

        // Rows are recycled, so the background is set in both branches; otherwise a row reused
        // from a blocked customer would keep the accent colour.
        if (customerX.getBlokir() == 1 ) {
            holder.linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
        } else {
            holder.linearLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        RequestOptions requestOptions = new RequestOptions();
        // Concatenating with an empty string hands Glide a String even when the url is null;
        // memory and disk caching are off, so every bind downloads the image again, scaled to fit
        // 100 by 100 pixels.
        Glide.with(mContext).load(""+customerX.getUrl())

                .apply(requestOptions
                        .placeholder(R.drawable.downloading)
                        .error(R.drawable.noimage)
                        .fitCenter()
                        .override(100, 100)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .dontAnimate())

                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The progress bar is hidden whether the request fails or succeeds;
                        // returning false lets Glide still show the error drawable or the loaded
                        // image.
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

        holder.gambar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for this row, passing its id both as the "pe_id" extra
                // and through the static stIdCustomer.
                Intent intent = new Intent( mContext, CustomerDetail.class);
                intent.putExtra("pe_id", customerX.getId() );
                stIdCustomer= customerX.getId() ;
                mContext.startActivity(intent);
            }
        });

        holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true below consumes the long press, so the normal click that opens the
                // detail screen does not follow it.
                new AlertDialog.Builder( mContext)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Block Setting")
                        .setMessage( "Apakah "+customerX.getNama()  +" Akan Diblokir atau Unblock ?")
                        .setPositiveButton("BLOCK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Copies this row's values into the fields UpdateBlokirCustomer
                                // reads; 1 is the value written to blokir for BLOCK.
                                idcustomer = customerX.getId();
                                namacustomer = customerX.getNama();
                                iBlokir=1;
                                UpdateBlokirCustomer updateBlokirCustomer = new UpdateBlokirCustomer();
                                updateBlokirCustomer.execute();
                                try{
                                    // The row leaves the screen right after the task starts,
                                    // without waiting for its result. With no active filter both
                                    // fields point to one list, so the first remove already drops
                                    // the row and the second finds nothing; if the row is absent,
                                    // indexOf gives -1, remove throws and the empty catch leaves
                                    // everything as it was.
                                    int shown = customerXListFiltered.indexOf(customerX);
                                    customerXListFiltered.remove(shown);
                                    customerXList.remove(customerX);
                                    notifyItemRemoved(shown);
                                } catch (Exception e) {}
                            }
                        })
                        .setNegativeButton("UNBLOCK",  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // UNBLOCK writes 0 but keeps the row and its colour on screen
                                // until the data is reloaded, as the success toast asks.
                                idcustomer = customerX.getId();
                                namacustomer = customerX.getNama();
                                iBlokir=0;
                                UpdateBlokirCustomer updateBlokirCustomer = new UpdateBlokirCustomer();
                                updateBlokirCustomer.execute();
                            }
                        })
                        .setNeutralButton("BATAL", null)
                        .show();


                return true;

            }
        });



    }




    @Override
    public int getItemCount() {
        // Counts the filtered list, so after filtering only matching rows are laid out.
        return customerXListFiltered.size();
    }



    /**
     * Building this listener shows a toast, and onMenuItemClick returns false for every item,
     * handling none.
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
            Toast.makeText(mContext, "Pilih Opsi", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                default:
            }
            return false;
        }
    }





    /**
     * z holds the error text and isSuccess chooses which toast onPostExecute shows on the UI
     * thread once the update ends.
     */
    private class UpdateBlokirCustomer extends AsyncTask<String,String,String> {
        String z = "";

        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                Toast.makeText( mContext, namacustomer +" berhasil diupdate, Silahkan Reload Data", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText( mContext, z, Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected String doInBackground(String... strings) {

            Connection con = null;
            try {
                // A null connection is reported as a connection error without throwing; any
                // exception while preparing or running the update sets the generic update error
                // instead.
                con = connGuffy.CONN_G(); // Connect to database
                if (con == null) {
                    z = "(z3) Koneksi Error !";
                } else {
                    PreparedStatement stm = con.prepareStatement("update par_customer \n" +
                            " set blokir = ?  where \n" +
                            " kode = ? ");
                    stm.setInt(1, iBlokir);
                    stm.setString(2, idcustomer);
                    // isSuccess turns true once executeUpdate returns, whatever the number of rows
                    // matched, so an id with no matching kode still reports success.
                    stm.executeUpdate();

                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "ERROR UPDATE PAR_CUSTOMER";
            }finally { if (con!= null) { try { con.close(); } catch (SQLException e) {} } }
            return z;
        }

    }


}
