/*
 * Asks for a trading password with OK and Cancel buttons, both handled by this dialog's own
 * onClick. OK allows one accepted press per 1000 ms and rejects empty input with a toast, keeping
 * the dialog open. Otherwise OK passes the text to PasswordListener, hides the keyboard and
 * closes. Cancel closes at once without calling the listener.
 */
package melbelio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.view.WindowManager;

import app.date.ThemeUtils;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

public final class TradingPasswordDialog extends Dialog implements View.OnClickListener {
    public Button cancelButton;
    /**
     * Must be non-null by the time OK is pressed with text, because it is called without a check.
     */
    public PasswordListener listener;
    public Button okButton;
    public EditText passwordInput;
    /**
     * Applies only to OK; Cancel is never throttled.
     */
    public long lastClickTime = 0;
    public Context context;

    public interface PasswordListener {
        void onPasswordEntered(String password);
    }

    public TradingPasswordDialog(MainActivity mainActivity, PasswordListener passwordListener) {
        super(mainActivity, R.style.CustomDialog);
        this.listener = passwordListener;
        this.context = mainActivity;
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.trading_pwd_dialog);
        // Keeps the input and buttons above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ((TextView) findViewById(R.id.title)).setText(this.context.getString(R.string.trading_password));
        ((TextView) findViewById(R.id.message)).setText(this.context.getString(R.string.trading_password_msg));
        // The layout must provide txtTradingPwd, btnOk, btnCancel, title, message and divider.
        this.passwordInput = (EditText) findViewById(R.id.txtTradingPwd);
        this.okButton = (Button) findViewById(R.id.btnOk);
        this.cancelButton = (Button) findViewById(R.id.btnCancel);
        TextView textView = this.okButton;
        ThemeUtils.getInstance().getClass();
        textView.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
        Button button = this.cancelButton;
        ThemeUtils.getInstance().getClass();
        button.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
        EditText editText = this.passwordInput;
        ThemeUtils.getInstance().getClass();
        editText.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
        View findViewById = findViewById(R.id.divider);
        ((GradientDrawable) this.okButton.getBackground()).setColor(ThemeUtils.resolveAttributeData(this.context, R.attr.stock_btn_color));
        ((GradientDrawable) this.cancelButton.getBackground()).setColor(ThemeUtils.resolveAttributeData(this.context, R.attr.stock_btn_color));
        ((ColorDrawable) findViewById.getBackground()).setColor(ThemeUtils.getColor2(this.context, R.color.fav_btn_color));
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = view.getId();
        // Cancel skips straight to the dismiss below. Any id other than OK or Cancel returns
        // without closing.
        if (id != R.id.btnCancel) {
            // A second OK press less than 1000 ms after the last accepted one is dropped entirely,
            // and the dialog stays open.
            if (id != R.id.btnOk || SystemClock.elapsedRealtime() - this.lastClickTime < 1000) {
                return;
            }
            // The time is stored before the input is checked, so after an empty-input toast the
            // next OK counts only after 1000 ms.
            this.lastClickTime = SystemClock.elapsedRealtime();
            // Only the exact empty string is rejected; input made only of spaces passes through.
            if (this.passwordInput.getText().toString().equals("")) {
                Toast.makeText(this.context, this.context.getString(R.string.enter_trade_pwd), 0).show();
                return;
            }
            // The listener runs before the keyboard is hidden and before the dialog is dismissed.
            this.listener.onPasswordEntered(this.passwordInput.getText().toString());
            ThemeUtils.hideKeyboardForView(this.context, this.passwordInput);
        }
        // Shared exit for Cancel and for an accepted OK.
        dismiss();
    }
}
