package com.belrivik.rifas;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type token for the raffle's tickets_data JSON, a List of Ticket.
 */
class SorteoActivity$3 extends TypeToken<List<Ticket>> {
    public SorteoActivity$3() {}
}
