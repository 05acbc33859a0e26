package com.belrivik.rifas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class PaymentHistoryAdapter extends w0.x_2 {
    
    public List payments;
    public NumberFormat currencyFormat;
    
    @Override
    public final void b(w0.W_2 holder, int position) {
        TicketViewHolder vh = (TicketViewHolder) holder;
        PaymentRecord payment = (PaymentRecord) payments.get(position);
        
        String typeLabel = payment.getPaymentType().equals("abono") ? "Abono" : "Pago completo";
        vh.titleView.setText(typeLabel + ": " + currencyFormat.format(payment.getAmount()));
        vh.subtitleView.setText(payment.getFormattedDate());
        
        String vendorInfo = "Vendedor: " + payment.getVendorName();
        vh.detailView.setText(vendorInfo);
    }
    
    @Override
    public final w0.W_2 c(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ticket_card, parent, false);
        
        TicketViewHolder vh = new TicketViewHolder(view);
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
        this.payments = payments != null ? payments : new ArrayList();
        a.b();
    }
}
