package com.belrivik.rifas;

import java.util.ArrayList;

/**
 * The tickets of one vendor, shown as one row of the vendor list.
 */
public final class VendorGroup {
    public final String vendorName;
    /**
     * Kept in insertion order; addTicket does not check for duplicates.
     */
    public final ArrayList<Ticket> tickets = new ArrayList<>();

    public VendorGroup(String vendorName) {
        this.vendorName = vendorName;
    }

    public void addTicket(Ticket ticket) {
        tickets.add(ticket);
    }

    public String getVendorName() {
        return vendorName;
    }

    /**
     * Returns the live list, so changes by the caller show in the group.
     */
    public ArrayList<Ticket> getTickets() {
        return tickets;
    }
}
