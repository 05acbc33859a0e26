package com.belrivik.rifas;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclass keeps ArrayList<Ticket> as a concrete type so Gson can read ticket lists.
 */
class TicketArrayListTypeToken extends TypeToken<ArrayList<Ticket>> {
    /**
     * Empty; the type argument comes from the class declaration.
     */
    public TicketArrayListTypeToken() {
    }
}
