/*
 * Acts as a dialog button listener whose kind 0 only writes a debug log under the
 * NotificationPermHelper tag; it never touches the dialog or reads which button was pressed.
 */
package app.prompts;

import android.content.DialogInterface;
import android.util.Log;

/**
 * kind 0 logs a postponed notification decision; other kinds do nothing.
 */
public final class NotifDecisionListener implements DialogInterface.OnClickListener {
    public final int kind;

    public NotifDecisionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                Log.d("NotificationPermHelper", "Usuario decidi\u00f3 activar notificaciones m\u00e1s tarde");
                break;
            default:
                break;
        }
    }
}
