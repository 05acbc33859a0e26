/*
 * Lists tickets grouped by vendor: each row shows a header with the vendor name and ticket count
 * above a five-column grid of that vendor's tickets, filled by a new TicketAdapter. getView gives
 * each inner grid an explicit height from setGridViewHeight, based on the vendor's ticket count.
 * An item click listener is set on a grid only when setTicketClickListener supplied a non-null
 * listener before that row was built.
 */
package com.belrivik.rifas;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

public final class VendorGroupAdapter extends BaseAdapter {
    public final TicketGridActivity gridActivity;
    /**
     * Raw list of VendorGroup; getView casts each element back.
     */
    public final ArrayList vendorGroups;
    /**
     * Only checked for null in getView; rows built while it is null get no item click listener.
     */
    public View.OnClickListener ticketClickListener;

    public VendorGroupAdapter(TicketGridActivity activity, ArrayList<VendorGroup> groups) {
        this.gridActivity = activity;
        this.vendorGroups = groups;
    }

    @Override
    public int getCount() {
        return vendorGroups.size();
    }

    @Override
    public final Object getItem(int position) {
        return vendorGroups.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the vendor.
        return position;
    }

    /**
     * Sizes a grid from its item count. Rows are ceil(count / 5), capped at 10 visible, and the
     * cell height shrinks with the count: 70 dp up to 20 items, 50 up to 50, 35 beyond. Height in
     * dp is cell times rows plus 2 per gap, scaled by screen density and capped at 300 dp. For 12
     * items: 3 × 70 + 4 = 214 dp; for 37: 8 × 50 + 14 = 414 dp, capped to 300. Zero items or a
     * null grid leave it unchanged.
     */
    public final void setGridViewHeight(GridView gridView, int itemCount) {
        TicketGridActivity context = gridActivity;
        if (itemCount == 0 || gridView == null) return;
        
        try {
            // Calcular el número de filas y columnas
            int columns = 5; // numColumns es estático en 5
            int rows = (int) Math.ceil((double) itemCount / columns);
            
            // Limitar el número de filas visibles
            int MAX_VISIBLE_ROWS = 10;
            boolean needsScrolling = rows > MAX_VISIBLE_ROWS;
            int visibleRows = Math.min(rows, MAX_VISIBLE_ROWS);
            
            // Altura de cada celda según el tamaño
            int cellHeight;
            if (itemCount <= 20) {
                cellHeight = 70; // Más grande
            } else if (itemCount <= 50) {
                cellHeight = 50; // Mediano
            } else {
                cellHeight = 35; // Más compacto
            }
            
            // Altura total con espaciado
            int totalHeight = (int)((cellHeight * visibleRows + (2 * (visibleRows - 1))) * context.getResources().getDisplayMetrics().density);
            
            // Limitar altura máxima
            int maxHeight = (int)(300 * context.getResources().getDisplayMetrics().density);
            if (totalHeight > maxHeight) {
                totalHeight = maxHeight;
                needsScrolling = true;
            }
            
            Log.d("VendorGroupAdapter", "Grid height calculation: items=" + itemCount + ", rows=" + rows + ", visibleRows=" + visibleRows + ", height=" + totalHeight + ", needsScroll=" + needsScrolling);
            
            // Actualizar LayoutParams
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    totalHeight
                );
            } else {
                params.height = totalHeight;
            }
            gridView.setLayoutParams(params);
            
