package com.belrivik.rifas;

import android.os.Bundle;
import android.widget.ListView;

import base.ContextHost;

import java.util.List;

public class VendorManagementActivity extends ContextHost {
    public static final int PLACEHOLDER = 0;
    public long raffleId;
    public String raffleName;
    public DatabaseHelper databaseHelper;
    public ListView vendorList;
    public List vendors;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427378);

        raffleId = getIntent().getLongExtra("RAFFLE_ID", -1L);
        raffleName = getIntent().getStringExtra("RAFFLE_NAME");

        setTitle("Administrar Vendedores - " + raffleName);

        databaseHelper = new DatabaseHelper(this);
        vendorList = (ListView) findViewById(R.id.vendorList);

        vendors = databaseHelper.getVendorsByRaffleId(raffleId);
        VendorListAdapter adapter = new VendorListAdapter(this);
        vendorList.setAdapter(adapter);
    }

}
