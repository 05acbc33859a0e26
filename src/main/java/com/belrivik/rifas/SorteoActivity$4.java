package com.belrivik.rifas;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type token for the winners JSON of a saved draw, a List of Ticket.
 */
class SorteoActivity$4 extends TypeToken<List<Ticket>> {
    public SorteoActivity$4() {}
}
