/*
 * Gives SearchFragment a SearchNavigator holding the MainActivity; the shown code only stores it.
 */
package app.listeners;

import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.fragment.SearchFragment;

public final class SearchFragmentCallback implements SearchFragment.SearchNavigator {
  public final MainActivity activity;

  public SearchFragmentCallback(MainActivity activity)
  {
    this.activity = activity;
  }
}
