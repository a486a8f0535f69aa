/*
 * Shows a bottom sheet that lists four customer-related menu entries. When the view is created,
 * LoadData reads the first row of the local account table into the string fields and then calls
 * addData. addData builds the menu list and attaches the account email to every entry. Only after
 * that is the list handed to MenuCustomerAdapter and attached to the RecyclerView. If the read
 * throws, the profile screen is started, but the list is still built, and each entry's email is
 * then null.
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

public class BottomCustomer extends BottomSheetDialogFragment {
    private RecyclerView recyclerView;
    private MenuCustomerAdapter adapter;
    /**
     * Created by addData, not here, so it stays null until LoadData has run.
     */
    private ArrayList<MenuCustomer> menuCustomerArrayList;

    Db_Account dbAccount;
    String ID,EMAIL,NAMA,NAMAUSAHA,ALAMATUSAHA,NOTELPUSAHA,PEMILIK,NOTELPPEMILIK;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_customer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This call must come before the adapter is built, because LoadData ends by calling
        // addData, which creates menuCustomerArrayList. If it were moved below, the adapter would
        // receive null and getItemCount would report 0 rows.
        LoadData();

        recyclerView = getView().findViewById(R.id.rv_bottom_customer);
        adapter = new MenuCustomerAdapter(getContext(), menuCustomerArrayList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    void addData()
    {
        // A new list is made on each call, so a repeat call yields four entries rather than eight.
        // The adapter keeps whichever list it was given at construction.
        menuCustomerArrayList = new ArrayList<>();
        // These titles must match the case labels in MenuCustomerAdapter.onBindViewHolder exactly,
        // because clicks are routed by title text.
        menuCustomerArrayList.add(new MenuCustomer("Customer", "Lihat siapa saja customer anda",EMAIL));
        menuCustomerArrayList.add(new MenuCustomer("Broadcast Whatsapp", "Broadcast Info Marketing ke daftar Contact Customer Anda",EMAIL));
        menuCustomerArrayList.add(new MenuCustomer("Piutang", "Piutang / Kredit barang, Angsuran dan Jatuh Tempo",EMAIL));
        menuCustomerArrayList.add(new MenuCustomer("Hutang", "Hutang ke Pihak Lain",EMAIL));
    }

    // Reads the stored account; without one the user is sent to the profile screen
    private void LoadData(){
        Cursor c = null;

        try {
            dbAccount = new Db_Account(getContext());
            c = dbAccount.getAllData();
            // On an empty table moveToFirst returns false and the first getString throws, which
            // sends control to the catch block.
            c.moveToFirst();

            // Columns are read by position: 0 into ID, 1 into EMAIL, and so on in field order up
            // to 7 into NOTELPPEMILIK.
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

        // Runs whether or not the read succeeded, so the list always exists. After a failed read
        // each entry carries a null email.
        addData();
    }
}
