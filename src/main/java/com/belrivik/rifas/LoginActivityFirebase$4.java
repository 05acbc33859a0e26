package com.belrivik.rifas;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type token for reading a List of Ticket.
 */
class LoginActivityFirebase$4 extends TypeToken<List<Ticket>> {
    public LoginActivityFirebase$4() {}
}
