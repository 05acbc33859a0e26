package com.belrivik.rifas.firebase;

import com.belrivik.rifas.FirebaseSyncListener;

import java.util.Map;

/**
 * Applies one remote ticket document to the grid, off the listener callback. The ticket id is the
 * document id form: the string number, or the display number with "-" turned into "_". Kind 11
 * marks a document that changed while the grid listens, kind 10 one the listener first sees.
 */
public final class TicketUpdateTask implements Runnable {
    public final int kind;
    public final FirebaseSyncListener target;
    public final Map data;

    public TicketUpdateTask(int kind, FirebaseSyncListener target, Map data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void run() {
        Object number = data.get("number");
        // A number that is not a String falls back to displayNumber, so "3-7" becomes "3_7" and a
        // missing one becomes "null".
        String id = number instanceof String ? (String) number : String.valueOf(data.get("displayNumber")).replace("-", "_");
        // Only kind 11 passes true, and every other kind counts as a first sighting.
        target.handleTicketUpdate(id, data, kind == 11);
    }
}
