/*
 * Shows a themed list of rows in a dialog and reports the row the user taps. The rows, each a
 * string array, go to a RadioListAdapter built in onCreate. The adapter calls back into
 * SingleItemClickListener, which throttles taps using lastClickTime and forwards the row to the
 * ItemSelectListener. The cancel button closes the dialog through DismissClickListener without
 * calling the listener. The constructor used decides radioMode, which onCreate copies into the
 * adapter's row highlighting.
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

import app.adapter.RadioListAdapter;
import app.date.ThemeUtils;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.FavoriteGroupSelectListener;

import java.util.ArrayList;
import java.util.List;

public final class ChoiceListDialog extends Dialog {
    public RadioListAdapter adapter;
    public Button cancelButton;
    public ItemSelectListener listener;
    public RelativeLayout loadingView;
    public ListView listView;
    /**
     * True only from the FavoriteGroupSelectListener constructor. It is read once in onCreate, so
     * changing it after the dialog is created no longer reaches the adapter.
     */
    public boolean radioMode = false;
    /**
     * onCreate reads this once, and null falls back to the add-to-favorites string. Set it before
     * the first show.
     */
    public String title;
    /**
     * Time in SystemClock.elapsedRealtime milliseconds of the last accepted row tap.
     * SingleItemClickListener ignores any tap less than 1000 ms after it.
     */
    public long lastClickTime = 0;
    public Context context;
    public List<String[]> items;

    public interface ItemSelectListener {
        void onItemSelected(String[] strArr);
    }

    public ChoiceListDialog(MainActivity mainActivity, ArrayList arrayList, FavoriteGroupSelectListener favoriteGroupSelectListener) {
        super(mainActivity, R.style.CustomDialog);
        this.radioMode = true;
        this.context = mainActivity;
        this.items = arrayList;
        this.listener = favoriteGroupSelectListener;
    }

    /**
     * Does nothing until onCreate has looked up the loading view. Pass a View visibility constant
     * such as View.GONE.
     */
    public final void setLoadingVisible(int visibility) {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(visibility);
        }
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.custom_radio_list_dialog);
        ((TextView) findViewById(R.id.title)).setText(this.title != null ? this.title : this.context.getString(R.string.add_to_favorites));
        this.listView = (ListView) findViewById(R.id.custom_dialog_list_view);
        Button button = (Button) findViewById(R.id.custom_dialog_cancel_btn);
        this.cancelButton = button;
        View divider = findViewById(R.id.divider);
        this.loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        ThemeUtils.getInstance().getClass();
        button.setTypeface(ThemeUtils.getTypeface(this.context, "font/Roboto-Medium.ttf"));
        // The button background in the layout must be a GradientDrawable, or this cast throws; the
        // divider below must likewise have a ColorDrawable background.
        GradientDrawable gradientDrawable = (GradientDrawable) this.cancelButton.getBackground();
        Context context = this.context;
        gradientDrawable.setColor(ThemeUtils.resolveAttributeData(context, R.attr.stock_btn_color));
        Context context2 = this.context;
        ((ColorDrawable) divider.getBackground()).setColor(ThemeUtils.getColor2(context2, R.color.fav_btn_color));
        this.adapter = new RadioListAdapter(this.context, LayoutInflater.from(this.context), this.items);
        this.adapter.highlightEnabled = this.radioMode;
        this.listView.setAdapter(this.adapter);
        // The adapter gets its tap handler after setAdapter, and the handler reads the dialog's
        // listener at each tap.
        this.adapter.listener = new SingleItemClickListener(this);
        this.cancelButton.setOnClickListener(new DismissClickListener(this));
    }

    public ChoiceListDialog(MainActivity mainActivity, ArrayList arrayList, ItemSelectListener itemSelectListener) {
        super(mainActivity, R.style.CustomDialog);
        this.radioMode = false;
        this.context = mainActivity;
        this.items = arrayList;
        this.listener = itemSelectListener;
    }
}
