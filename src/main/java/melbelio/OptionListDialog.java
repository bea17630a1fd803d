/*
 * Themed single-choice list dialog whose rows are string arrays, shown through a RadioListAdapter
 * built in onCreate. A tap goes from the adapter to IndexedItemClickListener, which throttles it
 * with lastClickTime and calls ListSelectListener.onItemSelected. The cancel button goes through
 * CancelClickListener to onCancel and then dismiss. Each constructor fixes radioMode, dialogType
 * and checkable, which choose the layout and whether rows are highlighted. The MainActivity-only
 * constructor fills its own rows with setOptions and turns the chosen row into value and a
 * dialogResult callback.
 */
package melbelio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.adapter.RadioListAdapter;
import app.date.ThemeUtils;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.IntervalOptionListener;
import com.zenrevo.mystock.fragment.LoginFragment;

import java.util.ArrayList;
import java.util.List;

public final class OptionListDialog extends Dialog {
    public RadioListAdapter adapter;
    public Button cancelButton;
    public ListSelectListener listener;
    public RelativeLayout loadingView;
    public ListView listView;
    /**
     * True only from the FragmentActivity constructor. It selects the radio layout ahead of any
     * dialogType.
     */
    public boolean radioMode = false;
    public String title;
    /**
     * Copied into the adapter's highlightEnabled in onCreate, independently of radioMode.
     */
    public boolean checkable = false;
    public long lastClickTime = 0;
    /**
     * When radioMode is false, 3 picks custom_opt_list_dialog and any other value picks
     * custom_opt_list_dialog2.
     */
    public int dialogType = 0;
    public Context context;
    /**
     * Handed to the adapter in onCreate; setOptions refills this same list object.
     */
    public List<String[]> items;

    public interface ListSelectListener {
        void onCancel();

        void onItemSelected(int position, String[] row);
    }

    /** Told the label of the row chosen in a dialog filled by setOptions. */
    public interface OnMyDialogResult {
        void finish(String result);
    }

    /** setOptions mode: the value of the chosen row, and the label shown as chosen on opening. */
    public String value;
    public String OLD_TEXT;
    public OnMyDialogResult dialogResult;

    /**
     * A single-choice list filled by setOptions. A choice keeps its value, closes the dialog and
     * gives its label to the dialog result.
     */
    public OptionListDialog(MainActivity mainActivity) {
        // Starts with an empty list owned by this dialog, dialogType 3 and no listener; the
        // listener is set just below.
        this(3, mainActivity, new ArrayList<String[]>(), null);
        this.checkable = true;
        this.listener = new ListSelectListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onItemSelected(int position, String[] row) {
                // A row needs at least a label and a value. value is updated before the dialog
                // closes and before dialogResult gets the label.
                value = row[1];
                dismiss();
                if (dialogResult != null) {
                    dialogResult.finish(row[0]);
                }
            }
        };
    }

    /** Rows from two string arrays of the same length: the labels and their values. */
    public final void setOptions(int labelsResId, int valuesResId) {
        // Set OLD_TEXT before calling this, because the chosen flag is computed here and not when
        // the dialog opens.
        String[] labels = context.getResources().getStringArray(labelsResId);
        String[] values = context.getResources().getStringArray(valuesResId);
        // Replaces any earlier rows instead of appending to them.
        items.clear();
        for (int i = 0; i < labels.length; i++) {
            // Each row is label, value and flag. For labels {"1m","5m"}, values {"60","300"} and
            // OLD_TEXT "5m", the rows are {"1m","60","0"} and {"5m","300","1"}.
            items.add(new String[]{labels[i], values[i], labels[i].equals(OLD_TEXT) ? "1" : "0"});
        }
    }

    public final void setDialogResult(OnMyDialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }

    /**
     * Base constructor. The list and listener are kept as given, and dialogType chooses the
     * layout.
     */
    public OptionListDialog(int dialogType, Context context, List<String[]> list, ListSelectListener listSelectListener) {
        super(context, R.style.CustomDialog);
        this.radioMode = false;
        this.context = context;
        this.items = list;
        this.listener = listSelectListener;
        this.dialogType = dialogType;
    }

    /**
     * Radio layout with dialogType 2. checkable stays false, so rows are not highlighted here.
     */
    public OptionListDialog(FragmentActivity fragmentActivity, ArrayList arrayList, IntervalOptionListener intervalOptionListener) {
        super(fragmentActivity, R.style.CustomDialog);
        this.dialogType = 2;
        this.context = fragmentActivity;
        this.items = arrayList;
        this.listener = intervalOptionListener;
        this.radioMode = true;
    }

    /**
     * One of the two constructors that turn row highlighting on.
     */
    public OptionListDialog(MainActivity mainActivity, ArrayList arrayList, ListSelectListener loginListener) {
        super(mainActivity, R.style.CustomDialog);
        this.radioMode = false;
        this.context = mainActivity;
        this.items = arrayList;
        this.listener = loginListener;
        this.dialogType = 3;
        this.checkable = true;
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is chosen by radioMode first, then by dialogType 3 against any other value.
        // Every layout must hold the ids looked up below.
        setContentView(this.radioMode ? R.layout.custom_radio_list_dialog : this.dialogType == 3 ? R.layout.custom_opt_list_dialog : R.layout.custom_opt_list_dialog2);
        ((TextView) findViewById(R.id.title)).setText(this.title);
        View findViewById = findViewById(R.id.divider);
        this.listView = (ListView) findViewById(R.id.custom_dialog_list_view);
        this.cancelButton = (Button) findViewById(R.id.custom_dialog_cancel_btn);
        this.loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        Button button = this.cancelButton;
        ThemeUtils.getInstance().getClass();
        button.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
        GradientDrawable gradientDrawable = (GradientDrawable) this.cancelButton.getBackground();
        Context context = this.context;
        gradientDrawable.setColor(ThemeUtils.resolveAttributeData(context, R.attr.stock_btn_color));
        Context context2 = this.context;
        ((ColorDrawable) findViewById.getBackground()).setColor(ThemeUtils.getColor2(context2, R.color.fav_btn_color));
        this.adapter = new RadioListAdapter(this.context, LayoutInflater.from(this.context), this.items);
        this.adapter.highlightEnabled = this.checkable;
        this.listView.setAdapter(this.adapter);
        // The tap handler reads listener at each tap, so a listener replaced after onCreate still
        // takes effect.
        this.adapter.listener = new IndexedItemClickListener(this);
        this.cancelButton.setOnClickListener(new CancelClickListener(this));
    }
}
