/*
 * Holds three text views for a ticket row; the constructor leaves them null, so whoever creates
 * the holder must assign them.
 */
package com.belrivik.rifas;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TicketViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView detailView;

    public TicketViewHolder(View itemView) {
        super(itemView);
    }
}
