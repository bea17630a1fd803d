/*
 * Collects the current password and a new password typed twice, checks them when OK is tapped, and
 * sends a change request through StockApiClient. onCreate finds and themes the views and registers
 * the dialog itself as the click listener for both buttons, so onClick only runs after the dialog
 * has been created. The ConfirmDialogCallback given to the constructor supplies the MainActivity
 * that backs the network client and response handler, and also the user id sent with the request.
 * After the request is queued the dialog stays open, the activity's marketDataHolder shows
 * progress, and the reply goes to a ResponseCallback built for that activity.
 */
package melbelio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.date.ThemeUtils;
import app.listeners.ConfirmDialogCallback;
import app.listeners.ResponseCallback;

import api.network.ApiHelper;
import api.network.StockApiClient;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import java.util.HashMap;

/**
 * Dialog for changing the trading password.
 * Encrypts the entered passwords and sends the change request.
 */
public final class ChangePasswordDialog extends Dialog implements View.OnClickListener {

    /**
     * Set once by the constructor and used for strings, toasts, typefaces and theme lookups.
     */
    public Context context;
    /**
     * Stored as the marker type. onClick casts it back, which holds because the constructor only
     * accepts a ConfirmDialogCallback.
     */
    public PasswordChangeCallback callback;

    public Button okButton;
    public Button cancelButton;
    public EditText currentPassword;
    public EditText newPassword;
    public EditText confirmPassword;
    public ProgressBar progressBar;

    /**
     * Elapsed-realtime stamp in milliseconds of the last accepted OK tap; zero lets the first tap
     * through once the device has been up for more than a second.
     */
    public long lastClickTime = 0; // prevent double clicks

    /**
     * Marker interface for the password change listener.
     */
    public interface PasswordChangeCallback {
    }

    public ChangePasswordDialog(Context context, ConfirmDialogCallback callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_dialog);
        // ADJUST_PAN shifts the window instead of resizing it, so the focused password field stays
        // visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(context.getString(R.string.changePassword));

        currentPassword = (EditText) findViewById(R.id.current_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm_new_password);
        okButton = (Button) findViewById(R.id.btnOk);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        View divider1 = findViewById(R.id.divider);

        okButton.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Medium.ttf"));
        cancelButton.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Medium.ttf"));
        currentPassword.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Medium.ttf"));
        newPassword.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Medium.ttf"));
        confirmPassword.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Medium.ttf"));

        // The casts require the button backgrounds in the layout to be GradientDrawable shapes;
        // setting their colour keeps the shape and applies the theme's button colour.
        GradientDrawable btnShape = (GradientDrawable) okButton.getBackground();
        btnShape.setColor(ThemeUtils.resolveAttributeData(context, R.attr.stock_btn_color));
        GradientDrawable btnShape2 = (GradientDrawable) cancelButton.getBackground();
        btnShape2.setColor(ThemeUtils.resolveAttributeData(context, R.attr.stock_btn_color));

        // The divider background must likewise be a ColorDrawable for this cast to succeed.
        ColorDrawable shape = (ColorDrawable) divider1.getBackground();
        shape.setColor(ThemeUtils.getColor2(context, R.color.fav_btn_color));

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    /** Shows or hides the progress bar indicating network activity. */
    public final void setProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE also frees the bar's layout space while it is hidden.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // Taps less than 1000 ms after the last accepted one are dropped. The stamp is
                // taken before validation, so a tap that fails a check below still starts a new
                // one-second window.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Checks run in field order and stop at the first failure, so each tap shows at
                // most one toast; text is not trimmed, so spaces count as input.
                if (currentPassword.getText().toString().equals("")) {
                    Toast.makeText(context, context.getString(R.string.enter_current_pwd), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPassword.getText().toString().equals("")) {
                    Toast.makeText(context, context.getString(R.string.enter_new_pwd), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (confirmPassword.getText().toString().equals("")) {
                    Toast.makeText(context, context.getString(R.string.enter_confrim_pwd), Toast.LENGTH_SHORT).show();
                    return;
                }
                // This is an exact string comparison, so case and any surrounding spaces must
                // match.
                if (!confirmPassword.getText().toString().equals(newPassword.getText().toString())) {
                    Toast.makeText(context, context.getString(R.string.do_not_match_pwd), Toast.LENGTH_SHORT).show();
                    return;
                }
                String currPasswd = currentPassword.getText().toString();
                // The confirm field is read as the new password; after the match check it equals
                // the new-password field.
                String newPasswd = confirmPassword.getText().toString();
                // The activity backs the network client and the response handler, and the
                // callback's message carries the user id sent under key u.
                ConfirmDialogCallback listener = (ConfirmDialogCallback) callback;
                MainActivity activity = listener.activity;
                String userId = listener.message;
                StockApiClient apiHelper = new StockApiClient(activity, 1);
                ResponseCallback responseHandler = new ResponseCallback(activity);
                // both passwords are encrypted before they are sent
                String encryptedCurrent = ApiHelper.xorEncode(currPasswd, activity.getString(R.string.EN_KEY));
                // The new password reads EN_KEY through the client's context and the current one
                // through the activity; both come from the same string resource.
                String encryptedNew = ApiHelper.xorEncode(newPasswd, apiHelper.context.getString(R.string.EN_KEY));
                // Request body: u holds the user id, p the encoded current password and o the
                // encoded new password.
                HashMap<String, String> map = new HashMap<>();
                map.put("u", userId);
                map.put("p", encryptedCurrent);
                map.put("o", encryptedNew);
                apiHelper.callback = responseHandler;
                apiHelper.enqueueCall(apiHelper.service.requestChangePassword(map));
                // The dialog is not dismissed here; progress shows on the activity's
                // marketDataHolder, and the soft keyboard is hidden through the confirm field.
                listener.activity.marketDataHolder.setProgressVisible(true);
                ThemeUtils.hideKeyboardForView(context, confirmPassword);
                break;
            case R.id.btnCancel:
                // Cancel only closes the dialog and sends nothing.
                dismiss();
                break;
        }
    }
}
