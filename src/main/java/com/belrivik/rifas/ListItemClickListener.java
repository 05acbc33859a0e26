/*
 * Routes list item clicks by kind. Kind 0 guards the mode list of a CreateRaffleActivity: picking
 * a later option while isFirstOptionSelected is false brings up a warning dialog. Every other kind
 * turns a click in a vendor group into a ticket click. The ticket at the clicked position is set
 * as the row view's tag, and the adapter's ticketClickListener is called with that view, so that
 * listener reads the ticket back from the tag. host and data change type with kind and are cast in
 * onItemClick.
 */
package com.belrivik.rifas;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * 0 selects the mode-list path; any other value selects the vendor-group ticket path.
     */
    public final int kind;
    /**
     * A CreateRaffleActivity for kind 0, a VendorGroupAdapter otherwise.
     */
    public final Object host;
    /**
     * The mode options as a String[] for kind 0, a VendorGroup otherwise.
     */
    public final Object data;

    public ListItemClickListener(
            final int kind,
            final Object host,
            final Object data
    ) {
        this.kind = kind;
        this.host = host;
        this.data = data;
    }

    @Override
    public final void onItemClick(
            final AdapterView parent,
            final View view,
            final int position,
            final long id
    ) {
        switch (kind) {
            case 0:
                CreateRaffleActivity activity = (CreateRaffleActivity) host;
                // Position 0 is always accepted, and so is any position once isFirstOptionSelected
                // is true. For example, with the flag false, position 2 raises the dialog, while
                // position 0 returns without any action.
                if (!activity.isFirstOptionSelected && position > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String title = activity
                            .getString(
                                    R.string.mode_general_only_one_title
                            );
                    builder.setTitle(title);
                    builder.setMessage(activity
                            .getString(
                                    R.string.mode_general_only_one_message
                            ));
                    // The button hands the mode options to ChoiceOrCopyClickListener in mode 0,
                    // which puts element 0 back into the dropdown, so the later choice is undone
                    // when the user confirms.
                    builder.setPositiveButton(
                            activity
                                    .getString(
                                            R.string.understood
                                    ),
                            new ChoiceOrCopyClickListener(
                                    activity,
                                    (String[]) data,
                                    0
                            )
                    );
                    builder.show();
                }
                return;

            default:
                // Both casts depend on the caller having built this listener with a
                // VendorGroupAdapter host and VendorGroup data.
                VendorGroupAdapter adapter = (
                        VendorGroupAdapter
                ) host;
                VendorGroup vendorGroup = (
                        VendorGroup
                ) data;

                android.util.Log.d(
                        "VendorGroupAdapter",
                        (new StringBuilder())
                                .append(
                                        "Click detected on position: "
                                )
                                .append(
                                        position
                                )
                                .append(
                                        " for vendor: "
                                )
                                .append(
                                        vendorGroup
                                                .getVendorName()
                                )
                                .toString()
                );

                // Positions past the end of the group's ticket list are logged as errors and
                // dropped, instead of throwing from get.
                if (position < vendorGroup.getTickets().size()) {
                    Ticket ticket = (Ticket) (
                            vendorGroup.getTickets()
                    )
                            .get(
                                    position
                            );

                    android.util.Log.d(
                            "VendorGroupAdapter",
                            (new StringBuilder())
                                    .append(
                                            "Ticket found: "
                                    )
                                    .append(
                                            ticket
                                                    .getNumber()
                                    )
                                    .append(
                                            ", isSold: "
                                    )
                                    .append(
                                            ticket
                                                    .isSold()
                                    )
                                    .toString()
                    );

                    // The tag must be set before the call below, because the ticket reaches the
                    // adapter's listener only through the view.
                    view.setTag(
                            ticket
                    );
                    adapter
                            .ticketClickListener
                            .onClick(
                                    view
                            );
                    return;
                } else {
                    android.util.Log.e(
                            "VendorGroupAdapter",
                            (new StringBuilder())
                                    .append(
                                            "Click position out of bounds: "
                                    )
                                    .append(
                                            position
                                    )
                                    .append(
                                            " >= "
                                    )
                                    .append(
                                            vendorGroup
                                                    .getTickets()
                                                    .size()
                                    )
                                    .toString()
                    );
                    return;
                }
        }
    }
}
