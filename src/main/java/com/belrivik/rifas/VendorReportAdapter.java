/*
 * Shows one row per vendor report in a RecyclerView, with name, tickets sold, amount collected and
 * amount pending. Amounts are formatted as Mexican Spanish currency, and each row fades and slides
 * in every time it is bound.
 */
package com.belrivik.rifas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.recyclerview.widget.RecyclerView;

public final class VendorReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<VendorReport> reports = new ArrayList<>();
    /**
     * One formatter is shared by all rows and used for both amounts.
     */
    public final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_vendor_report, parent, false);
        VendorReportViewHolder holder =
        new VendorReportViewHolder(view);
        // The views are looked up once per holder here, so binding only sets text.
        holder.nameView = view.findViewById(R.id.vendor_name);
        holder.soldView = view.findViewById(R.id.tickets_sold);
        holder.collectedView = view.findViewById(R.id.amount_collected);
        holder.pendingView = view.findViewById(R.id.pending_collection);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates VendorReportViewHolder.
        VendorReportViewHolder vh = (VendorReportViewHolder) holder;
        VendorReport report = reports.get(position);

        vh.nameView.setText(report.vendorName);
        vh.soldView.setText(String.format("Boletos vendidos: %d", report.ticketCount));
        vh.collectedView.setText("Recaudado: " + currencyFormat.format(report.totalPayment));
        vh.pendingView.setText("Pendiente: " + currencyFormat.format(report.totalBalance));

        // Add animation effect
        vh.itemView.setAlpha(0f);
        // A fresh view may still have width 0, which gives no slide and only the fade; the int
        // division truncates, for example 1081 / 4 = 270.
        vh.itemView.setTranslationX(vh.itemView.getWidth() / 4);
        // The start delay grows by 50 ms per position, so position 10 waits 500 ms, which staggers
        // rows as they appear.
        vh.itemView.animate()
            .alpha(1f)
            .translationX(0)
            .setDuration(300)
            .setStartDelay(position * 50)
            .setInterpolator(new DecelerateInterpolator())
            .start();
    }

    @Override
    public int getItemCount() {
        // reports must not be null, because its size is read here.
        return reports.size();
    }

    /**
     * The list is stored by reference, not copied, and every row is redrawn by notifyDataSetChanged.
     */
    public void setVendorReports(List<VendorReport> reports) {
        this.reports = reports;
        notifyDataSetChanged();
    }
}
