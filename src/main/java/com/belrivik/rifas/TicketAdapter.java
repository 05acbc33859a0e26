/*
 * Backs the ticket grid. Every cell shows the ticket's display numbers, a background colour by
 * state, and, for sold tickets, the buyer and a payment line. Because the adapter holds the
 * activity's own list, refilling that list and notifying the adapter redraws the grid.
 */
package com.belrivik.rifas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Grid cells of the tickets. Keeps the given list itself, since applyFilter refills it in place.
 * The cell colour tells the state: free, partly paid, paid, reserved from the web; a pencil marks
 * an annotation.
 */
public final class TicketAdapter extends BaseAdapter {
    public final TicketGridActivity activity;
    /**
     * Shared with TicketGridActivity, not copied.
     */
    public final ArrayList<Ticket> tickets;

    public TicketAdapter(TicketGridActivity activity, ArrayList<Ticket> tickets) {
        this.activity = activity;
        this.tickets = tickets;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ticket number is the stable row id, so ids stay the same when a filter reorders
        // positions.
        return tickets.get(position).getNumber();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep their old text and colour, so every view below is set again on each
        // call.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_ticket_card, parent, false);
        Ticket ticket = tickets.get(position);
        TextView numberText = cell.findViewById(R.id.tvTicketNumber);
        TextView buyerText = cell.findViewById(R.id.tvBuyerName);
        TextView paymentText = cell.findViewById(R.id.tvPayment);
        boolean annotated = ticket.getAnnotation() != null && !ticket.getAnnotation().isEmpty();
        // A non-empty annotation adds a pencil, for example "007 ✎".
        numberText.setText(ticket.getDisplayNumbers() + (annotated ? " \u270E" : ""));
        TicketStatus status = ticket.getStatus();
        int color;
        // Web reservation is checked first, so a reserved ticket shows the reserved colour
        // whatever its payment status.
        if (ticket.isReservedFromWeb()) {
            color = R.color.ticket_reserved;
        } else if (status == TicketStatus.FULLY_PAID) {
            color = R.color.ticket_paid;
        } else if (status == TicketStatus.PARTIAL_PAID) {
            color = R.color.ticket_partial;
        } else {
            color = R.color.ticket_available;
        }
        cell.setBackgroundColor(ContextCompat.getColor(activity, color));
        // Buyer and payment lines are shown only for sold tickets and are removed from the layout
        // otherwise.
        buyerText.setText(ticket.isSold() ? ticket.getBuyerName() : "");
        buyerText.setVisibility(ticket.isSold() ? View.VISIBLE : View.GONE);
        if (status == TicketStatus.PARTIAL_PAID) {
            // Locale.US fixes the decimal point: a balance of 12.5 shows as "$12.50".
            paymentText.setText(String.format(Locale.US, "$%.2f", ticket.getRemainingBalance()));
        } else {
            paymentText.setText(status == TicketStatus.FULLY_PAID ? "Pagado" : "");
        }
        paymentText.setVisibility(ticket.isSold() ? View.VISIBLE : View.GONE);
        // TicketGridClickListener's default case reads the ticket from the tag.
        cell.setTag(ticket);
        return cell;
    }
}
