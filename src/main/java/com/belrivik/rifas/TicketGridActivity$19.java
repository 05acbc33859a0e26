package com.belrivik.rifas;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

    class TicketGridActivity$19 extends TypeToken<ArrayList<Ticket>> {
        public TicketGridActivity$19() {
        }
    }
