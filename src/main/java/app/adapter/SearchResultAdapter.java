/*
 * Shows stock search results as rows with a name, a code and a checkbox, reusing views through a
 * holder kept in the view tag. Checkbox states live in checkedStates, indexed like stocks and
 * sized once from the list given to the constructor, so recycled rows restore the right state.
 * Tapping a row goes through the callback field, which must hold a SearchDialogListener before any
 * tap, and opens a StockFragment for the chosen stock. Name and code colors come from theme
 * attributes.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.SearchDialogListener;
import com.zenrevo.mystock.fragment.SearchFragment;
import com.zenrevo.mystock.fragment.StockFragment;

import api.network.ApiHelper;
import app.date.ThemeUtils;
import model.StockInfo;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {
    public SearchFragmentCallback callback;
    public Context context;
    public ArrayList<Boolean> checkedStates;
    public LayoutInflater inflater;
    public List<StockInfo> stocks;

    public SearchResultAdapter(Context context, LayoutInflater layoutInflater, List<StockInfo> list) {
        this.context = context;
        this.stocks = list;
        this.inflater = layoutInflater;
        // One false entry is added per stock at construction; nothing here adds entries if stocks
        // later grows.
        this.checkedStates = new ArrayList();
        for (int i = 0; i < this.stocks.size(); i++) {
            this.checkedStates.add(Boolean.valueOf(false));
        }
    }

    public final int getCount() {
        return this.stocks.size();
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return 0;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        SearchHolder searchHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.search_item, viewGroup, false);
            searchHolder = new SearchHolder();
            searchHolder.nameView = (TextView) view.findViewById(R.id.stkName);
            searchHolder.codeView = (TextView) view.findViewById(R.id.stkCode);
            searchHolder.checkBox = (CheckBox) view.findViewById(R.id.btnCheck);
            view.setTag(searchHolder);
        } else {
            searchHolder = (SearchHolder) view.getTag();
        }
        final int clickedPosition = i;
        // Listeners are replaced on every bind so that a recycled view acts on its current
        // position, not the one it was first inflated for.
        view.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                SearchFragmentCallback searchCallback = SearchResultAdapter.this.callback;
                SearchDialogListener dialogListener = (SearchDialogListener) searchCallback;
                // The tapped stock is read from the dialog fragment's items list at this position,
                // not from this adapter's stocks.
                StockInfo selected = (StockInfo) dialogListener.fragment.items.get(clickedPosition);
                SearchFragment.SearchNavigator stockListener = dialogListener.fragment.navigator;
                // With no navigator the tap does nothing; otherwise search mode is switched off
                // before the stock fragment is shown.
                if (stockListener != null) {
                    // Open the detail screen for the tapped stock
                    app.listeners.SearchFragmentCallback searchStockListener = (app.listeners.SearchFragmentCallback) stockListener;
                    searchStockListener.activity.setSearchMode(false);
                    StockFragment stockFragment = StockFragment.newInstance(selected);
                    searchStockListener.activity.showFragment(stockFragment, -1, false);
                }
            }
        });
        searchHolder.checkBox.setTag(Integer.valueOf(i));
        // Restores the saved state, since a recycled checkbox still shows whatever its previous
        // row set.
        searchHolder.checkBox.setChecked(((Boolean) this.checkedStates.get(i)).booleanValue());
        final int checkPosition = i;
        // Records each toggle so the state survives scrolling.
        searchHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    SearchResultAdapter.this.checkedStates.set(checkPosition, Boolean.valueOf(true));
                } else {
                    SearchResultAdapter.this.checkedStates.set(checkPosition, Boolean.valueOf(false));
                }
            }
        });
        StockInfo stockInfo = (StockInfo) this.stocks.get(i);
        searchHolder.nameView.setText(stockInfo.name);
        searchHolder.codeView.setText(stockInfo.code);
        // A known market status puts both texts in the suspended color; otherwise marketCode must
        // be an integer string, used as the level for both colors.
        if (ApiHelper.isKnownCode(stockInfo.marketStatus)) {
            searchHolder.codeView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.supended_text_color));
            searchHolder.nameView.setTextColor(ThemeUtils.resolveAttributeData(this.context, R.attr.supended_text_color));
        } else {
            searchHolder.nameView.setTextColor(ThemeUtils.getTextColorForLevel(this.context, Integer.parseInt(stockInfo.marketCode)));
            searchHolder.codeView.setTextColor(ThemeUtils.getTextColorForLevel(this.context, Integer.parseInt(stockInfo.marketCode)));
        }
        return view;
    }

    public final class SearchHolder {
        public TextView nameView;
        public TextView codeView;
        public CheckBox checkBox;
    }

    /**
     * Declares no methods; the row click casts whatever callback holds to SearchDialogListener.
     */
    public interface SearchFragmentCallback {
    }
}
