/*
 * One-button notice dialog. Its title is always the notice string, and it shows message, which the
 * caller must set before show because onCreate reads it once. OkClickListener handles the button:
 * it throttles with lastClickTime, calls the optional NoticeListener and dismisses.
 * GroupEditDialog uses this dialog to report a duplicate group name.
 */
package melbelio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.date.ThemeUtils;
import com.zenrevo.mystock.R;

public final class NoticeDialog extends Dialog {
    public TextView titleView;
    public TextView messageView;
    public Button okButton;
    /**
     * Optional. When it is null, the OK button still closes the dialog.
     */
    public NoticeListener listener;
    public String message;
    public long lastClickTime = 0;
    public Context context;

    public interface NoticeListener {
        void onOk();
    }

    public NoticeDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.custom_notice_dialog);
        this.titleView = (TextView) findViewById(R.id.title);
        this.messageView = (TextView) findViewById(R.id.custom_notice_dialog_message);
        Button button = (Button) findViewById(R.id.custom_notice_dialog_ok_btn);
        this.okButton = button;
        ThemeUtils.getInstance().getClass();
        button.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
        View findViewById = findViewById(R.id.divider);
        ((GradientDrawable) this.okButton.getBackground()).setColor(ThemeUtils.resolveAttributeData(this.context, R.attr.stock_btn_color));
        Context context = this.context;
        ((ColorDrawable) findViewById.getBackground()).setColor(ThemeUtils.getColor2(context, R.color.fav_btn_color));
        this.okButton.setOnClickListener(new OkClickListener(this));
        // The title is fixed here and cannot be set from outside, unlike the message.
        this.titleView.setText(this.context.getString(R.string.notice));
        this.messageView.setText(this.message);
    }
}
