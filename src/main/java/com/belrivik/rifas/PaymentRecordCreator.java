/*
 * Rebuilds a PaymentRecord from a Parcel by reading amount, timestamp, payment type and vendor
 * name in that order. newArray supplies typed arrays for Parcel list reads.
 */
package com.belrivik.rifas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator; kind 14 reads a PaymentRecord in PaymentRecord.writeToParcel order.
 */
public final class PaymentRecordCreator implements Parcelable.Creator<PaymentRecord> {
    public final int kind;

    public PaymentRecordCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final PaymentRecord createFromParcel(Parcel in) {
        PaymentRecord record = new PaymentRecord();
        record.amount = in.readDouble();
        record.timestamp = in.readLong();
        record.paymentType = in.readString();
        record.vendorName = in.readString();
        return record;
    }

    @Override
    public final PaymentRecord[] newArray(int size) {
        return new PaymentRecord[size];
    }
}
