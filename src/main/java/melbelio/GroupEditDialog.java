/*
 * Small dialog for adding a favorite group or, when mode is 1002, for renaming or removing one.
 * onCreate picks the layout and wires the visible buttons to this dialog's own onClick, which
 * dispatches on the button id. Each action hands its data to GroupActionListener and leaves the
 * dialog open; setLoadingVisible lets the caller show progress in the meantime. All three buttons
 * share one lastClickTime, so any press less than 1000 ms after an earlier accepted press is
 * dropped.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.view.WindowManager;

import app.date.ThemeUtils;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

public final class GroupEditDialog extends Dialog implements View.OnClickListener {
    public Button addButton;
    public Button removeButton;
    public Button renameButton;
    public String currentName;
    public EditText groupNameInput;
    public GroupActionListener listener;
    public RelativeLayout loadingView;
    public TextView titleView;
    /**
     * Read once in onCreate, so set it before the dialog is first shown.
     */
    public String title;
    public String groupCode;
    /**
     * Set on every press that passes the 1000 ms check, even one later rejected for an empty name.
     * A retry after a rejection therefore also has to wait 1000 ms.
     */
    public long lastClickTime = 0;
    public Context context;
    /**
     * 1002 selects the rename-and-remove layout; any other value gives the add layout.
     */
    public int mode;

    public interface GroupActionListener {
        void onAdd(String name);

        void onRemove(String groupCode, String groupName);

        void onRename(String groupCode, String newName);
    }

    /**
     * groupCode is passed back as the first argument of onRemove and onRename. currentName is the
     * name that a rename is compared against.
     */
    public GroupEditDialog(MainActivity mainActivity, int mode, String groupCode, String currentName) {
        super(mainActivity, R.style.CustomDialog);
        this.context = mainActivity;
        this.mode = mode;
        this.groupCode = groupCode;
        this.currentName = currentName;
    }

    /**
     * Has no effect before onCreate has found the loading view. It takes a View visibility
     * constant.
     */
    public final void setLoadingVisible(int visibility) {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(visibility);
        }
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window shrinks above the keyboard instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Both layouts must contain the divider, new_group_edittext, title and loadingView ids
        // that are looked up below.
        setContentView(this.mode == 1002 ? R.layout.rename_group_dialog : R.layout.add_new_group_dialog);
        Button button = null;
        View findViewById = findViewById(R.id.divider);
        android.widget.Button button2;
        // Only the buttons of the chosen layout are looked up. The buttons of the other mode stay
        // null, which the id dispatch in onClick relies on.
        if (this.mode == 1002) {
            this.removeButton = (android.widget.Button) findViewById(R.id.remove_btn);
            this.renameButton = (android.widget.Button) findViewById(R.id.rename_btn);
            android.widget.Button button3 = this.removeButton;
            ThemeUtils.getInstance().getClass();
            button3.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
            android.widget.Button button4 = this.renameButton;
            ThemeUtils.getInstance().getClass();
            button4.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
            GradientDrawable gradientDrawable = (GradientDrawable) this.removeButton.getBackground();
            Context context = this.context;
            gradientDrawable.setColor(ThemeUtils.resolveAttributeData(context, R.attr.stock_btn_color));
            // The rename button is colored after the branch, together with the add button of the
            // other mode.
            button2 = this.renameButton;
        } else {
            android.widget.Button button5 = (android.widget.Button) findViewById(R.id.add_btn);
            this.addButton = button5;
            ThemeUtils.getInstance().getClass();
            button5.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
            button2 = this.addButton;
        }
        GradientDrawable gradientDrawable2 = (GradientDrawable) button2.getBackground();
        Context context2 = this.context;
        gradientDrawable2.setColor(ThemeUtils.resolveAttributeData(context2, R.attr.stock_btn_color));
        EditText editText = (EditText) findViewById(R.id.new_group_edittext);
        this.groupNameInput = editText;
        ThemeUtils.getInstance().getClass();
        editText.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
        this.titleView = (TextView) findViewById(R.id.title);
        this.loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        Context context3 = this.context;
        ((ColorDrawable) findViewById.getBackground()).setColor(ThemeUtils.getColor2(context3, R.color.fav_btn_color));
        // The remove button is wired here. The single button left in either mode, rename or add,
        // is wired just after.
        if (this.mode == 1002) {
            this.removeButton.setOnClickListener(this);
            button = this.renameButton;
        } else {
            button = this.addButton;
        }
        button.setOnClickListener(this);
        this.titleView.setText(this.title);
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Context context;
        int id = view.getId();
        // The checks are nested: an id that is neither add nor remove must be rename to go on, and
        // any other id returns.
        if (id != R.id.add_btn) {
            if (id != R.id.remove_btn) {
                if (id != R.id.rename_btn || SystemClock.elapsedRealtime() - this.lastClickTime < 1000) {
                    return;
                }
                // The time is stored before the name is checked, so a click rejected for an empty
                // name still blocks the next second.
                this.lastClickTime = SystemClock.elapsedRealtime();
                // An empty input falls out of this chain to the toast at the end.
                if (this.groupNameInput.getText().toString().length() > 0) {
                    if (this.listener != null) {
                        // The match is exact, so with currentName "Tech", typing "Tech" opens a
                        // notice, "tech" or "Tech 2" calls onRename, and "" shows the toast.
                        if (this.groupNameInput.getText().toString().equals(this.currentName)) {
                            String string = this.context.getString(R.string.duplicate_group_name);
                            NoticeDialog noticeDialog = new NoticeDialog(this.context);
                            noticeDialog.message = string;
                            noticeDialog.show();
                            return;
                        } else {
                            // The keyboard is hidden before the new text is sent with groupCode.
                            // The dialog is not dismissed here.
                            ThemeUtils.hideKeyboardForView(this.context, this.groupNameInput);
                            this.listener.onRename(this.groupCode, this.groupNameInput.getText().toString());
                        }
                    }
                    return;
                }
                context = this.context;
            } else if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000) {
                return;
            } else {
                this.lastClickTime = SystemClock.elapsedRealtime();
                GroupActionListener groupActionListener = this.listener;
                if (groupActionListener != null) {
                    // Remove needs no typed text. It sends the stored code and name whatever the
                    // input holds, and it sends nothing if no listener is set.
                    groupActionListener.onRemove(this.groupCode, this.currentName);
                }
                return;
            }
        } else if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000) {
            return;
        } else {
            this.lastClickTime = SystemClock.elapsedRealtime();
            if (this.groupNameInput.getText().toString().length() > 0) {
                if (this.listener != null) {
                    ThemeUtils.hideKeyboardForView(this.context, this.groupNameInput);
                    // If no listener is set, a non-empty name is dropped without a toast.
                    this.listener.onAdd(this.groupNameInput.getText().toString());
                }
                return;
            }
            context = this.context;
        }
        // Reached only when add or rename found an empty input. A duration of 0 is
        // Toast.LENGTH_SHORT.
        Toast.makeText(context, context.getString(R.string.enter_group_name), 0).show();
    }
}
