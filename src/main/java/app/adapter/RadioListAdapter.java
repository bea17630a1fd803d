/*
 * Shows a single-choice list of radio buttons built from String arrays: index 0 is the label,
 * index 2 is a "1" or "0" checked flag, and an optional index 3 of "1" highlights the label when
 * highlightEnabled is true. Clicking a button calls markSelected so that only that row is flagged,
 * refreshes the list, and then hands the position and the rebuilt rows to the listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import app.date.ThemeUtils;
import com.zenrevo.mystock.R;
import widget.RadioSelectListener;

import java.util.ArrayList;
import java.util.List;

public final class RadioListAdapter extends BaseAdapter {
  
  /**
   * Each array needs at least three entries; markSelected replaces this list with new three-entry
   * arrays.
   */
  public List<String[]>       rows;
  
  public LayoutInflater     inflater;
  
  public Context             context;
  
  public RadioSelectListener       listener;
  
  /**
   * Off unless the caller sets it; it gates the index 3 highlight.
   */
  public boolean               highlightEnabled;
  
  public RadioListAdapter(Context context, LayoutInflater inflater, List<String[]> rows ) 
  {
    this.inflater = inflater;
    this.rows = rows;
    this.context = context;
  }
  
  // rebuilds the rows so that only the given position is flagged as checked
  public void markSelected( int position ) 
  {
    List<String[]> rows2 = new ArrayList<String[]>();
    if (rows != null) 
    {
      for( int i=0; i<rows.size(); i++ )
      {
        final String[] item =  rows.get(i);
        
        if( i == position )
        {
          rows2.add(new String[] { item[0], item[1], "1" });
        }
        else 
        {
          rows2.add(new String[] {item[0], item[1], "0" });
        }
      }
      
      // The caller's list is emptied before the field switches to the rebuilt one, so anyone still
      // holding the original sees it empty. With three rows and position 1 the flags become "0",
      // "1", "0"; index 1 is copied, and any index 3 highlight flag is dropped.
      rows.clear();
      rows = rows2;
    }
    notifyDataSetChanged();
  }
  
  @Override
  public int getCount() 
  {
    return rows.size();
  }

  @Override
  public Object getItem(int position) {
    return rows.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) 
  {
    RadioHolder holder = null;
    
    if (convertView == null) 
    {
      convertView = inflater.inflate(R.layout.custom_radio_list_dialog_item, parent, false);
      holder = new RadioHolder();
      holder.radioButton = (RadioButton)convertView.findViewById( R.id.custom_dialog_list_view_item_radio_btn );
      convertView.setTag(holder);
    }
    else 
    {
      holder = (RadioHolder)convertView.getTag();
    }
    
    final String[] item = rows.get(position);
    
    holder.radioButton.setText(item[0]);
    
    if( item[2].equals("1") )
    {
      holder.radioButton.setChecked(true);
    }
    else if( item[2].equals("0") )
    {
      holder.radioButton.setChecked(false);
    }
    
    // Set again on every bind because rows are recycled; each listener captures this row's
    // position.
    holder.radioButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View arg0) 
      {
        markSelected(position);
        
        if( listener != null )
        {
          // rows now refers to the rebuilt list from markSelected.
          listener.onItemSelected( position, rows );
        }
      }
    });
    
    holder.radioButton.setTypeface(ThemeUtils.getInstance().getTypeface(context, "font/Roboto-Medium.ttf"));
    // Reset to black on every bind so a recycled row does not keep a previous highlight.
    holder.radioButton.setTextColor(Color.BLACK);
    
    if( highlightEnabled)
    {
      // Only four-entry arrays carry a highlight flag.
      if( item.length == 4 )
      {
        final String str = item[3];
        if (str != null) 
        {
          if (str.equals("1"))
            holder.radioButton.setTextColor(ThemeUtils.getColor2(context, R.color.text_color3));
        }
      }
    }
    return convertView;
  }
  
  public final class RadioHolder 
  {
    public RadioButton radioButton;
  }

}
