/*
 * Runs the checks for a reduce-order submit in a fixed order: a one-second tap guard, non-empty
 * fields, a non-zero quantity within the unmatched lots, a price on its step, and a quantity that
 * differs from the balance. A failed check shows a toast or a NoticeDialog with suggested prices
 * and stops. A request that passes every check goes to OrderStatusDetailFragment, either sent at
 * once with the saved trading password or routed through the fragment's input dialog. All state
 * comes from the dialog's public fields, so populateOrderFields must have run first.
 */
package melbelio;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.OrderStatusDetailFragment;

import app.date.SettingsStore;

import java.util.Locale;

/**
 * Click listener for the submit button in {@link MelbeLioDialog}.
 * Validates qty/price and hands the amendment to the order status screen.
 */
public final class SubmitClickListener implements View.OnClickListener {

    public final MelbeLioDialog dialog;

    public SubmitClickListener(MelbeLioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The stamp is updated before validation, so a rejected tap also restarts the one-second
        // window.
        if ((SystemClock.elapsedRealtime() - dialog.lastClickTime) < 1000L) {
            return;
        }
        dialog.lastClickTime = SystemClock.elapsedRealtime();
        if (dialog.qtyInput.getText().toString().equals("") || dialog.priceInput.getText().toString().equals("")) {
            Toast.makeText(dialog.context, dialog.context.getString(R.string.enter_price_qty_reduce),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // With lotSize non-zero, this rejects a quantity of 0 lots.
        if (Integer.parseInt(dialog.qtyInput.getText().toString()) * dialog.lotSize == 0) {
            Toast.makeText(dialog.context, dialog.context.getString(R.string.invalid_qty),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // the new quantity must not exceed the unmatched quantity
        if ((Integer.parseInt(dialog.qtyInput.getText().toString()) * dialog.lotSize)
                <= ((Integer.parseInt(dialog.quantity.getText().toString()) * dialog.lotSize)
                -(Integer.parseInt(dialog.matchedQty.getText().toString()) * dialog.lotSize))) {
            //Checking for correct input of price
            String amendedPrice = "";
            String userInput = dialog.priceInput.getText().toString();
            dialog.alertDialog = new NoticeDialog(dialog.context);
            boolean isPriceInputCorrect = true;
            int digitAfterDecimal = 0;
            // The price is scaled to thousandths. An unparsable entry leaves 0, which passes every
            // step check below.
            double price = 0;// price x 1000
            try {
                price = Float.parseFloat(userInput) * 1000;
            }catch (Exception ex){
                //price = 0
            }

            // Formatting to one decimal with Locale.US rounds off float error, so a product such
            // as 454.99998 becomes 455.0 before the later int cast. It also keeps the dot
            // separator that parseDouble expects.
            String pInput = String.format(Locale.US, "%.1f", price);
            String pAfterLastDecimal = userInput;
            //only check the last digit if length is > 2
            //e.g. 0.xx = length 4, xxx.x = length 5 etc
            if (userInput.length() > 2) {
                //get and store last digit for checking
                //a trailing "." counts as 0
                String lastDigit = userInput.substring(userInput.length() - 1);
                // Example: 0.457 gives pAfterLastDecimal 0.45 and digit 7.
                pAfterLastDecimal = userInput.substring(0, userInput.length() - 1);
                if (!lastDigit.equals(".")) {
                    digitAfterDecimal = Integer.parseInt(lastDigit);
                }
            }

            //price in RM
            double priceInRM = Double.parseDouble(pInput) / 1000;

            // Step size in thousandths for the final modulo check: 5 below 1, then 10, 20 and 100
            // for the higher bands, meaning 0.005, 0.01, 0.02 and 0.1.
            int allowDigit = 5;

            // Below 1 the suggestion depends on the last digit: 0.457 offers MYR 0.455 and MYR
            // 0.460, and 0.452 offers MYR 0.450 and MYR 0.455. A last digit of 0 or 5 builds no
            // message.
            if (priceInRM < 1){
                if(digitAfterDecimal != allowDigit) {
                    if (digitAfterDecimal > allowDigit) {
                        String potentialPrice = String.format("%.3f", Double.parseDouble(pAfterLastDecimal) + 0.01);
                        amendedPrice = "Price entered is not valid. The closest valid price are "
                                + "MYR " + pAfterLastDecimal + allowDigit + " and " + "MYR " + potentialPrice;
                    } else if (digitAfterDecimal != 0 && digitAfterDecimal < allowDigit) {
                        amendedPrice = "Price entered is not valid. The closest valid price are "
                                + "MYR " + pAfterLastDecimal + 0 + " and " + "MYR " + pAfterLastDecimal + allowDigit;
                    }
                }
            }else if(priceInRM < 10){
                // From 1 up to 10 the message is always built but shown only if the check fails.
                // For example, 1.234 offers MYR 1.230 and MYR 1.240, and is rejected because 1234
                // % 10 is not 0.
                amendedPrice = "Price entered is not valid. The closest valid price are "
                        + "MYR " + String.format("%.3f", Double.parseDouble(pAfterLastDecimal)) + " and "
                        + "MYR " + String.format("%.3f", Double.parseDouble(pAfterLastDecimal) + 0.01);
                allowDigit = 10;
            }else if(priceInRM < 100){
                //check if 1st+2nd decimal number is odd or even, then add or subtract accordingly
                //split decimal
                String[] splituserInputList = userInput.split("\\.");
                //check if there is a decimal part
                if (splituserInputList.length > 1) {
                    String decimalDigits = splituserInputList[1];
                    //check if there are more than 2 decimal digits
                    if(decimalDigits.length() > 2){
                        // The first two decimals choose the pair: 12.341 has 34, which is even,
                        // and offers MYR 12.34 and MYR 12.36; 12.331 has 33, which is odd, and
                        // offers MYR 12.32 and MYR 12.34.
                        int odd_even = Integer.parseInt(decimalDigits.substring(0,2));
                        int num = odd_even % 2;
                        if(num == 0){

                            amendedPrice = "Price entered is not valid." +
                                    " The closest valid price are " + "MYR "
                                    + String.format("%.2f", Double.parseDouble(userInput))
                                    + " and " + "MYR "
                                    + String.format("%.2f", Double.parseDouble(userInput) + 0.02);
                        }else{
                            amendedPrice = "Price entered is not valid." +
                                    " The closest valid price are " + "MYR "
                                    + String.format("%.2f", Double.parseDouble(userInput) - 0.01)
                                    + " and " + "MYR "
                                    + String.format("%.2f", Double.parseDouble(userInput) + 0.01);
                        }
                    }else { //otherwise use the default range
                        // With one or two decimals, 12.33 offers MYR 12.32 and MYR 12.34. Input
                        // with no decimal part builds no message.
                        amendedPrice = "Price entered is not valid." +
                                " The closest valid price are " + "MYR "
                                + String.format("%.2f", Double.parseDouble(userInput) - 0.01)
                                + " and " + "MYR "
                                + String.format("%.2f", Double.parseDouble(userInput) + 0.01);
                    }
                }

                allowDigit = 20;
            }else{
                // From 100 upward the suggestion rounds to one decimal and appends a 0, so 123.42
                // offers MYR 123.40 and MYR 123.50.
                amendedPrice = "Price entered is not valid. The closest valid price are "
                        + "MYR " + String.format("%.1f", Double.parseDouble(userInput)) + 0 + " and "
                        + "MYR " + String.format("%.1f", (Double.parseDouble(userInput)+0.1)) + 0;
                allowDigit = 100;
            }

            // The check uses the scaled price: 12.33 gives 12330, and 12330 % 20 is 10, so it is
            // rejected, while 12.34 gives 12340 and passes.
            if((int)Double.parseDouble(pInput) % allowDigit != 0){
                isPriceInputCorrect = false;
                dialog.alertDialog.message = amendedPrice;
                dialog.alertDialog.show();
            }

            if (!isPriceInputCorrect) {
                return;
            }

            if (dialog.order.matchedQty != null && !dialog.order.matchedQty.equals("-")) {
                int completedQty = Integer.parseInt(dialog.order.matchedQty);
            }

            // Compared as text with the balance label, so entering the current unmatched lot count
            // is refused as a duplicate.
            if (dialog.qtyInput.getText().toString().equals(dialog.balanceQty.getText().toString())) {
                Toast.makeText(dialog.context,
                        dialog.context.getString(R.string.amend_duplicated), Toast.LENGTH_SHORT).show();
                return;
            }

            String qtyStr = dialog.qtyInput.getText().toString();
            String priceStr = dialog.priceInput.getText().toString();
            // This cast holds because the dialog constructor only accepts an MelbeLioListener.
            OrderStatusDetailFragment.MelbeLioListener listener =
                    (OrderStatusDetailFragment.MelbeLioListener) dialog.callback;
            OrderStatusDetailFragment fragment = listener.fragment;
            // Clears the fragment's refreshing flag before the amendment goes ahead.
            if (fragment.refreshing) {
                fragment.refreshing = false;
            }
            // Loads the settings store on demand when the fragment does not have one yet.
            if (fragment.userSession == null) {
                fragment.userSession = SettingsStore.getInstance(fragment.activity);
            }
            // use the saved credential if there is one, otherwise ask for it
            if (fragment.userSession.isSkipTradingPassword() && fragment.userSession.getPassword() != null
                    && fragment.userSession.getPassword().length() > 0) {
                // Sent only when skipping is enabled and the saved password is non-empty.
                OrderStatusDetailFragment.submitOrderChange(fragment,
                        fragment.userSession.getPassword(), qtyStr, priceStr);
                return;
            }
            // Otherwise the fragment's input dialog opens, carrying the same quantity and price
            // strings.
            OrderStatusDetailFragment.showInputDialogWithCallback(fragment, qtyStr, priceStr);
        } else {
            // Reached when the new quantity exceeds the unmatched lots.
            Toast.makeText(dialog.context,
                    dialog.context.getString(R.string.invalid_qty), Toast.LENGTH_SHORT).show();
        }
    }
}
