/*
 * Gson type token that captures List<Ticket> for generic deserialization.
 */
package com.belrivik.rifas;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class TicketListTypeToken extends TypeToken<List<Ticket>> {
    public TicketListTypeToken() {}
}
