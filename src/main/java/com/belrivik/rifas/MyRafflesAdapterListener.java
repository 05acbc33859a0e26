/*
 * Groups the delete, manage-vendors and edit click interfaces in one object holding the raffle
 * list screen.
 */
package com.belrivik.rifas;

public final class MyRafflesAdapterListener implements
        OnDeleteClickListener,
        OnManageVendorsClickListener,
        OnEditClickListener {
    public final MyRafflesActivity activity;

    public MyRafflesAdapterListener(MyRafflesActivity activity) {
        this.activity = activity;
    }
}
