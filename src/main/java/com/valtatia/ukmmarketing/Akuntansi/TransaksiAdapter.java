/*
 * Shows accounting transaction rows in a RecyclerView. The user can narrow them with a text
 * filter, tap one to open it for editing, or long-press one to delete it. The adapter keeps the
 * full list and a filtered list, and the filter swaps which list backs the view; binding, counting
 * and deletion all read the filtered list. Deletion removes the row from the screen at once and
 * runs the SQL delete on a background task, whose outcome appears only as a toast.
 */
package com.valtatia.ukmmarketing.Akuntansi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

public class TransaksiAdapter extends RecyclerView.Adapter<TransaksiAdapter.MyViewHolder> {

    /**
     * Must be an Activity, because the tap handler casts it to start the edit screen for a result.
     */
    private Context mContext;
    private List<TransaksiX> transaksiXList;
    private List<TransaksiX> transaksiXListFiltered;
    /**
     * Static, so it outlives any one adapter instance; it holds the id of the row last tapped or
     * last confirmed for deletion.
     */
    public static String stIdTransaksi;
    ConnGuffy connGuffy;

    /**
     * Caches the row's views once per inflated item, so binding only has to set text and
     * listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout;
        private TextView tanggal, reffdebet, reffkredit, transaksi, debet, kredit, namaakun, id;

        public MyViewHolder(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.ly_transaksi);
            id = view.findViewById(R.id.tid);
            tanggal = view.findViewById(R.id.ttanggal);
            reffdebet = view.findViewById(R.id.treff_debet);
            reffkredit = view.findViewById(R.id.treff_kredit);
            transaksi = view.findViewById(R.id.ttransaksi);
            debet = view.findViewById(R.id.tdebet);
            kredit = view.findViewById(R.id.tkredit);
            namaakun = view.findViewById(R.id.tnamaakun);

        }
    }

    /**
     * Both lists start as the same object, so until a non-empty filter runs, a removal from one is
     * also seen in the other.
     */
    public TransaksiAdapter(Context mContext, List<TransaksiX> transaksiXList) {
        this.mContext = mContext;
        this.transaksiXList = transaksiXList;
        this.transaksiXListFiltered = transaksiXList;
        connGuffy = new ConnGuffy();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the item view to the RecyclerView itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_transaksi, parent, false);

        return new MyViewHolder(itemView);
    }

    //FUNGSI FILTER DATA
    public Filter getFilter() {
        // An empty query restores the full list. Otherwise a row is kept when its transaksi or
        // debet text contains the query ignoring case, or its tanggal or kredit text contains the
        // query exactly as typed. For example, "jual" matches transaksi "PENJUALAN" because both
        // sides are lowercased first.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                if (charString.isEmpty()) {
                    transaksiXListFiltered = transaksiXList;
                } else {
                    List<TransaksiX> filteredList = new ArrayList<>();
                    for (TransaksiX row : transaksiXList) {
                        if (row.getTransaksi().toLowerCase().contains(charString.toLowerCase()) || row.getTanggal().contains(charSequence)) {
                            filteredList.add(row);
                        }
                        else if (row.getDebet().toLowerCase().contains(charString.toLowerCase()) || row.getKredit().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }

                    transaksiXListFiltered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = transaksiXListFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast needs the list given to the constructor to be an ArrayList, because an
                // empty query publishes that list itself.
                transaksiXListFiltered = (ArrayList<TransaksiX>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
    //AKHIR FUNGSI FILTER
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Positions index the filtered list, the same list that getItemCount sizes.
        final TransaksiX transaksiX = transaksiXListFiltered.get(position);
        holder.id.setText(transaksiX.getId());
        holder.tanggal.setText(transaksiX.getTanggal());
        holder.reffdebet.setText(transaksiX.getReffdebet());
        holder.reffkredit.setText(transaksiX.getReffkredit());
        holder.transaksi.setText(transaksiX.getTransaksi());
        holder.debet.setText(transaksiX.getDebet());
        holder.kredit.setText(transaksiX.getKredit());
        holder.namaakun.setText(transaksiX.getNamaakun());

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(mContext, TransaksiEdit.class);
                // The id goes into both the static field and the pe_id extra; request code 1
                // routes the result back to the hosting Activity.
                stIdTransaksi = transaksiX.getId();
                intent.putExtra("pe_id",transaksiX.getId());
                ((Activity)mContext).startActivityForResult(intent, 1);
            }
        });

        holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final AlertDialog builder = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Hapus Data")
                        .setMessage("Apakah Transaksi Akan Dihapus Permanen ?")
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete is sent first. The row then leaves the lists at the
                                // position the holder shows now, without waiting for the server,
                                // so a server failure is reported only by the toast.
                                stIdTransaksi= transaksiX.getId();
                                new DeleteData().execute(transaksiX.getId());
                                try {
                                    int shownAt = holder.getAdapterPosition();
                                    transaksiXList.remove(transaksiX);
                                    // When no filter is active this is the same list, so this
                                    // second remove finds nothing and changes nothing.
                                    transaksiXListFiltered.remove(transaksiX);
                                    notifyItemRemoved(shownAt);
                                } catch (Exception e){}
                            }
                        })
                        .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNeutralButton("BATAL", null)
                        .show();
                // Returning true consumes the long press, so the tap handler does not also open
                // the edit screen.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return transaksiXListFiltered.size();
    }

    /**
     * Runs one delete by id off the main thread; isSuccess, set in doInBackground, picks which
     * toast onPostExecute shows.
     */
    private class DeleteData extends AsyncTask<String,String,String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String s) {

            if (isSuccess) {
                Toast.makeText(mContext,"Transaksi Berhasil Dihapus...!!!" , Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext,"Transaksi Gagal ... !!!", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected String doInBackground(String... strings) {

            try {
                Connection con = connGuffy.CONN_G();
                if (con == null) {
                    z = "(z3) Koneksi Error !";
                } else {

                    // The single parameter is the id passed to execute. isSuccess becomes true
                    // whenever executeUpdate returns without throwing, even if no row matched.
                    PreparedStatement pst2 = con.prepareStatement("delete acc_transaksi " +
                            " where id = ? ");
                    pst2.setString(1, strings[0]);
                    pst2.executeUpdate();
                    isSuccess = true;
                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "ERROR UPDATE PAR_CUSTOMER";
            }
            return z;
        }

    }

}
