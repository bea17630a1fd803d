/*
 * Binds QuoteData news items to dashboard_news_item rows, showing a date, a stock name or title, a
 * title and a provider. Values are fetched from each QuoteData with key strings resolved from
 * string resources through the stored context. The stock-name color follows the sector code and is
 * overridden by a status that ApiHelper.isKnownCode recognizes. The inflater and the list come
 * from the caller, and a holder kept as each row's tag saves repeated findViewById calls.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import api.network.ApiHelper;
import app.date.ThemeUtils;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;
import quote.QuoteData;

import java.util.List;

public final class NewsListAdapter extends BaseAdapter
{

  public final class NewsListItemHolder 
  {
    public TextView dateView;
    public TextView stockNameView;
    public TextView titleView;
    public TextView providerView;
  }
  
  public Context context;
  
  public LayoutInflater inflater;
  
  public List<QuoteData> newsItems;
  
  /**
   * The list is kept by reference, so changes the caller makes to it are seen on the next refresh;
   * its entries must be QuoteData.
   */
  public NewsListAdapter(MainActivity context, LayoutInflater inflater, List newsItems) 
  {
    this.inflater = inflater;
    this.newsItems = newsItems;
    this.context = context; 
  }

  /**
   * A null list counts as zero rows, so the adapter can be attached before data arrives.
   */
  @Override
  public int getCount() 
  {
    if( this.newsItems != null )
      return this.newsItems.size();
    else
      return 0;
  }

  @Override
  public Object getItem(int position) 
  {
    return newsItems.get(position-1);
  }

  @Override
  public long getItemId(int position) 
  {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) 
  {
    NewsListItemHolder holder;
    
    if (convertView == null) 
    {
      // Uses the caller's inflater with attachToRoot false so the list view adds the row itself.
      convertView = inflater.inflate(R.layout.dashboard_news_item, parent, false);
      holder = new NewsListItemHolder();
      holder.dateView = (TextView) convertView.findViewById( R.id.lblDate );
      holder.stockNameView = (TextView) convertView.findViewById( R.id.dashboard_news_item_stock_name );
      holder.titleView = (TextView) convertView.findViewById( R.id.dashboard_news_item_title );
      holder.providerView = (TextView) convertView.findViewById( R.id.stock_news_item_provider );
      
      convertView.setTag(holder);
    } 
    else 
    {
      // A recycled row still shows its old texts and colors until they are overwritten below.
      holder = (NewsListItemHolder) convertView.getTag();
    }
    
    // Positions index newsItems directly, 0 to getCount() - 1.
    QuoteData item = newsItems.get(position);
    
    // The value is cast to String, so any other type throws ClassCastException.
    holder.dateView.setText( ((String) item.getValue( context.getString( R.string.key_date ) )) );
    
    // With a stock name, the name goes in stockNameView and the title goes in titleView after " -
    // ". Without one, the title goes in stockNameView and titleView is cleared. Titles are
    // rendered with Html.fromHtml.
    if( item.getValue( context.getString( R.string.key_stock_name ) ) != null && 
        item.getValue( context.getString( R.string.key_stock_name ) ).equals("") == false )
    {
      holder.stockNameView.setText( ((String) item.getValue( context.getString( R.string.key_stock_name ) )) );
      holder.titleView.setText( " - " + Html.fromHtml( ((String) item.getValue( context.getString( R.string.key_title ) )) ) );
    }
    else
    {
      holder.stockNameView.setText( Html.fromHtml( ((String) item.getValue( context.getString( R.string.key_title ) )) ) );
      holder.titleView.setText( "" );
    }
    
    holder.providerView.setText( ((String) item.getValue( context.getString( R.string.key_provider ) )) );
    
    if( item.getValue( context.getString( R.string.key_stock_name ) ) != null && 
        item.getValue( context.getString( R.string.key_stock_name ) ).equals("") == false )
    {
      if( item.getValue( context.getString( R.string.key_sector_code ) ) != null && 
          item.getValue( context.getString( R.string.key_sector_code ) ).equals("") == false )
      {
        final String code = ((String) item.getValue( context.getString( R.string.key_sector_code ) ));
        // The code is parsed as a decimal int, for example "4" gives level 4; a non-numeric code
        // throws NumberFormatException.
        holder.stockNameView.setTextColor( ThemeUtils.getTextColorForLevel( context, Integer.parseInt( code ) ) );
      }
      
      if( item.getValue( context.getString( R.string.key_status ) ) != null && 
          item.getValue( context.getString( R.string.key_status) ).equals("") == false )
      {
        // Checked after the sector color, so a recognized status wins.
        if( ApiHelper.isKnownCode( ((String) item.getValue( context.getString( R.string.key_status ) )) ) == true )
          holder.stockNameView.setTextColor( ThemeUtils.resolveAttributeData( convertView.getContext(), R.attr.supended_text_color ) );
      }
    }
    else
    {
      // Items without a stock name show their title in theme color text_color1.
      holder.stockNameView.setTextColor( ThemeUtils.resolveAttributeData( convertView.getContext(), R.attr.text_color1 ));
    }

    return convertView;
  }

}
