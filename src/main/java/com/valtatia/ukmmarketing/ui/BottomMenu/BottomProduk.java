/*
 * Shows a bottom sheet that lists four product and stock menu entries. When the view is created,
 * LoadData reads the first row of the local account table into the string fields, then calls
 * addData to build the list with the account email in every entry. Only after that is the list
 * passed to MenuProdukAdapter and attached to the RecyclerView. If the read throws, the profile
 * screen is started, and the list is still built with a null email in each entry.
 */
package com.valtatia.ukmmarketing.ui.BottomMenu;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valtatia.ukmmarketing.Account.Profile;
import com.valtatia.ukmmarketing.DatabaseSqlLite.Db_Account;
import com.valtatia.ukmmarketing.R;

import java.util.ArrayList;

public class BottomProduk extends BottomSheetDialogFragment {

    private RecyclerView recyclerView;
    private MenuProdukAdapter adapter;
    /**
     * Created by addData, which runs at the end of LoadData, so it is null before then.
     */
    private ArrayList<MenuProduk> menuProdukArrayList;

    Db_Account dbAccount;
    String ID,EMAIL,NAMA,NAMAUSAHA,ALAMATUSAHA,NOTELPUSAHA,PEMILIK,NOTELPPEMILIK;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_produk, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before the adapter is built, because it is what creates
        // menuProdukArrayList. Otherwise the adapter receives null and shows no rows.
        LoadData();

        recyclerView = getView().findViewById(R.id.rv_menu_produk);
        adapter = new MenuProdukAdapter(getContext(), menuProdukArrayList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    void addData()
    {
        // A fresh list on each call, so repeated calls keep exactly four entries.
        menuProdukArrayList = new ArrayList<>();
        // The item's data field is set to EMAIL, which is null here if the account read failed.
        menuProdukArrayList.add(new MenuProduk("Stok Barang", "Lihat Stok barang tersedia",EMAIL));
        menuProdukArrayList.add(new MenuProduk("Pembelian Barang", "Mencatat pembelian barang",EMAIL));
        menuProdukArrayList.add(new MenuProduk("Penjualan Barang", "Mencatat penjualan barang",EMAIL));
        menuProdukArrayList.add(new MenuProduk("Retur Barang", "Mencatat retur barang",EMAIL));
    }

    // Reads the stored account; without one the user is sent to the profile screen
    private void LoadData(){
        Cursor c = null;
        try {
            dbAccount = new Db_Account(getContext());
            c = dbAccount.getAllData();
            // With no account row, moveToFirst returns false and getString(0) throws, which
            // triggers the catch block.
            c.moveToFirst();

            // Columns are read by position: 0 into ID, 1 into EMAIL, through 7 into NOTELPPEMILIK.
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
        // Runs on both paths, after the cursor and database have been closed.
        addData();
    }
}
