/*
 * Plain data holder for one raffle: its id, display fields, ticket count, owning username, draw
 * number and accepted payment methods. It does no checking or conversion, so every value comes
 * back exactly as it was set.
 */
package com.belrivik.rifas;

import java.util.List;

public class Raffle {
    /**
     * Stays 0 until setId is called.
     */
    private long id;
    private String raffleName;
    /**
     * Price and date are kept as text rather than parsed numbers or dates, so any formatting and
     * validation belong to whoever sets them.
     */
    private String price;
    private String date;
    private String lottery;
    private String organizer;
    private String imagePath;
    /**
     * Stored by reference, so the getter returns the very list that was passed in and changes made
     * to it show in the raffle; it is null until set.
     */
    private List<PaymentMethod> paymentMethods;
    /**
     * Stays 0 until setTicketCount is called.
     */
    private int ticketCount;
    private String username;
    private String sorteoNumero;

    // Getters y setters
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRaffleName() {
        return raffleName;
    }

    public void setRaffleName(String raffleName) {
        this.raffleName = raffleName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLottery() {
        return lottery;
    }

    public void setLottery(String lottery) {
        this.lottery = lottery;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    public void setTicketCount(int ticketCount) {
        this.ticketCount = ticketCount;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSorteoNumero() {
        return sorteoNumero;
    }

    public void setSorteoNumero(String sorteoNumero) {
        this.sorteoNumero = sorteoNumero;
    }
}
