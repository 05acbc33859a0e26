package com.belrivik.rifas;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclass keeps List<PaymentRecord> as a concrete type so Gson can read payment histories.
 */
class PaymentRecordListTypeToken extends TypeToken<List<PaymentRecord>> {
    /**
     * The subclass carries the element type, which Gson needs to build PaymentRecord objects.
     */
    public PaymentRecordListTypeToken() {
    }
}
