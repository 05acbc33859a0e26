/*
 * Records one payment: its amount, when it was made, its payment type and the vendor who took it.
 * Android can pass it between components as a Parcel, with writeToParcel flattening the four
 * fields and CREATOR rebuilding them. getFormattedDate turns the stored epoch milliseconds into
 * readable local time.
 */
package com.belrivik.rifas;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Modelo para registros de pagos con parcelable
public final class PaymentRecord implements Parcelable {
    public double amount;
    public long timestamp;
    public String paymentType;
    public String vendorName; // Nombre del vendedor

    /**
     * The timestamp is taken here in milliseconds since the epoch, so it marks when this object
     * was built; the empty constructor leaves it at 0.
     */
    public PaymentRecord(double amount, String paymentType, String vendorName) {
        this.amount = amount;
        this.timestamp = System.currentTimeMillis();
        this.paymentType = paymentType;
        this.vendorName = vendorName;
    }

    // Constructor vacío
    public PaymentRecord() {
    }

    @Override
    public final void writeToParcel(Parcel out, final int flags) {
        // Fields are written in this fixed order, so any reader of the Parcel must read a double,
        // a long and two strings in the same order or every value shifts.
        out.writeDouble(amount);
        out.writeLong(timestamp);
        out.writeString(paymentType);
        out.writeString(vendorName);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name when it rebuilds a PaymentRecord from a Parcel.
     */
    public static final Parcelable.Creator<PaymentRecord> CREATOR = new PaymentRecordCreator(14);

    // Getters
    public double getAmount() {
        return amount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getFormattedDate() {
        // A new formatter is made on each call and uses the device locale and time zone; the
        // pattern gives day/month/four-digit year and a 24-hour clock.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return format.format(new Date(timestamp));
    }

    // Setters
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }
}
