/*
 * Shows rows of financial figures, each a String array read at indexes 0 to 3: a row name, two
 * values and a flag. For rows named "Revenue", "Net Profit" and "EPS", each value longer than one
 * character is colored with the down color when it contains "-" and the up color otherwise. Empty
 * values are shown as "-", and a flag of "Y" turns both values to the up color. The rows list is
 * kept by reference from the constructor.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.date.ThemeUtils;
import com.zenrevo.mystock.MainActivity;
import com.zenrevo.mystock.R;

import java.util.List;

public final class FinancialInfoAdapter extends BaseAdapter 
{

  public final class FinancialInfoHolder 
  {
    public TextView nameView;
    public TextView firstValueView;
    public TextView secondValueView;
  }
  
  /**
   * Each array needs at least four entries, since indexes 1, 2 and 3 are read for every row; a
   * shorter array throws ArrayIndexOutOfBoundsException.
   */
  public List<String[]> rows;
  
  public Context     context;
  
  /**
   * The raw List is assigned to List<String[]> unchecked, so an entry that is not a String[] fails
   * with ClassCastException when getView reads it.
   */
  public FinancialInfoAdapter(MainActivity context, List rows) 
  {
    this.context = context;
    this.rows = rows;
  }

  @Override
  public int getCount() 
  {
    return rows.size();
  }

  @Override
  public Object getItem(int position) 
  {
    return null;
  }

  @Override
  public long getItemId(int position) 
  {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) 
  {
    FinancialInfoHolder holder;
    
    if (convertView == null) 
    {
      // Inflated only when no row is being recycled; the holder then skips later findViewById
      // calls.
      convertView = LayoutInflater.from( context )
          .inflate( R.layout.financial_info_item, parent, false );
      holder = new FinancialInfoHolder();
      holder.nameView = (TextView) convertView.findViewById( R.id.h1row1 );
      holder.firstValueView = (TextView) convertView.findViewById( R.id.h2row1 );
      holder.secondValueView = (TextView) convertView.findViewById( R.id.h3row1 );
      convertView.setTag(holder);
    } 
    else 
    {
      holder = (FinancialInfoHolder) convertView.getTag();
    }
    
    // Positions index rows directly, 0 to getCount() - 1.
    final String[] item = rows.get(position);
    
    holder.nameView.setText(item[0]);
    
    // Row names are matched exactly and case-sensitively, so "revenue" gets no sign coloring.
    if( item[0].equals("Revenue") )
    {
      // Values of one character or less are not colored, so a lone "-" stays uncolored; "-12.5"
      // gets the down color and "8.1" the up color.
      if( item[1].length() > 1 )
      {
        if( item[1].contains("-")  )
          holder.firstValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.down_text_color ) );
        else
          holder.firstValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.up_text_color ) );
      }
      
      if( item[2].length() > 1 )
      {
        if( item[2].contains("-") )
          holder.secondValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.down_text_color ) );
        else
          holder.secondValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.up_text_color ) );
      }
    }
    else if( item[0].equals("Net Profit") == true )
    {
      if( item[1].length() > 1 )
      {
        if( item[1].contains("-")  == true )
          holder.firstValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.down_text_color ) );
        else
        {
          holder.firstValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.up_text_color ) );
        }
      }
      
      if( item[2].length() > 1 )
      {
        if( item[2].contains("-") == true  )
          holder.secondValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.down_text_color ) );
        else
          holder.secondValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.up_text_color ) );
      }
    }
    else if( item[0].equals("EPS") )
    {
      if( item[1].length() > 1 )
      {
        if( item[1].contains("-") == true )
          holder.firstValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.down_text_color ) );
        else
          holder.firstValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.up_text_color ) );
      }
      
      if( item[2].length() > 1 )
      {
        if( item[2].contains("-") == true  )
          holder.secondValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.down_text_color ) );
        else
          holder.secondValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.up_text_color ) );
      }
    }
    
    // An empty value is shown as "-", which is one character long and so matches the uncolored
    // case above.
    if( item[1].equals("") )
    {
      holder.firstValueView.setText("-");
    }
    else
      holder.firstValueView.setText(item[1]);
    
    if( item[2].equals("") )
    {
      holder.secondValueView.setText("-");
    }
    else
      holder.secondValueView.setText(item[2]);
    
    // This runs after the sign coloring, so a "Revenue" row with "-3" and flag "Y" shows both
    // values in the up color.
    if( item[3].equals("Y") )
    {
      holder.firstValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.up_text_color ) );
      holder.secondValueView.setTextColor( ThemeUtils.resolveAttributeData( context, R.attr.up_text_color ) );
    }

    return convertView;
  }

}
