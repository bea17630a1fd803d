/*
 * Reacts to a tap in the favorites tab strip by opening a GroupEditDialog. A String item opens it
 * in mode 1001 with the add-new-group title. An index opens mode 1002 for that tab; when favorites
 * are loaded, it also pre-fills the group's Name and ID, moves the pager and recolors the tabs.
 * loadFlag is set before the dialog shows, so later taps open nothing until the flag is reset
 * elsewhere.
 */
package app.fragment.handlers;

import android.view.WindowManager;

import com.zenrevo.mystock.R;
import com.zenrevo.mystock.custom_views.PagerSlidingTabStrip;
import com.zenrevo.mystock.fragment.FavoriteFragment;
import com.zenrevo.mystock.fragment.FavoriteGroupDialogListener;

import melbelio.GroupEditDialog;

public final class FavoriteGroupSelectListener implements PagerSlidingTabStrip.ItemSelectListener {
    private final FavoriteFragment fragment;

    public FavoriteGroupSelectListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(Object item) {
        String title;
        // Both stay empty in add mode, and also whenever favorites is null or empty, so the dialog
        // then starts blank.
        String groupCode = "";
        String defaultName = "";
        int mode;

        // A String item is the "add new group" tab, otherwise it is the tab index
        if (item instanceof String) {
            title = fragment.getString(R.string.add_new_fav_group);
            mode = 1001;
        } else {
            // The same tab index selects the matching favorites entry, so tabTitles and favorites
            // must be in the same order.
            fragment.pageCount = (int) item;
            title = ((String) fragment.tabTitles.get(fragment.pageCount));
            mode = 1002;
            if (fragment.favorites != null && fragment.favorites.size() > 0) {
                defaultName = fragment.favorites.get(fragment.pageCount).get("Name");
                groupCode = fragment.favorites.get(fragment.pageCount).get("ID");
                fragment.currentPage = fragment.pageCount;
                // currentPage was just copied from the tab index; a value of -1 falls back to page
                // 0 for both the pager and the tab colors.
                if (fragment.currentPage != -1) {
                    fragment.viewPager.setCurrentItem(fragment.currentPage);
                } else {
                    fragment.viewPager.setCurrentItem(0);
                }
                if (fragment.currentPage != -1) {
                    fragment.updateTabColors(fragment.currentPage);
                } else {
                    fragment.updateTabColors(0);
                }
            }
        }

        if (!fragment.loadFlag) {
            fragment.loadFlag = true;
            GroupEditDialog dialog = new GroupEditDialog(
                fragment.activity, mode, groupCode, defaultName);
            fragment.dialog = dialog;
            dialog.title = title;

            dialog.listener = new FavoriteGroupDialogListener(fragment);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.setOnDismissListener(new FavoriteDismissListener(fragment));
            dialog.setOnCancelListener(new FavoriteCancelListener(fragment));
            fragment.dialog.show();
        }
    }
}
