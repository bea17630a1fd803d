/*
 * Handles the keyboard's search action on MainActivity's search field. An empty query brings up a
 * non-cancelable notice asking for a keyword. Otherwise the keyboard is hidden and the text goes
 * to the SearchFragment on top of the fragment stack, if there is one.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zenrevo.mystock.KeyboardShowCallback;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import com.zenrevo.mystock.fragment.SearchFragment;

import melbelio.NoticeDialog;
import app.date.ThemeUtils;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
  public final MainActivity activity;

  public SearchEditorActionListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    // 3 is EditorInfo.IME_ACTION_SEARCH
    if (actionId == 3) {
      // Marked active for any search action, even an empty one; SearchTouchListener clears it.
      this.activity.searchActive = true;

      if (this.activity.searchInput.getText().toString().equals("")) {
        String message = activity.getString(R.string.enter_keyword);

        try {
          NoticeDialog noticeDialog = new NoticeDialog(activity);

          noticeDialog.setCancelable(false);
          noticeDialog.setCanceledOnTouchOutside(false);

          noticeDialog.message = message;

          noticeDialog.listener = new KeyboardShowCallback(activity);

          noticeDialog.show();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // Nothing is sent if the stack is null or empty or its top is not a SearchFragment.
        ThemeUtils.hideKeyboardForView(this.activity, activity.searchInput);

        if (activity.fragmentStack != null)
        {
          if (activity.fragmentStack.size() > 0)
          {
            if (activity.fragmentStack.lastElement() != null)
            {
              if ((activity.fragmentStack.lastElement()) instanceof SearchFragment)
              {
                SearchFragment searchFragment = (SearchFragment)activity.fragmentStack.lastElement();
                searchFragment.sendSearchQuery(activity.searchInput.getText().toString());
              }
            }
          }
        }
      }
    }
    // Returning false leaves the event unconsumed in every case, so default editor handling still
    // runs.
    return false;
  }
}
