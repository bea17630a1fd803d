/*
 * Fragment that builds its whole view in code: a vertical layout with a clickable title line on
 * top and a three-column grid below, filled from items. Both kinds of tap are passed on through
 * the two listener fields, which the caller sets; when a listener is null the tap does nothing.
 * The grid adapter reads items each time it asks for a count or a cell, so the list's contents at
 * that moment decide what is drawn.
 */
package com.zenrevo.mystock.custom_views.grid_menu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrevo.mystock.R;

import java.util.ArrayList;

import app.date.ThemeUtils;
import menu.MenuItem;

/**
 * The classic menu: a title bar over a grid of icon + label cells. A tap on a cell gives its
 * position to itemClickListener; a tap on the title bar goes to titleClickListener.
 */
public class GridMenuFragment extends Fragment {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnTitleClickListener {
        void onTitleClicked();
    }

    public static GridMenuFragment instance;

    public ArrayList<MenuItem> items = new ArrayList<>();
    public OnItemClickListener itemClickListener;
    public OnTitleClickListener titleClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ThemeUtils.resolveAttributeData(getActivity(), R.attr.market_item_background));
        // A clickable root takes taps on empty space, so they do not reach the views beneath the
        // menu.
        root.setClickable(true);

        TextView title = new TextView(getActivity());
        title.setText(R.string.app_name);
        title.setGravity(Gravity.CENTER);
        // This padding is in raw pixels, not dp, so it looks smaller on denser screens.
        title.setPadding(0, 24, 0, 24);
        title.setTextColor(ThemeUtils.getColor2(getActivity(), R.color.white));
        title.setBackgroundColor(ThemeUtils.resolveAttributeData(getActivity(), R.attr.header_bar_color));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (titleClickListener != null) {
                    titleClickListener.onTitleClicked();
                }
            }
        });
        root.addView(title);

        GridView grid = new GridView(getActivity());
        // Three columns: items 0 to 2 fill the first row, 3 to 5 the second, and so on in the
        // order of items.
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position also serves as the id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused only when it is already a TextView; otherwise a new
                // one is made. Every property is set again below because a reused cell keeps the
                // previous item's values.
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                MenuItem item = items.get(position);
                cell.setText(item.title);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(8, 24, 8, 24);
                cell.setTextColor(ThemeUtils.resolveAttributeData(parent.getContext(), R.attr.text_color1));
                // The icon sits above the text, and an iconResId of 0 draws no icon.
                cell.setCompoundDrawablesWithIntrinsicBounds(0, item.iconResId, 0, 0);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    // The position is the index into items, so the listener can look up the tapped
                    // MenuItem.
                    itemClickListener.onItemClick(position);
                }
            }
        });
        // Height 0 with weight 1 gives the grid all the height the title leaves.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}
