/*
 * Feeds a RecyclerView with payment records, one card per payment, showing the payment type and
 * the amount in Mexican currency format, then the date and the vendor. setPaymentHistory swaps in
 * the list and triggers a full redraw. onCreateViewHolder wires each card's three text views once,
 * and onBindViewHolder fills them by position.
 */
package com.belrivik.rifas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PaymentHistoryAdapter extends RecyclerView.Adapter {
    
    public List payments;
    public NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
    
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TicketViewHolder vh = (TicketViewHolder) holder;
        PaymentRecord payment = (PaymentRecord) payments.get(position);
        
        // Only the exact lowercase type "abono" is labelled Abono; every other type, including a
        // differently cased one, shows as Pago completo.
        String typeLabel = payment.getPaymentType().equals("abono") ? "Abono" : "Pago completo";
        vh.titleView.setText(typeLabel + ": " + currencyFormat.format(payment.getAmount()));
        vh.subtitleView.setText(payment.getFormattedDate());
        
        String vendorInfo = "Vendedor: " + payment.getVendorName();
        vh.detailView.setText(vendorInfo);
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ticket_card, parent, false);
        
        TicketViewHolder vh = new TicketViewHolder(view);
        // Reuses the ticket card layout, so its ticket-number, buyer-name and payment views serve
        // as title, subtitle and detail.
        vh.titleView = view.findViewById(R.id.tvTicketNumber);
        vh.subtitleView = view.findViewById(R.id.tvBuyerName);
        vh.detailView = view.findViewById(R.id.tvPayment);
        
        return vh;
    }
    
    @Override
    public int getItemCount() {
        return payments.size();
    }
    
    public void setPaymentHistory(List<PaymentRecord> payments) {
        // A null list becomes an empty one, so getItemCount has a list to read after this call;
        // notifyDataSetChanged rebinds every visible card.
        this.payments = payments != null ? payments : new ArrayList();
        notifyDataSetChanged();
    }
}
