/*
 * Shows or hides the buyer form's annotation container as the check box changes, and clears the
 * annotation text when hiding it, so unchecking discards what was typed.
 */
package com.belrivik.rifas;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Listener para mostrar/ocultar el campo de anotación
 */
public final class AnnotationToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final BuyerFormActivity activity;

    public AnnotationToggleListener(BuyerFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BuyerFormActivity activity = this.activity;
        View layoutAnnotation = activity.findViewById(R.id.annotationContainer);
        // If the layout has no annotationContainer, the toggle does nothing and the text is left
        // as it was.
        if (layoutAnnotation != null) {
            if (isChecked) {
                layoutAnnotation.setVisibility(View.VISIBLE);
            } else {
                layoutAnnotation.setVisibility(View.GONE);
                activity.annotationInput.setText("");
            }
        }
    }
}
