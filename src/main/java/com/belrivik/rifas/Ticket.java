/*
 * Holds one raffle ticket: its number and printed form, the sale and buyer details, the price, the
 * payments made on it, and flags for web reservation and winning. It is Parcelable, so a ticket
 * can travel in an Intent or Bundle; the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. The paid status is not stored as a field. getStatus derives it on
 * each call from the price minus the sum of the payment history.
 */
package com.belrivik.rifas;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Ticket implements Parcelable {
    private int number;
    private String displayNumbers; // For display: "00", "025", "1234", etc.
    private boolean isSold;
    private String buyerName;
    private String buyerAddress;
    private String buyerPhone;
    private String buyerEmail;
    private String payment;
    private String balance;
    /**
     * Neither constructor sets this field or lastModified, so a new ticket has a null vendor name
     * and a lastModified of 0 until a setter or a parcel fills them.
     */
    private String vendorName; // Name of vendor who manages this ticket
    private long lastModified; // Timestamp of last modification
    private List<PaymentRecord> paymentHistory; // Historial de pagos
    /**
     * Used as the amount owed when the remaining balance is computed; it stays 0.0 unless
     * setTicketPrice is called.
     */
    private double ticketPrice; // Precio del boleto para esta rifa
    private String annotation; // Anotación/nota libre para el boleto
    private boolean reservedFromWeb; // True if reserved from web suscription
    private boolean isWinner; // True if this ticket is the winning number

    /**
     * Pads the number by its size: 7 gives "07", 250 gives "250" and 1234 gives "1234". %04d only
     * sets a minimum width, so 12345 stays "12345". Negative numbers fall into the first branch,
     * e.g. -5 gives "-5".
     */
    public Ticket(int number) {
        this.number = number;
        // Format number for display based on length
        if (number < 100) {
            this.displayNumbers = String.format("%02d", number);
        } else if (number < 1000) {
            this.displayNumbers = String.format("%03d", number);
        } else {
            this.displayNumbers = String.format("%04d", number);
        }
        this.isSold = false;
        this.buyerName = "";
        this.buyerAddress = "";
        this.buyerPhone = "";
        this.buyerEmail = "";
        this.payment = "";
        this.balance = "";
        this.paymentHistory = new ArrayList<>();
        this.ticketPrice = 0.0;
        this.annotation = "";
        this.reservedFromWeb = false;
        this.isWinner = false;
    }

    // Constructor with custom display numbers
    public Ticket(int number, String displayNumbers) {
        // The given display string is kept as it is, even when null or empty, unlike the Parcel
        // constructor, which replaces those with the padded number.
        this.number = number;
        this.displayNumbers = displayNumbers;
        this.isSold = false;
        this.buyerName = "";
        this.buyerAddress = "";
        this.buyerPhone = "";
        this.buyerEmail = "";
        this.payment = "";
        this.balance = "";
        this.paymentHistory = new ArrayList<>();
        this.ticketPrice = 0.0;
        this.annotation = "";
        this.reservedFromWeb = false;
        this.isWinner = false;
    }

    /**
     * Rebuilds a ticket from a parcel written by writeToParcel. The reads mirror the writes field
     * by field, so a new field must be added at the same place in both.
     */
    public Ticket(Parcel in) {
        number = in.readInt();
        displayNumbers = in.readString();
        // Handle case where displayNumbers might be null or empty
        if (displayNumbers == null || displayNumbers.isEmpty()) {
            // Fallback to formatted number
            if (number < 100) {
                displayNumbers = String.format("%02d", number);
            } else if (number < 1000) {
                displayNumbers = String.format("%03d", number);
            } else {
                displayNumbers = String.format("%04d", number);
            }
        }
        isSold = in.readByte() != 0;
        buyerName = in.readString();
        buyerAddress = in.readString();
        buyerPhone = in.readString();
        buyerEmail = in.readString();
        payment = in.readString();
        balance = in.readString();
        vendorName = in.readString();
        lastModified = in.readLong();
        // A list written as null comes back null here; addPaymentHistory and getTotalPaid both
        // tolerate that.
        paymentHistory = in.createTypedArrayList(PaymentRecord.CREATOR);
        ticketPrice = in.readDouble();
        annotation = in.readString();
        reservedFromWeb = in.readByte() != 0;
        isWinner = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeString(displayNumbers);
        // Each boolean travels as one byte, 1 for true and 0 for false, matching the != 0 reads.
        dest.writeByte((byte) (isSold ? 1 : 0));
        dest.writeString(buyerName);
        dest.writeString(buyerAddress);
        dest.writeString(buyerPhone);
        dest.writeString(buyerEmail);
        dest.writeString(payment);
        dest.writeString(balance);
        dest.writeString(vendorName);
        dest.writeLong(lastModified);
        dest.writeTypedList(paymentHistory);
        dest.writeDouble(ticketPrice);
        dest.writeString(annotation);
        dest.writeByte((byte) (reservedFromWeb ? 1 : 0));
        dest.writeByte((byte) (isWinner ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are among the written fields.
        return 0;
    }

    /**
     * Lets Android recreate tickets, and arrays of them, when unparcelling.
     */
    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            return new Ticket(in);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };

    // Getters and Setters
    public int getNumber() {
        return number;
    }

    public String getDisplayNumbers() {
        return displayNumbers;
    }

    public void setDisplayNumbers(String displayNumbers) {
        this.displayNumbers = displayNumbers;
    }

    public boolean isSold() {
        return isSold;
    }

    public void setSold(boolean sold) {
        isSold = sold;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerAddress() {
        return buyerAddress;
    }

    public void setBuyerAddress(String buyerAddress) {
        this.buyerAddress = buyerAddress;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }

    public List<PaymentRecord> getPaymentHistory() {
        return paymentHistory;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show up in this
     * ticket's totals.
     */
    public void setPaymentHistory(List<PaymentRecord> paymentHistory) {
        this.paymentHistory = paymentHistory;
    }

    /**
     * Creates the list on demand, so adding works even after a null history came from a parcel or
     * the setter.
     */
    public void addPaymentHistory(PaymentRecord record) {
        if (this.paymentHistory == null) {
            this.paymentHistory = new ArrayList<>();
        }
        this.paymentHistory.add(record);
    }

    public double getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(double ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    /**
     * Sums every recorded payment amount; the result is 0.0 when the history is null or empty.
     */
    public double getTotalPaid() {
        double total = 0.0;
        if (paymentHistory != null) {
            for (PaymentRecord record : paymentHistory) {
                total += record.getAmount();
            }
        }
        return total;
    }

    /**
     * Can go negative on overpayment: a price of 100 with payments of 60 and 50 gives -10.
     */
    public double getRemainingBalance() {
        return ticketPrice - getTotalPaid();
    }

    /**
     * An unsold ticket is AVAILABLE whatever its payments. For a sold ticket priced 100, payments
     * of 40 and 60 leave 0, so it is FULLY_PAID; with only 40 paid, 60 remains and it is
     * PARTIAL_PAID. Any remainder at or below 0 counts as fully paid, so a sold ticket priced 0.0
     * with no payments is FULLY_PAID. Each call also logs the price, the totals and every payment.
     */
    public TicketStatus getStatus() {
        if (!isSold) {
            return TicketStatus.AVAILABLE;
        }

        double remaining = getRemainingBalance();

        // ENHANCED DEBUG: Show detailed calculation
        if (isSold) {
            Log.d("TICKET_STATUS_DETAIL", "Ticket " + number + ": price=" + ticketPrice +
                    ", totalPaid=" + getTotalPaid() + ", remaining=" + remaining +
                    ", paymentHistory size=" + (paymentHistory != null ? paymentHistory.size() : 0));

            // Show each payment
            if (paymentHistory != null && paymentHistory.size() > 0) {
                for (int i = 0; i < paymentHistory.size(); i++) {
                    PaymentRecord record = paymentHistory.get(i);
                    Log.d("TICKET_STATUS_DETAIL", "  Payment " + i + ": " + record.getAmount() + " (" + record.getPaymentType() + ")");
                }
            }
        }

        // CRITICAL: Log if price is 0 (this breaks calculation!)
        if (ticketPrice == 0 && isSold) {
            Log.e("TICKET_STATUS_ERROR", "Ticket " + number + " has price 0! This will cause wrong status calculation");
        }

        if (remaining <= 0) {
            return TicketStatus.FULLY_PAID;
        } else {
            return TicketStatus.PARTIAL_PAID;
        }
    }

    public boolean isReservedFromWeb() {
        return reservedFromWeb;
    }

    public void setReservedFromWeb(boolean reservedFromWeb) {
        this.reservedFromWeb = reservedFromWeb;
    }

    public boolean isWinner() {
        return isWinner;
    }

    public void setWinner(boolean winner) {
        isWinner = winner;
    }

    /**
     * Neither constructor nor the parcel round trip sets this field.
     */
    private String curp; // CURP del comprador, columna del reporte CSV

    public String getCurp() {
        return curp;
    }
}
