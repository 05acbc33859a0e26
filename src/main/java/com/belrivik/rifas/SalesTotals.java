/*
 * Mutable holder for paid and due amounts and a ticket count, all starting at zero.
 */
package com.belrivik.rifas;

public final class SalesTotals {
    public double amountPaid = 0.0;
    public double amountDue = 0.0;
    public int ticketCount = 0;
}
