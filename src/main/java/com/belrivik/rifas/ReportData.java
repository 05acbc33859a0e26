package com.belrivik.rifas;

// Plain holder for the report totals over all raffles
public final class ReportData {
    /**
     * These are raw fields with no checks. Their units and ranges are set by whoever fills them.
     */
    public double totalRecaudado;
    public double totalPendiente;
    public int ticketsVendidos;
    public int ticketsTotales;
    /**
     * Stored as given; nothing here ties it to ticketsVendidos and ticketsTotales.
     */
    public double porcentajeVendido;

}
