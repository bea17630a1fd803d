/*
 * On a finger-down touch after a search, clears searchActive and hides the top SearchFragment's
 * results; the touch is never consumed.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.fragment.SearchFragment;

public final class SearchTouchListener implements View.OnTouchListener {
  public final MainActivity activity;

  public SearchTouchListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      if (this.activity.searchActive)
      {
        // Reset before the stack checks, so results are hidden at most once per search action.
        this.activity.searchActive = false;
          if ((this.activity.fragmentStack != null) && (this.activity.fragmentStack.size() > 0)) {
              if((this.activity.fragmentStack.lastElement() != null)) {
                if ((this.activity.fragmentStack.lastElement()) instanceof SearchFragment)
                {
                  ((SearchFragment)this.activity.fragmentStack.lastElement()).hideResults();
                }
              }
          }
        }
      }
    // false lets the touched view handle the event as usual.
    return false;
  }
}
