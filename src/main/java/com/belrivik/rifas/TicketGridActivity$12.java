package com.belrivik.rifas;

import com.google.gson.reflect.TypeToken;

import java.util.List;

    class TicketGridActivity$12 extends TypeToken<List<PaymentRecord>> {
        public TicketGridActivity$12() {
        }
    }
