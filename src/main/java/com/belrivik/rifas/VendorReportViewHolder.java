/*
 * Row holder for a vendor report with four text views, which VendorReportAdapter assigns right
 * after creating it.
 */
package com.belrivik.rifas;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class VendorReportViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView soldView;
    public TextView collectedView;
    public TextView pendingView;

    public VendorReportViewHolder(View itemView) {
        super(itemView);
    }
}
