/*
 * Two-button confirmation dialog. Callers set title, message and, if wanted, useDownloadLabels
 * before it is shown, because onCreate reads them once when it builds the views.
 * PositiveClickListener calls onConfirm and NegativeClickListener calls onCancel, and both then
 * dismiss the dialog. Only the positive button is throttled by lastClickTime.
 */
package melbelio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.WindowManager;

import app.date.ThemeUtils;
import com.zenrevo.mystock.R;

public final class ConfirmDialog extends Dialog {
    public Button negativeButton;
    public Button positiveButton;
    /**
     * Must be non-null, because both button handlers call it without a check.
     */
    public ConfirmListener listener;
    public String message;
    public TextView messageView;
    public String title;
    public TextView titleView;
    /**
     * When true, the buttons show the download and cancel strings instead of the text from the
     * layout.
     */
    public boolean useDownloadLabels = false;
    /**
     * Used only by PositiveClickListener, which ignores a confirm less than 1000 ms after the last
     * accepted one.
     */
    public long lastClickTime = 0;
    public Context context;

    public interface ConfirmListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * Title and message are not constructor arguments; assign the fields before show.
     */
    public ConfirmDialog(Context context, ConfirmListener confirmListener) {
        super(context, R.style.CustomDialog);
        this.listener = confirmListener;
        this.context = context;
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.custom_confirmation_dialog);
        this.titleView = (TextView) findViewById(R.id.title);
        this.messageView = (TextView) findViewById(R.id.custom_confirmation_dialog_message);
        this.positiveButton = (Button) findViewById(R.id.custom_confirmation_dialog_positive_btn);
        this.negativeButton = (Button) findViewById(R.id.custom_confirmation_dialog_negative_btn);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.loadingView);
        View findViewById = findViewById(R.id.divider);
        Button button = this.positiveButton;
        ThemeUtils.getInstance().getClass();
        button.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
        Button button2 = this.negativeButton;
        ThemeUtils.getInstance().getClass();
        button2.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
        if (this.useDownloadLabels) {
            this.positiveButton.setText(this.context.getString(R.string.download));
            this.negativeButton.setText(this.context.getString(R.string.cancel));
        }
        ((GradientDrawable) this.positiveButton.getBackground()).setColor(ThemeUtils.resolveAttributeData(this.context, R.attr.stock_btn_color));
        ((GradientDrawable) this.negativeButton.getBackground()).setColor(ThemeUtils.resolveAttributeData(this.context, R.attr.stock_btn_color));
        Context context = this.context;
        ((ColorDrawable) findViewById.getBackground()).setColor(ThemeUtils.getColor2(context, R.color.fav_btn_color));
        this.positiveButton.setOnClickListener(new PositiveClickListener(this));
        this.negativeButton.setOnClickListener(new NegativeClickListener(this));
        // The window resizes when the keyboard opens instead of letting the keyboard cover the
        // buttons.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Text is filled last from the fields. Changing title or message after creation does not
        // update these views.
        this.titleView.setText(this.title);
        this.messageView.setText(this.message);
    }
}
