/*
 * Lists the vendors of one raffle, identified by the RAFFLE_ID and RAFFLE_NAME extras it is
 * started with.
 */
package com.belrivik.rifas;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Map;

public class VendorManagementActivity extends AppCompatActivity {
    public long raffleId;
    public String raffleName;
    public DatabaseHelper databaseHelper;
    public ListView vendorList;
    public List<Map<String, Object>> vendors;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_management);

        // Without the id extra the id is -1 and the vendor query runs with it. A missing name
        // shows as "null" in the title.
        raffleId = getIntent().getLongExtra("RAFFLE_ID", -1L);
        raffleName = getIntent().getStringExtra("RAFFLE_NAME");

        setTitle("Administrar Vendedores - " + raffleName);

        databaseHelper = new DatabaseHelper(this);
        vendorList = (ListView) findViewById(R.id.vendorList);

        // The vendors field is filled before the adapter is built from this activity.
        // VendorUpdateDialogListener repeats these two steps to refresh the list.
        vendors = databaseHelper.getVendorsByRaffleId(raffleId);
        VendorListAdapter adapter = new VendorListAdapter(this);
        vendorList.setAdapter(adapter);
    }

}
