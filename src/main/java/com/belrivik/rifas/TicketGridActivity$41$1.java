package com.belrivik.rifas;

import com.google.gson.reflect.TypeToken;

import java.util.List;

    class TicketGridActivity$41$1 extends TypeToken<List<PaymentRecord>> {
        public TicketGridActivity$41$1() {
        }
    }
