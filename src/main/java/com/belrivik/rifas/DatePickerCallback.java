package com.belrivik.rifas;

// Callback registered on CreateRaffleActivity's date picker
public final class DatePickerCallback {
    /**
     * The callback only stores the owner and kind, and defines no behavior of its own.
     */
    public final int kind;
    public final f.j_2 owner;

    public DatePickerCallback(f.j_2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

}
