/*
 * Wraps a TicketGridActivity so listeners can reach it through one reference.
 */
package com.belrivik.rifas;

public final class TicketGridHolder {
    public final TicketGridActivity activity;

    public TicketGridHolder(TicketGridActivity ticketGridActivity) {
        this.activity = ticketGridActivity;
    }
}
