/*
 * Shows RecyclerView rows built from comma-separated strings, each split into up to eight columns
 * spread over eight TextViews arranged as four headers with two rows each. The items list has to
 * be assigned before the RecyclerView asks for a count, since getItemCount reads its size
 * directly.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrevo.mystock.R;

import java.util.List;

public final class StockEnquireAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * Looks up the eight cells once when the row view is created, so binds only set text.
   */
  public final class StockEnquireViewHolder extends RecyclerView.ViewHolder 
  {
    public TextView h1Row1;
    public TextView h1Row2;
    public TextView h2Row1;
    public TextView h2Row2;
    public TextView h3Row1;
    public TextView h3Row2;
    public TextView h4Row1;
    public TextView h4Row2;

    public StockEnquireViewHolder( View itemView )
    {
      super( itemView );
      h1Row1 = (TextView) itemView.findViewById( R.id.h1row1 );
      h1Row2 = (TextView) itemView.findViewById( R.id.h1row2 );
      h2Row1 = (TextView) itemView.findViewById( R.id.h2row1 );
      h2Row2 = (TextView) itemView.findViewById( R.id.h2row2 );
      h3Row1 = (TextView) itemView.findViewById( R.id.h3row1 );
      h3Row2 = (TextView) itemView.findViewById( R.id.h3row2 );
      h4Row1 = (TextView) itemView.findViewById( R.id.h4row1 );
      h4Row2 = (TextView) itemView.findViewById( R.id.h4row2 );
    }
  }

  public List<String> items;

  @Override
  public final int getItemCount()
  {
    return items.size();
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position)
  {
    // Every row uses the same layout, so the int argument does not affect the view built.
    View itemView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.stock_enquire_list_item, parent, false );

    StockEnquireViewHolder viewHolder = new StockEnquireViewHolder( itemView );
    return viewHolder;
  }

  @Override
  public final void onBindViewHolder( RecyclerView.ViewHolder p_r, int position )
  {
    // Safe to cast because onCreateViewHolder only creates StockEnquireViewHolder.
    StockEnquireViewHolder eHV = (StockEnquireViewHolder) p_r;

    String items2 = items.get( position );

    // comma separated row; the eighth column is shown in the second header's first row
    String info[] = items2.split( "," );

    // All cells are cleared first, then each cell is set only when the row has that column. split
    // drops trailing empty fields, so "A,B,,," gives two columns and the other cells stay empty.
    for( TextView cell : new TextView[]{ eHV.h1Row1, eHV.h1Row2, eHV.h2Row1, eHV.h2Row2,
        eHV.h3Row1, eHV.h3Row2, eHV.h4Row1, eHV.h4Row2 } )
    {
      cell.setText( "" );
    }

    // Column mapping: 0 and 1 go to header 1, 2 to header 2 row 2, 3 and 4 to header 3, 5 and 6 to
    // header 4, and 7 to header 2 row 1; for "A,B,C" only h1Row1, h1Row2 and h2Row2 get text.
    if( info.length > 0 )
    {
      eHV.h1Row1.setText( info[ 0 ] );
    }

    if( info.length > 1 )
    {
      eHV.h1Row2.setText( info[ 1 ] );
    }

    if( info.length > 7 )
    {
      eHV.h2Row1.setText( info[ 7 ] );
    }

    if( info.length > 2 )
    {
      eHV.h2Row2.setText( info[ 2 ] );
    }

    if( info.length > 3 )
    {
      eHV.h3Row1.setText( info[ 3 ] );
    }

    if( info.length > 4 )
    {
      eHV.h3Row2.setText( info[ 4 ] );
    }

    if( info.length > 5 )
    {
      eHV.h4Row1.setText( info[ 5 ] );
    }

    if( info.length > 6 )
    {
      eHV.h4Row2.setText( info[ 6 ] );
    }
  }
}
