/*
 * Debounces searches typed into MainActivity's search field and switches between the clear and
 * cancel icons by whether the field has text.
 */
package app.listeners;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zenrevo.mystock.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
  public final MainActivity activity;

  public SearchTextWatcher(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable editable)
  {
    // At three or more characters any pending searchRunnable is cancelled and reposted 1000 ms
    // later, so typing abc then abcd within a second runs one search, a second after the d.
    if (activity.searchInput.getText().length() >= 3)
    {
      if (activity.uiHandler == null)
      {
        activity.uiHandler = new Handler();
      }
      activity.uiHandler.removeCallbacks(activity.searchRunnable);
      activity.uiHandler.postDelayed(activity.searchRunnable, 1000L);
    }
    else {
      // Below three characters a pending search is cancelled and none is scheduled.
      if (activity.uiHandler != null)
      {
        if (activity.searchRunnable != null)
        {
          activity.uiHandler.removeCallbacks(activity.searchRunnable);
        }
      }
    }

    if (activity.searchInput.getText().toString().length() > 0) {
      activity.clearButton.setVisibility(View.VISIBLE);
      activity.cancelSearchIcon.setVisibility(View.INVISIBLE);
    } else {
      activity.clearButton.setVisibility(View.INVISIBLE);
      activity.cancelSearchIcon.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence sequence, int start, int count, int after)
  {
  }

  @Override
  public final void onTextChanged(CharSequence sequence, int start, int before, int count)
  {
  }
}
