/*
 * Shows a bottom sheet that lists eight finance menu entries, each with a title and a description.
 * When the view is created, LoadData reads the first row of the local account table into the
 * string fields, then calls addData to build the list with the account email attached to every
 * entry. Only then is the list given to MenuFinanceAdapter and the RecyclerView with a vertical
 * LinearLayoutManager. If the account read throws, the profile screen is started, and the list is
 * still built with a null email in each entry. The same read-then-build order is used by the other
 * bottom sheets in this package.
 */
package com.valtatia.ukmmarketing.ui.BottomMenu;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.R;
import com.valtatia.ukmmarketing.ui.customer.CustomerViewModel;

import java.util.ArrayList;

public class BottomFinance extends BottomSheetDialogFragment {
    private CustomerViewModel customerViewModel;

    private FloatingActionButton fabx, fabx1, fabx2, fabx3, fabx4;
    private Animation fab_open, fab_close, rotate_forward, rotate_backward;
    private Boolean isFabOpen = false;

    private RecyclerView recyclerView;
    private MenuFinanceAdapter adapter;
    /**
     * Created by addData, which runs at the end of LoadData; it is null before that.
     */
    private ArrayList<MenuFinance> menuFinanceArrayList;
    Db_Account dbAccount;
    /**
     * Filled by LoadData from columns 0 to 7 of the first account row; of these, only EMAIL is
     * passed on, into each menu entry.
     */
    String ID,EMAIL,NAMA,NAMAUSAHA,ALAMATUSAHA,NOTELPUSAHA,PEMILIK,NOTELPPEMILIK;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_finance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This call must stay ahead of the adapter construction, because the list is created
        // inside it. Moved later, the adapter would get null and show no rows.
        LoadData();

        // getView() returns the view from onCreateView at this point, so this looks up the same
        // view that was passed in as the parameter.
        recyclerView = getView().findViewById(R.id.rv_bottom_finance);
        adapter = new MenuFinanceAdapter(getContext(), menuFinanceArrayList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    void addData()
    {
        // A fresh list on each call, so calling addData twice gives eight entries, not sixteen.
        menuFinanceArrayList = new ArrayList<>();

        // Every entry carries the same EMAIL value, read just before in LoadData. The adapter can
        // pass it on without opening the database again.
        menuFinanceArrayList.add(new MenuFinance("Kas Masuk", "Mencatat segala jenis transaksi yang masuk dalam bisnis",EMAIL));
        menuFinanceArrayList.add(new MenuFinance("Kas Keluar", "Mencatat seluruh transaksi pengeluaran yang berkaitan dengan bisnis"
        ,EMAIL));
        menuFinanceArrayList.add(new MenuFinance("Arus Kas","Mengetahui bagaimana kondisi dan posisi keuangan perusahaan saat ini"
        ,EMAIL));
        menuFinanceArrayList.add(new MenuFinance("Persediaan Barang", "Mengetahui berapa jumlah stok yang masih tersedia",EMAIL));
        menuFinanceArrayList.add(new MenuFinance("Inventaris", "Meminimalisir terjadinya kehilangan perabotan atau jika terjadi kerusakan"
        ,EMAIL));
        menuFinanceArrayList.add(new MenuFinance("Laba Rugi", "Meringkas jumlah biaya-biaya yang dikeluarkan perusahaan selama beroperasi serta keuntungan"
        ,EMAIL));
        menuFinanceArrayList.add(new MenuFinance("Jurnal Transaksi","Pencatatan bagi segala jenis bukti transaksi keuangan yang muncul akibat terjadinya berbagai transaksi keuangan perusahaan dalam suatu periode tertentu"
        ,EMAIL));
        menuFinanceArrayList.add(new MenuFinance("Laporan Keuangan", "Mengetahui bagaimana kondisi keuangan dalam bisnis, berapa keuntungan/kerugian"
        ,EMAIL));
    }

    // Reads the stored account; without one the user is sent to the profile screen
    private void LoadData(){
        Cursor c = null;

        try {
            dbAccount = new Db_Account(getContext());
            c = dbAccount.getAllData();
            // If the table has no rows, moveToFirst returns false and getString(0) throws, which
            // starts Profile through the catch block.
            c.moveToFirst();

            // Columns are read by position in field order, from 0 into ID through 7 into
            // NOTELPPEMILIK, so a change to the table's column order shifts every field.
            ID = c.getString(0);
            EMAIL =  c.getString(1);
            NAMA =  c.getString(2);
            NAMAUSAHA =  c.getString(3);
            ALAMATUSAHA =  c.getString(4);
            NOTELPUSAHA =  c.getString(5);
            PEMILIK =  c.getString(6);
            NOTELPPEMILIK =  c.getString(7);

        }
        catch (Exception e){
            Intent intent = new Intent(getContext(), Profile.class);
            startActivity(intent);
        }finally { if (c != null) { c.close(); } dbAccount.close(); }

        // Runs after the finally block on both paths, so the menu is still built even when Profile
        // has been launched.
        addData();
    }

}
