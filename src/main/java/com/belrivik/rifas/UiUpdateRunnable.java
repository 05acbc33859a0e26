/*
 * Holds deferred UI work of two kinds, set by which constructor is called: kind 0 reveals a card
 * and starts its animation, and kind 1 reports a link-generation failure on the share screen.
 * target and argument are stored as Object and cast back in run according to kind.
 */
package com.belrivik.rifas;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.google.android.material.card.MaterialCardView;

public final class UiUpdateRunnable implements Runnable {
    /**
     * Set to 0 by the card constructor and 1 by the error constructor; run treats any value other
     * than 0 as the error case.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public UiUpdateRunnable(RaffleLinkCallback callback, String errorMessage) {
        this.kind = 1;
        this.target = callback;
        this.argument = errorMessage;
    }

    public UiUpdateRunnable(MaterialCardView card, Animation animation) {
        this.kind = 0;
        this.target = card;
        this.argument = animation;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The card is made visible before the animation starts, so the animation plays on
                // a view that is shown.
                View materialCardView = (MaterialCardView) this.target;
                materialCardView.setVisibility(View.VISIBLE);
                materialCardView.startAnimation((Animation) this.argument);
                return;
            default:
                // contextRef must be a RaffleShareActivity. The progress bar is hidden, the title
                // is set to an error text, and the message passed as argument is shown in a long
                // toast.
                RaffleLinkCallback raffleLinkCallback = (RaffleLinkCallback) this.target;
                ((RaffleShareActivity) raffleLinkCallback.contextRef).progressBar.setVisibility(View.GONE);
                ((RaffleShareActivity) raffleLinkCallback.contextRef).tvShareTitle.setText("Error al generar link");
                Toast.makeText((RaffleShareActivity) raffleLinkCallback.contextRef, "Error al generar link: " + ((String) this.argument), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
