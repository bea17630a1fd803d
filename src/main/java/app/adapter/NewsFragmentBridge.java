/*
 * Implements the news fragment's NewsListener, keeping the MarketPagerAdapter that instantiateItem
 * passes in.
 */
package app.adapter;

import com.zenrevo.mystock.fragment.DefaultNewsFragment;

public final class NewsFragmentBridge implements DefaultNewsFragment.NewsListener 
{
  public final MarketPagerAdapter  pager;
  
  public NewsFragmentBridge( MarketPagerAdapter pager )
  {
    this.pager = pager;
  }
}
