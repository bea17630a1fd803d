/*
 * Opens a portfolio detail screen for a tapped entry of the fragment's rows list, where each entry
 * is a string array.
 */
package app.fragment.handlers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenrevo.mystock.fragment.PortfoliosDetailFragment;
import com.zenrevo.mystock.fragment.PortfoliosFragment;

public final class PortfolioItemClickListener implements AdapterView.OnItemClickListener {
    public final PortfoliosFragment fragment;

    public PortfolioItemClickListener(PortfoliosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with both column 3 and column 9 empty are not opened. Each row needs at least four
        // columns, and ten when column 3 is empty.
        if (!((String[]) fragment.rows.get(position))[3].equals("") || !((String[]) fragment.rows.get(position))[9].equals("")) {
            String[] clickedRow = (String[]) fragment.rows.get(position);
            PortfoliosDetailFragment detailFragment = new PortfoliosDetailFragment();
            Bundle args = new Bundle();
            // The detail fragment receives the whole row under the "DATA" key.
            args.putStringArray("DATA", clickedRow);
            detailFragment.setArguments(args);
            fragment.activity.showFragment(detailFragment, -1, false);
        }
    }
}
