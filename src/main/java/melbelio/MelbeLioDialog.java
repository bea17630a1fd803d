/*
 * Shows an active order's quantities and prices and lets the user enter a reduced quantity, with
 * the work split across helper classes. The caller must set order before the dialog is shown,
 * because onCreate ends by calling populateOrderFields, which reads it. QuantityWatcher and
 * PriceWatcher update the change labels as text changes, and SubmitClickListener validates the
 * request and forwards it. All three read and write this dialog's public fields directly. The
 * price field is disabled, so normally only the quantity is edited.
 */
package melbelio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.date.DecimalKeyListener;
import app.date.ThemeUtils;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.OrderStatusDetailFragment;

import model.OrderDetail;
import app.format.MessageBuilder.NumberFormatter;

/**
 * Dialog for reducing the quantity of an active order.
 * Holds the hosting fragment's listener as an {@link AmendCallback}.
 */
public final class MelbeLioDialog extends Dialog {

    public Context context;
    /**
     * Stored as the marker type. SubmitClickListener casts it back to MelbeLioListener.
     */
    public AmendCallback callback;

    // UI elements
    public TextView title;
    public Button submitButton;
    public TextView quantity;
    public TextView price;
    public EditText qtyInput;
    public EditText priceInput;
    public TextView orderType;
    public TextView changeQty;
    public TextView changePrice;
    public TextView balanceQty;
    public TextView matchedQty;
    public TextView matchedPrice;
    public TextView qtyLabel;
    /**
     * A new one is created by each submit that passes the quantity check; it is shown only when
     * the price is off its allowed step.
     */
    public NoticeDialog alertDialog;
    public RelativeLayout loadingView;

    // State
    public OrderDetail order;
    /**
     * Shares per lot, parsed from the order. Every quantity on screen is in lots, and
     * SubmitClickListener multiplies back by this value. It must be non-zero once populated, or
     * the divisions throw ArithmeticException.
     */
    public int lotSize = 0;
    /**
     * Millisecond stamp SubmitClickListener uses to drop a second submit within one second.
     */
    public long lastClickTime = 0;

    /**
     * Marker interface implemented by the hosting fragment's listener.
     */
    public interface AmendCallback {
    }

    public MelbeLioDialog(FragmentActivity activity, OrderStatusDetailFragment.MelbeLioListener callback) {
        super(activity, R.style.AmendDialog);
        this.callback = callback;
        this.context = activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_amend_order);
        title = (TextView) findViewById(R.id.title);
        submitButton = (Button) findViewById(R.id.custom_dialog_amend_order_submit_btn);
        quantity = (TextView) findViewById(R.id.quantity);
        price = (TextView) findViewById(R.id.price);
        qtyLabel = (TextView) findViewById(R.id.qty_lbl1);
        matchedQty = (TextView) findViewById(R.id.matched_qty);
        matchedPrice = (TextView) findViewById(R.id.matched_price);
        balanceQty = (TextView) findViewById(R.id.balQty);
        changeQty = (TextView) findViewById(R.id.changeQty);
        changePrice = (TextView) findViewById(R.id.changePrice);
        priceInput = (EditText) findViewById(R.id.txtAmendPrice);
        qtyInput = (EditText) findViewById(R.id.txtAmendQty);
        orderType = (TextView) findViewById(R.id.orderType);
        View divider1 = findViewById(R.id.divider);
        loadingView = (RelativeLayout) findViewById(R.id.loadingView);

        // Apply theme typefaces
        submitButton.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Medium.ttf"));
        qtyInput.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Medium.ttf"));
        priceInput.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Medium.ttf"));
        // Because the field is disabled, the amended price stays at the entry price written by
        // populateOrderFields; PriceWatcher still runs when the text is set from code.
        priceInput.setEnabled(false);

        GradientDrawable btnShape = (GradientDrawable) submitButton.getBackground();
        int themeColor = ThemeUtils.resolveAttributeData(context, R.attr.stock_btn_color);
        btnShape.setColor(themeColor);

        ColorDrawable shape = (ColorDrawable) divider1.getBackground();
        shape.setColor(ThemeUtils.getColor2(context, R.color.fav_btn_color));

        // 3 decimal places
        DecimalKeyListener price_mindpl = new DecimalKeyListener();
        price_mindpl.maxDecimalPlaces = 3;
        priceInput.setFilters(new InputFilter[] { price_mindpl });
        submitButton.setOnClickListener(new SubmitClickListener(this));
        // The watchers are attached before populateOrderFields runs, so the price text set there
        // already triggers PriceWatcher. The original price label is filled just before it, so the
        // change label starts at 0.
        qtyInput.addTextChangedListener(new QuantityWatcher(this));
        priceInput.addTextChangedListener(new PriceWatcher(this));
        title.setText(context.getString(R.string.reduce_order));
        populateOrderFields();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Fills the labels from order and converts share counts to lots by integer division, so any
     * remainder smaller than one lot is dropped.
     */
    public final void populateOrderFields() {
        // Example: orderQty 5000, lotSize 100, matchedQty "2,000" and matchedAmount "3,000.00"
        // give 50 lots, 20 matched, an average price of 1.500000 and a balance of 30. orderQty and
        // lotSize are parsed without removing commas, so they must be plain digits.
        lotSize = Integer.parseInt(order.lotSize);
        quantity.setText("" + (Integer.parseInt(order.orderQty) / lotSize));
        price.setText(order.entryPrice);
        priceInput.setText(order.entryPrice);
        // A matched quantity of "-" means nothing has matched and shows 0 lots.
        matchedQty.setText(order.matchedQty.equals("-") ? "0" : "" + (Integer.parseInt(order.matchedQty.replace(",", "")) / lotSize));
        String avgMatchPriceRaw = order.matchedAmount.replace(",", "");
        String traded = order.matchedQty.replace(",", "");
        // The average price is set only when both the amount and the quantity are positive
        // numbers; otherwise the label is left untouched.
        if (!avgMatchPriceRaw.equals("-") && !traded.equals("-")
                && Double.parseDouble(avgMatchPriceRaw) > 0
                && Integer.parseInt(traded) > 0) {
            String avgMatchPrice = String.format("%.6f",
                    Double.parseDouble(avgMatchPriceRaw) / Integer.parseInt(traded));
            matchedPrice.setText(avgMatchPrice);
        }

        // The balance is the unmatched share count, converted to lots below; with no matches it is
        // the whole order.
        String balQty = String.valueOf(order.matchedQty.equals("-")
                ? Integer.parseInt(order.orderQty)
                : Integer.parseInt(order.orderQty) - Integer.parseInt(traded));
        balanceQty.setText("" + (Integer.parseInt(balQty) / lotSize));

        // Any side other than B is shown as a sell, in the theme's down colour.
        if (order.side.equals("B")) {
            orderType.setText(context.getString(R.string.stock_buy));
            orderType.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.up_text_color));
        } else {
            orderType.setText(context.getString(R.string.stock_sell));
            orderType.setTextColor(ThemeUtils.resolveAttributeData(context, R.attr.down_text_color));
        }
        // The label text is fixed English, with the lot size grouped by NumberFormatter.
        qtyLabel.setText("Qty (x" + NumberFormatter.formatGrouped(lotSize) + " shares)");
    }

    /** Shows or hides static loading overlay and adjusts cancelable state. */
    public final void setLoading(int loading) {
        // Takes a View visibility constant. While it is VISIBLE the dialog cannot be cancelled,
        // and any other value makes it cancelable again. Before onCreate loadingView is null, so
        // only the cancelable flag changes.
        setCancelable(loading != View.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(loading);
        }
    }

}
