/*
 * Implements StockMktDepthFragment.Callback2, keeping the StockDetailPagerAdapter passed to its
 * constructor as owner.
 */
package app.adapter;

import com.zenrevo.mystock.fragment.StockMktDepthFragment;

public final class MktDepthBridge implements StockMktDepthFragment.Callback2 
{
  public final StockDetailPagerAdapter  owner;
  
  public MktDepthBridge( StockDetailPagerAdapter owner )
  {
    this.owner = owner;
  }
}
