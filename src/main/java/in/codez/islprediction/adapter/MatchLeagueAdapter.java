/*
 * Lists LeagueItem titles in matchesleaguelistview rows, where some items act as headings. getView
 * styles each row in turn: plain rows get 14sp text and a striped background, selected items
 * replace the stripe with a highlight, and clickable items become headings with no padding and
 * 18sp text. A flag set by the first heading bound indents every later plain row, so how a row
 * looks depends on the order in which getView is called.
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
import in.codez.islprediction.model.LeagueItem;

import java.util.List;

public class MatchLeagueAdapter extends BaseAdapter {
	Context context;
    public MatchLeagueAdapter(Context context,List<LeagueItem> rowItem) {
        this.context = context;
        this.rowItem = rowItem;
        // Starts false so that no plain row is indented until a heading has been bound.
        isaddpading = false;
    }
    List<LeagueItem> rowItem;
    /**
     * Once true it stays true for the adapter's lifetime; no code here sets it back to false.
     */
    boolean isaddpading;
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
        return rowItem.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.matchesleaguelistview, null);
        }
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(),
                "contm.ttf");
        TextView league_title = (TextView) convertView.findViewById(R.id.leaguelistview);
        league_title.setTypeface(custom_font);
        LeagueItem row_pos = rowItem.get(position);
        league_title.setText(row_pos.getLeagueTitle());
        // A recycled view may have shown a heading row, so a plain row starts unclickable at the
        // layout's 14sp.
        convertView.setClickable(false);
        league_title.setTextSize(14);
        if(position%2!=0){
            convertView.setBackgroundResource(R.mipmap.transparent_pattern);
          }else {
          		convertView.setBackgroundResource(R.mipmap.no_transparent_pattern);
          }
        // The selection highlight is set after the stripe so it replaces it; items with any value
        // other than 1 keep the stripe.
        if(row_pos.getIsSelected()==1){
        		convertView.setBackgroundResource(R.mipmap.selected_list);
        }
        // Heading rows drop any click listener and set the flag; plain rows bound after that get a
        // 50-pixel left indent, while a plain row bound before any heading gets no padding change
        // at all.
        if(row_pos.getIsClickable()==1){
        		convertView.setOnClickListener(null);
        		isaddpading = true;
        		league_title.setPadding(0, 0, 0, 0);
        		league_title.setTextSize(18);
        }else if(isaddpading){
        		league_title.setPadding(50, 0, 0, 0);
        }
        return convertView;
    }
    
    
}
