/*
 * Plain holder for one vendor's report row: name, sold-ticket count, amount paid and amount still
 * owed.
 */
package com.belrivik.rifas;

/**
 * Per-vendor totals of sold tickets, money paid and money owed.
 */
public class VendorReport {
    public String vendorName;
    /**
     * Sold tickets counted for this vendor.
     */
    public int ticketCount;
    /**
     * Money already received from these tickets.
     */
    public double totalPayment;
    /**
     * Money still outstanding on these tickets.
     */
    public double totalBalance;

    public VendorReport(String vendorName, int ticketCount, double totalPayment, double totalBalance) {
        this.vendorName = vendorName;
        this.ticketCount = ticketCount;
        this.totalPayment = totalPayment;
        this.totalBalance = totalBalance;
    }

    public String getVendorName() {
        return vendorName;
    }
}
