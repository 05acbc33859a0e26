/*
 * Draws a star selection in the rating dialog: tapping star n stores n in the shared RatingManager
 * and enables the submit button.
 */
package app.prompts;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belrivik.rifas.R;

public final class RatingStarListener implements View.OnClickListener {
    
    public final int selected;
    public final ImageView[] stars;
    public final Button confirmButton;
    public final RatingManager manager;

    public RatingStarListener(RatingManager manager, int starNumber, ImageView[] stars, Button confirmButton) {
        this.manager = manager;
        this.selected = starNumber;
        this.stars = stars;
        this.confirmButton = confirmButton;
    }

    @Override
    public void onClick(View v) {
        manager.selectedStars = selected;

        for (int j = 0; j < stars.length; j++) {
            // All five listeners share one array. With selected 3, indices 0 to 2 become filled
            // and indices 3 and 4 outline, so tapping a lower star clears the higher ones.
            if (j < selected) {
                stars[j].setImageResource(R.drawable.ic_star_filled);
            } else {
                stars[j].setImageResource(R.drawable.ic_star_outline);
            }
        }
        confirmButton.setEnabled(true);
    }
}
