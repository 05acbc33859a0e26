/*
 * Holds a payment-info text view and a details grid view for callers to fill.
 */
package com.belrivik.rifas;

import android.widget.GridView;
import android.widget.TextView;

public final class ReportViewHolder {
        public TextView tvPaymentInfo;
        public GridView gridDetails;
}
