/*
 * Supplies three fixed pages to a ViewPager: indices at position 0, market summary at 1 and news
 * at 2. Each page's fragment is cached in a field: instantiateItem records whatever
 * FragmentPagerAdapter hands back, either a fragment reused by tag or one built by getItem, and
 * destroyItem clears the field for that position. The news page also receives a NewsFragmentBridge
 * that points back at this adapter.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrevo.mystock.fragment.DefaultIndicesFragment;
import com.zenrevo.mystock.fragment.DefaultMktSummaryFragment;
import com.zenrevo.mystock.fragment.DefaultNewsFragment;

public final class MarketPagerAdapter extends FragmentPagerAdapter
{
  public interface PageListener 
  {
    
  }
  
  public  DefaultIndicesFragment indicesFragment;
  public  DefaultMktSummaryFragment mktSummaryFragment;
  public  DefaultNewsFragment newsFragment;
  
  public PageListener callback;
  
  public MarketPagerAdapter( FragmentManager fm ) 
  {
    super(fm);
  }

  @Override
  public void destroyItem( ViewGroup container, int position, Object object ) 
  {
    super.destroyItem( container, position, object );
    
    if( position >= 3 )
    {
      if( object != null )
      {
        try
        {
          if( object instanceof Fragment )
          {
            final FragmentManager fm = ((Fragment)object).getParentFragmentManager();
            final FragmentTransaction trans = fm.beginTransaction();
  
            trans.remove( (Fragment)object );
            trans.commitAllowingStateLoss();
          }
        }
        catch( Exception ex )
        {
          ex.printStackTrace();
        }
      }
    }
    
    // Clearing the cached field after the page is destroyed makes getItem build a new fragment
    // next time instead of returning the old one.
    switch (position)
    {
      case 0:
        indicesFragment = null;
        break;
      case 1:
        mktSummaryFragment = null;
        break;
      case 2:
        newsFragment = null;
        break;
    }
  }

  /**
   * Returns the cached fragment for the position when set, otherwise a new one; positions outside
   * 0 to 2 return null.
   */
  @Override
  public  Fragment getItem( int position ) 
  {
    Fragment fr = null;
    switch (position)
    {
      case 0:
        if( indicesFragment != null )
        {
          fr = indicesFragment;
        }
        else
        {
          final DefaultIndicesFragment localFragment1 = new DefaultIndicesFragment();
          fr = localFragment1;
        }
        break;
      case 1:
        if( mktSummaryFragment != null )
        {
          fr = mktSummaryFragment;
        }
        else
        {
          final DefaultMktSummaryFragment localFragment2 = new DefaultMktSummaryFragment();
          fr = localFragment2;
        }
        break;
      case 2:
        if( newsFragment != null )
        {
          fr = newsFragment;
        }
        else
        {
          final DefaultNewsFragment localFragment3 = new DefaultNewsFragment();
          fr = localFragment3;
        }
        break;
      default:
        break;
    }
    
    return fr;
  }
  
  @Override
  public Object instantiateItem( ViewGroup container, int position)
  {
    // The superclass looks the fragment up by tag in the FragmentManager and calls getItem only
    // when none exists, so fragments restored by the system also pass through here and get cached.
    Fragment fr = (Fragment) super.instantiateItem(container, position);
    
    switch( position )
    {
      case 0:
        // These casts rely on the page order matching getItem; changing one without the other
        // throws ClassCastException.
        indicesFragment = (DefaultIndicesFragment)fr;
        break;
      case 1:
        mktSummaryFragment = (DefaultMktSummaryFragment)fr;
        break;
      case 2:
        newsFragment = (DefaultNewsFragment)fr;
        
        // Set on every instantiation so a restored news fragment also gets a listener bound to
        // this adapter.
        newsFragment.listener = new NewsFragmentBridge( this );
        break;
      default:
        break;
    }
    return fr;
  }

  @Override
  public int getCount() 
  {
    // Fixes the pages to positions 0, 1 and 2.
    return 3;
  }
}
