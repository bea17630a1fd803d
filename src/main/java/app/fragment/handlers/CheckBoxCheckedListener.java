/*
 * Keeps TradeFragment's order button and skip-confirmation checkbox in step with the checkbox
 * state. Checking it clears canSubmitDirectly and labels the button with the submit text, while
 * unchecking sets canSubmitDirectly and labels it with the order-preview text.
 */
package app.fragment.handlers;

import android.widget.CompoundButton;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.TradeFragment;

import app.date.ThemeUtils;

public final class CheckBoxCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final TradeFragment fragment;

    public CheckBoxCheckedListener(TradeFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int attrId;
        if(isChecked) {
            this.fragment.canSubmitDirectly = false;
            this.fragment.orderButton.setText(fragment.getString(R.string.submit));
            // Each branch swaps the checkbox drawable, looked up from a theme attribute against
            // the activity through ThemeUtils.
            attrId = R.attr.checkbox_on;
            this.fragment.skipConfirmation.setButtonDrawable(ThemeUtils.resolveAttributeResourceId(this.fragment.activity, attrId));
        }
        else {
            this.fragment.canSubmitDirectly = true;
            this.fragment.orderButton.setText(fragment.getString(R.string.order_preview));
            attrId = R.attr.checkbox_off;
            this.fragment.skipConfirmation.setButtonDrawable(ThemeUtils.resolveAttributeResourceId(this.fragment.activity, attrId));
        }
    }
}
