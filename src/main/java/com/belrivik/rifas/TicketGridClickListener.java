/*
 * Click handler for the ticket grid screen whose action is fixed by a type code: 0 runs a search,
 * 2 opens the side drawer, 3 shows the PDF placeholder message, 4 starts sharing, and 1 or any
 * other code opens the buyer form for the clicked cell's ticket. The search reads the activity's
 * search box and radio buttons, looks tickets up by number, buyer name or phone, and shows the
 * result in a row whose click listener is replaced for each result. Number search treats the
 * number as a grid position when there are 1000 or more tickets and matches displayed numbers
 * otherwise.
 */
package com.belrivik.rifas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public final class TicketGridClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch; any code other than 0, 2, 3 and 4 falls to the buyer-form
     * branch.
     */
    public final int type;
    public final TicketGridActivity activity;

    // Constructor para PDF tap
    public TicketGridClickListener(TicketGridActivity activity, String filterName, ArrayList<Ticket> soldTickets) {
        // The filter name and the soldTickets list are not kept; this constructor only fixes the
        // listener to the PDF action.
        this.type = 3;

        this.activity = activity;
    }

    // Constructor por tipo
    public TicketGridClickListener(TicketGridActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        TicketGridActivity activity = this.activity;
        switch (type) {
            case 0:
                // An empty box stops here with a toast, before any radio button is read.
                String searchText = EditTextHelper.getText(activity.searchEditText);

                if (searchText.isEmpty()) {
                    Toast.makeText(activity, "Por favor ingrese un término de búsqueda", Toast.LENGTH_SHORT).show();
                } else {
                    // Views are looked up on each click rather than kept in fields; if none of the
                    // three radio buttons is checked, nothing further happens.
                    RadioButton radioNumber = activity.findViewById(R.id.radioNumber);
                    RadioButton radioName = activity.findViewById(R.id.radioName);
                    RadioButton radioPhone = activity.findViewById(R.id.radioPhone);
                    LinearLayout searchResultLayout = activity.findViewById(R.id.searchResultLayout);
                    TextView searchResultText = activity.findViewById(R.id.searchResultText);
                    GridView ticketGrid = activity.findViewById(R.id.grid_view);

                    if (radioNumber.isChecked()) {
                        if (searchText.isEmpty()) {
                            Toast.makeText(activity, "Por favor ingrese un número", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // Non-numeric text, or a value beyond int range, throws here and
                                // is caught at the end of the number branch with the
                                // invalid-number toast.
                                int searchNumber = Integer.parseInt(searchText);
                                int position = searchNumber;

                                // With 1000 or more tickets the typed number is used as a grid
                                // index, so 0 to ticketCount - 1 is the valid range: for 5000
                                // tickets, 4999 is accepted and 5000 rejected.
                                if (activity.ticketCount >= 1000) {
                                    // An out-of-range number hides any earlier result and shows
                                    // the valid range in the toast.
                                    if (position < 0 || position >= activity.ticketCount) {
                                        Toast.makeText(activity, "Número " + position + " fuera de rango (0-" + (activity.ticketCount - 1) + ")", Toast.LENGTH_SHORT).show();
                                        searchResultLayout.setVisibility(View.GONE);
                                    } else {
                                        // Positions already in the tickets list are read directly;
                                        // positions beyond it get a ticket built on the spot.
                                        if (position < activity.tickets.size()) {
                                            Ticket listTicket = activity.tickets.get(position);
                                            String status = listTicket.isSold() ? "VENDIDO a " + listTicket.getBuyerName() : "DISPONIBLE";
                                            searchResultText.setText("Boleto #" + position + " - " + status);
                                            searchResultLayout.setVisibility(View.VISIBLE);
                                            searchResultLayout.setOnClickListener(new TicketNumberClickListener(activity, position, searchResultLayout));
                                        } else {
                                            Ticket resultTicket = new Ticket(position);

                                            // Padding width follows the ticket count; since the
                                            // count here is at least 1000, the three-digit case
                                            // only applies at exactly 1000. For 5000 tickets,
                                            // position 42 shows as 0042, and for 20000 tickets as
                                            // 00042.
                                            if (activity.ticketCount <= 1000) {
                                                resultTicket.setDisplayNumbers(String.format("%03d", position));
                                            } else if (activity.ticketCount <= 10000) {
                                                resultTicket.setDisplayNumbers(String.format("%04d", position));
                                            } else {
                                                resultTicket.setDisplayNumbers(String.format("%05d", position));
                                            }

                                            // With raffleId -1 the built ticket is used as is;
                                            // otherwise the saved JSON state is searched for a
                                            // ticket with the same number, which replaces it.
                                            if (activity.raffleId != -1) {
                                                String savedState = activity.databaseHelper.getRaffleTickets(activity.raffleId);

                                                // The brace check skips parsing when the stored
                                                // state holds no JSON object at all.
                                                if (savedState != null && !savedState.isEmpty() && savedState.contains("{")) {
                                                    try {
                                                        // The whole saved list is rebuilt by Gson on each
                                                        // such search, with a TypeToken supplying the
                                                        // element type.
                                                        Gson gson = new Gson();
                                                        Type ticketListType = (new TypeToken<ArrayList<Ticket>>() {
                                                        }).getType();
                                                        ArrayList<Ticket> savedTickets = gson.fromJson(savedState, ticketListType);
                                                        Iterator iterator = savedTickets.iterator();

                                                        while (iterator.hasNext()) {
                                                            Ticket savedTicket = (Ticket) iterator.next();

                                                            // The first saved ticket whose number equals the
                                                            // position wins; if none matches or parsing fails,
                                                            // the built ticket with only its padded display
                                                            // number stays.
                                                            if (savedTicket.getNumber() == position) {
                                                                resultTicket = savedTicket;
                                                                break;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        Log.e("TICKET_GRID", "Error loading ticket state", e);
                                                    }
                                                }
                                            }

                                            String status = resultTicket.isSold() ? "VENDIDO a " + resultTicket.getBuyerName() : "DISPONIBLE";
                                            searchResultText.setText("Boleto #" + position + " - " + status);
                                            searchResultLayout.setVisibility(View.VISIBLE);
                                            // Built tickets get TicketActionClickListener with
                                            // mode 0, while tickets read from the list use
                                            // TicketNumberClickListener with their position.
                                            searchResultLayout.setOnClickListener(new TicketActionClickListener(activity, resultTicket, searchResultLayout, 0));
                                        }
                                    }
                                } else {
                                    // Below 1000 tickets the typed number is compared with what
                                    // each ticket displays, not with its grid position, and the
                                    // first ticket that matches wins.
                                    Ticket foundTicket = null;
                                    int foundPosition = -1;

                                    for (int i = 0; i < activity.tickets.size(); ++i) {
                                        Ticket candidate = activity.tickets.get(i);
                                        String displayNumbers = candidate.getDisplayNumbers();

                                        if (displayNumbers != null && displayNumbers.contains("\n")) {
                                            String[] numbers = displayNumbers.split("\n");

                                            for (int j = 0; j < numbers.length; ++j) {
                                                String numStr = numbers[j];

                                                try {
                                                    int num = Integer.parseInt(numStr);

                                                    if (num == searchNumber) {
                                                        foundTicket = candidate;
                                                        foundPosition = i;
                                                        break;
                                                    }
                                                } catch (NumberFormatException ignored) {
                                                }
                                            }

                                            if (foundTicket != null) {
                                                break;
                                            }
                                        } else {
                                            try {
                                                // A null or non-numeric display value makes parseInt
                                                // throw, and the catch then compares the ticket's
                                                // own number instead.
                                                int num = Integer.parseInt(displayNumbers);

                                                if (num == searchNumber) {
                                                    foundTicket = candidate;
                                                    foundPosition = i;
                                                    break;
                                                }
                                            } catch (NumberFormatException e) {
                                                if (candidate.getNumber() == searchNumber) {
                                                    foundTicket = candidate;
                                                    foundPosition = i;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    if (foundTicket != null) {
                                        String status = foundTicket.isSold() ? "VENDIDO a " + foundTicket.getBuyerName() : "DISPONIBLE";
                                        // A ticket matched by its own number may have no display numbers; its number is shown then.
                                        String shownNumbers = foundTicket.getDisplayNumbers() != null ? foundTicket.getDisplayNumbers() : String.valueOf(foundTicket.getNumber());
                                        // Lines are joined with commas for the result text, so a
                                        // ticket displaying 07 and 57 on two lines shows as 07,
                                        // 57.
                                        searchResultText.setText("Boleto con números: " + shownNumbers.replace("\n", ", ") + " - " + status);
                                        searchResultLayout.setVisibility(View.VISIBLE);
                                        final int finalPosition = foundPosition;
                                        // The grid scrolls at once, and a ScrollPositionRunnable
                                        // for the same position is posted to the grid's message
                                        // queue so it runs after this handler returns.
                                        ticketGrid.smoothScrollToPosition(foundPosition);
                                        // Tickets found by displayed number use mode 1.
                                        searchResultLayout.setOnClickListener(new TicketActionClickListener(activity, foundTicket, searchResultLayout, 1));
                                        ticketGrid.post(new ScrollPositionRunnable(ticketGrid, finalPosition, 7));
                                    } else {
                                        Toast.makeText(activity, "Número " + searchNumber + " no encontrado", Toast.LENGTH_SHORT).show();
                                        searchResultLayout.setVisibility(View.GONE);
                                    }
                                }
                            } catch (NumberFormatException e) {
                                Toast.makeText(activity, "Por favor ingrese un número válido", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (radioName.isChecked()) {
                        // Name search is a case-insensitive substring match on buyer names,
                        // skipping tickets with no name; matches and their grid positions go into
                        // two lists kept in step by index.
                        String searchLower = searchText.toLowerCase();
                        ArrayList<Ticket> nameMatches = new ArrayList<>();
                        ArrayList<Integer> namePositions = new ArrayList<>();

                        for (int i = 0; i < activity.tickets.size(); ++i) {
                            Ticket nameTicket = activity.tickets.get(i);

                            if (nameTicket.getBuyerName() != null && nameTicket.getBuyerName().toLowerCase().contains(searchLower)) {
                                nameMatches.add(nameTicket);
                                namePositions.add(i);
                            }
                        }

                        // A single match is shown and scrolled to directly; several matches put a
                        // count in the result row, and tapping it opens a picker built from both
                        // lists.
                        if (!nameMatches.isEmpty()) {
                            if (nameMatches.size() == 1) {
                                Ticket matchTicket = nameMatches.get(0);
                                final int position = namePositions.get(0);
                                searchResultText.setText("Boleto #" + matchTicket.getNumber() + " - " + matchTicket.getBuyerName());
                                searchResultLayout.setVisibility(View.VISIBLE);
                                ticketGrid.smoothScrollToPosition(position);
                                searchResultLayout.setOnClickListener(new TicketActionClickListener(activity, matchTicket, searchResultLayout, 2));
                            } else {
                                searchResultText.setText("Se encontraron " + nameMatches.size() + " boletos con ese nombre - Tocar para ver");
                                searchResultLayout.setVisibility(View.VISIBLE);
                                // Name matches pass 0 as the last argument, phone matches pass 1.
                                searchResultLayout.setOnClickListener(new TicketListPickListener(activity, nameMatches, namePositions, ticketGrid, searchResultLayout, 0));
                            }
                        } else {
                            Toast.makeText(activity, "No se encontraron boletos con ese nombre", Toast.LENGTH_SHORT).show();
                            searchResultLayout.setVisibility(View.GONE);
                        }
                    } else if (radioPhone.isChecked()) {
                        ArrayList<Ticket> phoneMatches = new ArrayList<>();
                        ArrayList<Integer> phonePositions = new ArrayList<>();

                        for (int i = 0; i < activity.tickets.size(); ++i) {
                            Ticket phoneTicket = activity.tickets.get(i);

                            // Phone search is a plain substring match on the stored phone text
                            // with no formatting removed: 555 matches 0555123 but not 05-55.
                            if (phoneTicket.getBuyerPhone() != null && phoneTicket.getBuyerPhone().contains(searchText)) {
                                phoneMatches.add(phoneTicket);
                                phonePositions.add(i);
                            }
                        }

                        if (!phoneMatches.isEmpty()) {
                            if (phoneMatches.size() == 1) {
                                Ticket matchTicket = phoneMatches.get(0);
                                final int position = phonePositions.get(0);
                                searchResultText.setText("Boleto #" + matchTicket.getNumber() + " - " + matchTicket.getBuyerName() + " - " + matchTicket.getBuyerPhone());
                                searchResultLayout.setVisibility(View.VISIBLE);
                                ticketGrid.smoothScrollToPosition(position);
                                // Single phone matches use mode 3, single name matches above use
                                // mode 2.
                                searchResultLayout.setOnClickListener(new TicketActionClickListener(activity, matchTicket, searchResultLayout, 3));
                            } else {
                                searchResultText.setText("Se encontraron " + phoneMatches.size() + " boletos con ese teléfono - Tocar para ver");
                                searchResultLayout.setVisibility(View.VISIBLE);
                                searchResultLayout.setOnClickListener(new TicketListPickListener(activity, phoneMatches, phonePositions, ticketGrid, searchResultLayout, 1));
                            }
                        } else {
                            Toast.makeText(activity, "No se encontraron boletos con ese teléfono", Toast.LENGTH_SHORT).show();
                            searchResultLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 1:
            default:
                Log.d("TICKET_GRID", "Click listener triggered in TicketGridActivity");
                // The clicked cell must carry its Ticket as the view tag, or only an error is
                // logged; the form is opened by ticket number, not grid position.
                Ticket ticket = (Ticket) view.getTag();

                if (ticket != null) {
                    Log.d("TICKET_GRID", "Opening buyer form for ticket: " + ticket.getNumber());
                    TicketGridActivity.openBuyerForm(activity, ticket.getNumber());
                } else {
                    Log.e("TICKET_GRID", "Ticket tag is null!");
                }
                break;

            case 2:
                DrawerLayout drawer = activity.drawerLayout;
                // The drawer opens from the start edge, which is the left in left-to-right
                // layouts.
                drawer.openDrawer(GravityCompat.START);
                break;

            case 3:
                // Only a message is shown; no file is produced.
                Toast.makeText(activity, "Exportación a PDF en desarrollo",
                        Toast.LENGTH_SHORT).show();
                break;

            case 4:
                // Only vendors can be offered a choice; any other user type calls
                // shareRaffle(false) directly.
                if ("VENDOR".equals(activity.userType)) {
                    // The suffixes are stripped so the general raffle and each vendor copy share
                    // one preference key: Rifa Navidad - Vendedor 3 and Rifa Navidad - GENERAL
                    // both become Rifa Navidad.
                    String displayName = activity.raffleName
                            .replace(" - GENERAL", "")
                            .replaceAll(" - Vendedor \\d+", "");

                    SharedPreferences prefs =
                            activity.getSharedPreferences("raffle_prefs", Context.MODE_PRIVATE);

                    String key = "show_all_tickets_when_sharing_" + displayName;
                    // The setting defaults to true, so a vendor sees the choice dialog until the
                    // key is stored as false, after which shareRaffle(true) runs without asking.
                    boolean showAll = prefs.getBoolean(key, true);

                    if (!showAll) {
                        activity.shareRaffle(true);
                    } else {
                        // Each button's listener gets a code, 0 for Mis Boletos and 1 for Lista
                        // General; Cancel has no listener and only closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Compartir Rifa");
                        builder.setMessage("¿Qué deseas compartir?");

                        builder.setPositiveButton("Mis Boletos",
                                new TicketGridDialogListener(activity, 0));
                        builder.setNegativeButton("Lista General",
                                new TicketGridDialogListener(activity, 1));
                        builder.setNeutralButton("Cancelar", null);

                        builder.show();
                    }
                } else {
                    activity.shareRaffle(false);
                }
                break;
        }
    }
}
