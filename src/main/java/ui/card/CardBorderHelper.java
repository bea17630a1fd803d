/*
 * Draws a border over a MaterialCardView by setting, as the card's foreground, a GradientDrawable
 * that matches the card's corner radius.
 */
package ui.card;

import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.google.android.material.card.MaterialCardView;

public final class CardBorderHelper {
    public final MaterialCardView cardView;
    public int strokeColor;
    public int strokeWidth;

    public CardBorderHelper(MaterialCardView materialCardView) {
        this.cardView = materialCardView;
    }

    /**
     * Builds a new drawable on each call, so changes to strokeColor, strokeWidth or the card
     * radius show only once this runs again.
     */
    public final void applyBorder() {
        FrameLayout frameLayout = this.cardView;
        GradientDrawable gradientDrawable = new GradientDrawable();
        CardView cardView = this.cardView;
        gradientDrawable.setCornerRadius(cardView.getRadius());
        // A stroke color of -1 means no border
        if (this.strokeColor != -1) {
            gradientDrawable.setStroke(this.strokeWidth, this.strokeColor);
        }
        frameLayout.setForeground(gradientDrawable);
    }
}
