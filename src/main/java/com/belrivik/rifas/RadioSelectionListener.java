/*
 * Reacts to radio group changes on two screens, chosen by the action code. Code 0 casts the
 * activity to BuyerFormActivity and switches the amount field between full and partial payment.
 * Any other code casts it to TicketGridActivity, maps the checked button to a filter name, applies
 * it and closes the drawer. The cast depends on the code, so pairing a code with the wrong
 * activity type throws ClassCastException when the selection changes.
 */
package com.belrivik.rifas;

import android.widget.RadioGroup;

import java.util.Locale;

/**
 * Listener consolidado para RadioGroup selection changes
 */
public final class RadioSelectionListener implements RadioGroup.OnCheckedChangeListener {
    public final int action; // 0 = payment option, otro = filter
    public final androidx.appcompat.app.AppCompatActivity activity;

    public RadioSelectionListener(androidx.appcompat.app.AppCompatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        androidx.appcompat.app.AppCompatActivity activity = this.activity;
        switch (action) {
            case 0:
                BuyerFormActivity buyerActivity = (BuyerFormActivity) activity;
                if (checkedId == R.id.fullPaymentRadio) {
                    // Pagar total
                    double balance = buyerActivity.ticketPrice - buyerActivity.getTotalPaid();
                    if (balance > 0) {
                        buyerActivity.amountInput.setText(String.format(Locale.US, "%.2f", balance));
                    } else {
                        buyerActivity.amountInput.setText("0.00");
                    }
                    // The field is locked, so the full amount cannot be changed by hand.
                    buyerActivity.amountInput.setEnabled(false);
                    buyerActivity.amountInput.setFocusable(false);
                    buyerActivity.amountInput.setFocusableInTouchMode(false);
                    buyerActivity.updateBalanceText();
                } else if (checkedId == R.id.partialPaymentRadio) {
                    // Pagar abono
                    buyerActivity.amountInput.setEnabled(true);
                    buyerActivity.amountInput.setFocusable(true);
                    buyerActivity.amountInput.setFocusableInTouchMode(true);
                    // Switching to partial clears the amount, so the full balance filled in before
                    // is not kept as a partial payment.
                    buyerActivity.amountInput.setText("");
                    buyerActivity.amountInput.requestFocus();
                }
                break;
                
            default:
                String filter = "Todos";
                if (checkedId == R.id.radioTodos) {
                    filter = "Todos";
                } else if (checkedId == R.id.radioVendidos) {
                    filter = "Vendidos";
                } else if (checkedId == R.id.radioDisponibles) {
                    filter = "Disponibles";
                } else if (checkedId == R.id.radioPagados) {
                    filter = "Pagados";
                } else if (checkedId == R.id.radioNoPagados) {
                    filter = "No Pagados";
                } else if (checkedId == R.id.radioConAnotaciones) {
                    filter = "Con Anotaciones";
                }

                TicketGridActivity ticketActivity = (TicketGridActivity) activity;
                ticketActivity.applyFilter(filter);
                ticketActivity.drawerLayout.closeDrawers();
                break;
        }
    }
}
