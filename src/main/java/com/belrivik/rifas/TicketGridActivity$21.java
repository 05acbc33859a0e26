package com.belrivik.rifas;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

    class TicketGridActivity$21 extends TypeToken<ArrayList<Ticket>> {
        public TicketGridActivity$21() {
        }
    }
