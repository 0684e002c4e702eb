/*
 * Binds a list of HistoryItem records into historylistview rows for an Android list. The
 * constructor stores the caller's list, and the count and item lookups read from it directly.
 * getView fills each row with the match title, time, score, prediction and points, sets the
 * contm.ttf font on eight labels and stripes the rows by position.
 */
package in.codez.islprediction.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.codez.islprediction.R;
import in.codez.islprediction.model.HistoryItem;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	
    Context context;
    /**
     * Stores the caller's list itself, so changes made to it later are what the list view shows on
     * its next redraw.
     */
    public HistoryAdapter(Context context,List<HistoryItem> rowItem) {
        this.context = context;
        this.rowItem = rowItem;
    }
    List<HistoryItem> rowItem;
    @Override
    public int getCount() {
        return rowItem.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the first index holding an equal item, which is the position itself unless a
        // duplicate sits earlier in the list.
        return rowItem.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is no recycled one; recycled rows arrive still showing
        // another item's values until the setText calls below replace them.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.historylistview, null);
        }
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(),
                "contm.ttf");
        TextView history_title = (TextView) convertView.findViewById(R.id.history_title);
        history_title.setTypeface(custom_font);
        TextView historymatchtimeview  = (TextView) convertView.findViewById(R.id.historymatchtimeview);
        historymatchtimeview.setTypeface(custom_font);
        TextView historyresultview  = (TextView) convertView.findViewById(R.id.historyresultview);
        historyresultview.setTypeface(custom_font);
        TextView historypredictionview  = (TextView) convertView.findViewById(R.id.historypredictionview);
        historypredictionview.setTypeface(custom_font);
        TextView historypointview  = (TextView) convertView.findViewById(R.id.historypointview);
        historypointview.setTypeface(custom_font);
        // These three labels only get the font; nothing here sets their text, so they keep
        // whatever the layout gives them.
        TextView textView1  = (TextView) convertView.findViewById(R.id.textView1);
        textView1.setTypeface(custom_font);
        TextView TimezoneselectView02  = (TextView) convertView.findViewById(R.id.TimezoneselectView02);
        TimezoneselectView02.setTypeface(custom_font);
        TextView CountrySelectView  = (TextView) convertView.findViewById(R.id.CountrySelectView);
        CountrySelectView.setTypeface(custom_font);
        // Only these five fields come from the item, and the position must be inside the list,
        // since List.get throws IndexOutOfBoundsException otherwise.
        HistoryItem row_pos = rowItem.get(position);
        history_title.setText(row_pos.getMatchTitle());
        historymatchtimeview.setText(row_pos.getMatchTime());
        historyresultview.setText(row_pos.getScoreTitle());
        historypredictionview.setText(row_pos.getPrediction());
        historypointview.setText(row_pos.getPoint());
        
        // Stripes by position parity: position 4 gets the opaque pattern, position 5 the
        // transparent one.
        if(position%2!=0){
            convertView.setBackgroundResource(R.mipmap.transparent_pattern);
          }else {
          		convertView.setBackgroundResource(R.mipmap.no_transparent_pattern);
          }
        return convertView;
    }
    
    
}
