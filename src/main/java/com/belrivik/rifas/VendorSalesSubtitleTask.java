/*
 * Sets the grid's action bar subtitle to the vendor's sales count and total when run, formatting
 * the total as Mexican peso currency through the es-MX locale.
 */
package com.belrivik.rifas;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shows a vendor's live sales count and total (kind 7) as the ticket grid's action bar subtitle.
 */
public final class VendorSalesSubtitleTask implements Runnable {
    public final TicketGridActivity activity;
    public final Long sales;
    public final Double total;
    public final int kind;

    public VendorSalesSubtitleTask(TicketGridActivity activity, Long sales, Double total, int kind) {
        this.activity = activity;
        this.sales = sales;
        this.total = total;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // With no support action bar the run does nothing, so it cannot fail before the bar
        // exists.
        if (activity.getSupportActionBar() != null) {
            // Example: sales 3 and total 150.0 give "Mis ventas: 3 boletos - $150.00".
            activity.getSupportActionBar().setSubtitle("Mis ventas: " + sales + " boletos - "
                    + NumberFormat.getCurrencyInstance(new Locale("es", "MX")).format(total));
        }
    }
}