            // Configurar scroll si es necesario
            if (needsScrolling) {
                gridView.setVerticalScrollBarEnabled(true);
            }
        } catch (Exception e) {
            Log.e("VendorGroupAdapter", "Error setting grid height", e);
            // Fallback: altura segura
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            if (params != null) {
                params.height = (int)(200 * context.getResources().getDisplayMetrics().density);
                gridView.setLayoutParams(params);
            }
        } catch (OutOfMemoryError e) {
            Log.e("VendorGroupAdapter", "OutOfMemoryError in setGridViewHeight", e);
            // Fallback seguro
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            if (params != null) {
                params.height = (int)(150 * context.getResources().getDisplayMetrics().density);
                gridView.setLayoutParams(params);
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TicketGridActivity context = gridActivity;
        
        try {
            ReportViewHolder holder;
            View view = convertView;
            
            if (view == null) {
                view = LayoutInflater.from(context)
                    .inflate(R.layout.item_report, parent, false);
                holder = new ReportViewHolder();
                holder.tvPaymentInfo = view.findViewById(R.id.tvPaymentInfo);
                holder.gridDetails = view.findViewById(R.id.gridDetails);
                view.setTag(holder);
            } else {
                holder = (ReportViewHolder) view.getTag();
            }
            
            if (holder == null || holder.gridDetails == null) {
                Log.e("VendorGroupAdapter", "ViewHolder or GridView is null!");
                return view;
            }

            VendorGroup group = (VendorGroup) vendorGroups.get(position);
            String vendorHeader = group.getVendorName() + " (" + group.getTickets().size() + " boletos)";
            holder.tvPaymentInfo.setText(vendorHeader);
            
            try {
                ArrayList<Ticket> vendorTickets = group.getTickets();
                
                // Limitar el número de tickets mostrados por vendedor
                int MAX_TICKETS_PER_VENDOR = 200;
                // Copies the first 200 into a new list instead of keeping the subList view of the
                // group's list. The header and the height still use the full count; above 200
                // tickets the height reaches the 300 dp cap anyway (10 rows × 35 + 18 = 368 dp).
                if (vendorTickets.size() > MAX_TICKETS_PER_VENDOR) {
                    Log.w("VendorGroupAdapter", "Vendor " + group.getVendorName() + " has " + vendorTickets.size() + " tickets, showing only first " + MAX_TICKETS_PER_VENDOR);
                    // Tomar solo los primeros tickets
                    vendorTickets = new ArrayList<>(vendorTickets.subList(0, MAX_TICKETS_PER_VENDOR));
                }
                
                TicketAdapter ticketsAdapter = new TicketAdapter(context, vendorTickets);
                holder.gridDetails.setAdapter(ticketsAdapter);
            } catch (OutOfMemoryError e) {
                Log.e("VendorGroupAdapter", "OutOfMemoryError creating TicketAdapter", e);
                // Crear un adapter vacío como fallback
                TicketAdapter emptyAdapter = new TicketAdapter(context, new ArrayList<Ticket>());
                holder.gridDetails.setAdapter(emptyAdapter);
                holder.tvPaymentInfo.setText(group.getVendorName() + " (Error de memoria)");
            }
            holder.gridDetails.setNumColumns(5);
            holder.gridDetails.setVerticalSpacing(2);
            holder.gridDetails.setHorizontalSpacing(2);
            
            // Calcular altura óptima basada en el número de items
            setGridViewHeight(holder.gridDetails, group.getTickets().size());
            
            // Set click listener for ticket grid items
            if (ticketClickListener != null) {
                Log.d("VendorGroupAdapter", "Setting click listener for vendor: " + group.getVendorName());
                // A new listener carrying this row's group replaces the one left from a recycled
                // row.
                holder.gridDetails.setOnItemClickListener(new ListItemClickListener(1, this, group));
            } else {
                Log.e("VendorGroupAdapter", "ticketClickListener is null!");
            }
            
            return view;
        } catch (Exception e) {
            Log.e("VendorGroupAdapter", "Error in getView for position " + position, e);
            // Devolver una vista de error
            TextView errorView = new TextView(context);
            errorView.setText("Error al cargar vendedor " + (position + 1));
            errorView.setPadding(16, 16, 16, 16);
            return errorView;
        }
    }
    
    /**
     * Affects only rows built after the call; rows already shown keep what they had.
     */
    public void setTicketClickListener(View.OnClickListener listener) {
        this.ticketClickListener = listener;
    }
}
