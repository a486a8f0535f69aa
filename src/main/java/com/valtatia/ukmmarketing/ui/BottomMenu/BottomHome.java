/*
 * Shows a bottom sheet that lists four general menu entries. When the view is created, LoadData
 * reads the first row of the local account table into the string fields, then calls addData to
 * build the list. Each entry in the list carries the account email. Only after that is the list
 * passed to MenuHomeAdapter and attached to the RecyclerView. If the read throws, the profile
 * screen is started, and the list is still built with a null email in each entry.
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

public class BottomHome extends BottomSheetDialogFragment {
    private CustomerViewModel customerViewModel;

    private FloatingActionButton fabx, fabx1, fabx2, fabx3, fabx4;
    private Animation fab_open, fab_close, rotate_forward, rotate_backward;
    private Boolean isFabOpen = false;

    private RecyclerView recyclerView;
    private MenuHomeAdapter adapter;
    /**
     * Assigned only by addData, so the adapter sees null unless LoadData has run first.
     */
    private ArrayList<MenuHome> menuHomes;
    Db_Account dbAccount;
    String ID,EMAIL,NAMA,NAMAUSAHA,ALAMATUSAHA,NOTELPUSAHA,PEMILIK,NOTELPPEMILIK;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This call must precede the adapter construction below, since menuHomes is created at the
        // end of LoadData. In the reverse order the adapter would get null and show 0 rows.
        LoadData();

        recyclerView = getView().findViewById(R.id.rv_menu_home);
        adapter = new MenuHomeAdapter(getContext(), menuHomes);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    void addData()
    {
        // A new list on each call, so repeated calls do not stack entries; four in, four out.
        menuHomes = new ArrayList<>();
        // Titles are the visible labels and may also be what the adapter matches on when an entry
        // is clicked, so renaming one can change its behaviour.
        menuHomes.add(new MenuHome("Transaksi", "Melakukan Transaksi berdasarkan Debet dan Kredit",EMAIL));
        menuHomes.add(new MenuHome("Absensi", "Absensi Masuk Karyawan",EMAIL));
        menuHomes.add(new MenuHome("Karyawan", "Lihat Daftar Karyawan",EMAIL));
        menuHomes.add(new MenuHome("Analisa", "Analisa Pertumbuhan Usaha",EMAIL));
    }

    // Reads the stored account; without one the user is sent to the profile screen
    private void LoadData(){
        Cursor c = null;

        try {
            dbAccount = new Db_Account(getContext());
            c = dbAccount.getAllData();
            // An empty account table makes moveToFirst return false, and the next getString throws
            // into the catch block.
            c.moveToFirst();

            // Columns are mapped by position: 0 into ID, 1 into EMAIL, up to 7 into NOTELPPEMILIK
            // in the order the fields are declared.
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

        // Runs after both the success and the failure path, so menuHomes is never null once
        // LoadData returns.
        addData();
    }




}
