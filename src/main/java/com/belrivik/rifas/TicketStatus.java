/*
 * Lists the three payment states a ticket can be in: available, partly paid and fully paid.
 */
package com.belrivik.rifas;

public enum TicketStatus {
    AVAILABLE,
    PARTIAL_PAID,
    FULLY_PAID
}
