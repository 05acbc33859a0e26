/*
 * Binds each raffle in the raffles list to a card view, reusing recycled views, and wires the
 * delete, manage-vendors and edit buttons to RaffleItemClickListener instances that carry this
 * adapter and the row position. The fields are public and set directly; raffles and context must
 * be set before the list is shown, since getCount and getView use them without null checks. The
 * three setters only store listeners in fields. What the chip, the vendor indicator and the edit
 * button show depends on substrings of the raffle name and on role.
 */
package com.belrivik.rifas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

import java.util.List;

/**
 * Adaptador personalizado para mostrar las tarjetas de rifas
 */
public final class RaffleListAdapter extends BaseAdapter {
    public List raffles;
    public androidx.appcompat.app.AppCompatActivity context;
    public OnDeleteClickListener deleteListener;
    public OnEditClickListener editListener;
    public OnManageVendorsClickListener manageVendorsListener;
    public String role;

    @Override
    public int getCount() {
        return raffles.size();
    }

    @Override
    public final Object getItem(int position) {
        return raffles.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Item ids are raffle ids, not positions, so every element must be a Raffle.
        return ((Raffle) raffles.get(position)).getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final Context ctx = context;
        if (convertView == null) {
            // A recycled view keeps what the previous row set, so each text, visibility and chip
            // below is set on every call.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_raffle, parent, false);
        }

        Raffle raffle = (Raffle) raffles.get(position);

        MaterialCardView cardView = convertView.findViewById(R.id.raffleCard);
        TextView tvName = convertView.findViewById(R.id.tvRaffleName);
        TextView tvSorteoNumero = convertView.findViewById(R.id.tvSorteoNumero);
        TextView tvInfo = convertView.findViewById(R.id.tvTicketInfo);
        TextView tvDate = convertView.findViewById(R.id.tvRaffleDate);
        Chip chipStatus = convertView.findViewById(R.id.chipStatus);
        LinearLayout vendorIndicator = convertView.findViewById(R.id.vendorIndicator);
        MaterialButton btnManageVendors = convertView.findViewById(R.id.btnManageVendors);
        MaterialButton btnEditRaffle = convertView.findViewById(R.id.btnEditRaffle);
        MaterialButton btnDeleteRaffle = convertView.findViewById(R.id.btnDeleteRaffle);

        tvName.setText(raffle.getRaffleName());
        tvInfo.setText(raffle.getTicketCount() + " " + ctx.getString(R.string.tickets_suffix));

        tvDate.setText(raffle.getDate());

        // The number line is hidden when getSorteoNumero is null or empty; otherwise 15 is shown
        // as "#15".
        if (raffle.getSorteoNumero() != null && !raffle.getSorteoNumero().isEmpty()) {
            tvSorteoNumero.setText("#" + raffle.getSorteoNumero());
            tvSorteoNumero.setVisibility(View.VISIBLE);
        } else {
            tvSorteoNumero.setVisibility(View.GONE);
        }

        String raffleName = raffle.getRaffleName();
        // A null name is shown as Personal, so a recycled view never keeps another row's chip.
        if (raffleName != null) {
            // GENERAL is tested before Vendedor, so a name holding both gets the General chip.
            if (raffleName.contains("GENERAL")) {
                chipStatus.setText("General");
                chipStatus.setChipBackgroundColorResource(R.color.chip_general);
            } else if (raffleName.contains("Vendedor")) {
                chipStatus.setText("Vendedor");
                chipStatus.setChipBackgroundColorResource(R.color.chip_vendor);
            } else {
                chipStatus.setText("Personal");
                chipStatus.setChipBackgroundColorResource(R.color.chip_personal);
            }
        } else {
            chipStatus.setText("Personal");
            chipStatus.setChipBackgroundColorResource(R.color.chip_personal);
        }

        // The indicator shows for any name holding GENERAL, or holding " - " without ending in " -
        // GENERAL": "Rifa - Ana" shows it through the second test, "Rifa - GENERAL" through the
        // first, and "Rifa Mayo" does not.
        if (raffle.getRaffleName() != null &&
                (raffle.getRaffleName().contains("GENERAL") ||
                        raffle.getRaffleName().contains(" - ") && !raffle.getRaffleName().endsWith(" - GENERAL"))) {
            vendorIndicator.setVisibility(View.VISIBLE);
        } else {
            vendorIndicator.setVisibility(View.GONE);
        }

        // Actions are passed by position (0 delete, 1 manage vendors, 2 edit), so they depend on
        // raffles staying unchanged until the click.
        btnDeleteRaffle.setOnClickListener(new RaffleItemClickListener(this, position, 0));
        btnManageVendors.setOnClickListener(new RaffleItemClickListener(this, position, 1));

        // The match is case-sensitive, so "general" in lower case does not count.
        boolean isMainOrSharedRaffle = raffleName != null &&
                (raffleName.contains("GENERAL") || raffleName.contains("Vendedor"));

        // Vendor users and General or Vendedor raffles never get the edit button (mode 2); the
        // manage-vendors button (mode 1) always shows. The listener is set only when the button
        // is visible.
        if ("VENDOR".equals(role) || isMainOrSharedRaffle) {
            btnEditRaffle.setVisibility(View.GONE);
        } else {
            btnEditRaffle.setVisibility(View.VISIBLE);
            btnEditRaffle.setOnClickListener(new RaffleItemClickListener(this, position, 2));
        }

        return convertView;
    }

    /**
     * Each setter replaces the stored listener; passing null clears it.
     */
    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        this.editListener = listener;
    }

    public void setOnManageVendorsClickListener(OnManageVendorsClickListener listener) {
        this.manageVendorsListener = listener;
    }
}
