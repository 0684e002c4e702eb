/*
 * Turns a list of RowItem matches into matcheslistview rows showing home team, away team and match
 * time in the contm.ttf font. Besides the text, getView picks the row's icon from the item's
 * prediction status and stripes the background by position. Count, item and id lookups all read
 * the caller's list directly.
 */
package in.codez.islprediction.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.codez.islprediction.R;
import in.codez.islprediction.model.RowItem;

import java.util.List;

public class MatchAdapter extends BaseAdapter {
	Context context;
    public MatchAdapter(Context context,List<RowItem> rowItem) {
        this.context = context;
        this.rowItem = rowItem;
    }
    List<RowItem> rowItem;
    /**
     * Static and public, so it holds a single value shared by every MatchAdapter instance,
     * starting at 0.
     */
    public static int predictionstarted = 0;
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
        // Returns the first index of an equal item, so duplicate entries share the lower id.
        return rowItem.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated only when nothing is recycled; every field and the icon below are
        // set on each call, so a reused row shows only this item.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.matcheslistview, null);
        }
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(),
                "contm.ttf");
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView home_title = (TextView) convertView.findViewById(R.id.history_title);
        home_title.setTypeface(custom_font);
        TextView away_title  = (TextView) convertView.findViewById(R.id.away_title);
        away_title.setTypeface(custom_font);
        TextView matchtime  = (TextView) convertView.findViewById(R.id.historymatchtimeview);
        matchtime.setTypeface(custom_font);
        RowItem row_pos = rowItem.get(position);
        home_title.setText(row_pos.getHomeTitle());
        away_title.setText(row_pos.getAwayTitle());
        matchtime.setText(row_pos.getMatchTime());
        // Statuses 0 to 3 choose one of four icon variants; any other value, such as -1 or 4,
        // falls back to the same vs icon as 0, so the icon is always reset on a recycled row.
        switch(row_pos.getPredictstatus()){
        case 0:
        		imgIcon.setImageResource(R.mipmap.vs);
        		break;
        case 1:
			imgIcon.setImageResource(R.mipmap.vs_hover);
			break;
        case 2:
			imgIcon.setImageResource(R.mipmap.vs_red);
			break;
        case 3:
			imgIcon.setImageResource(R.mipmap.vs_yellow);
			break;
        default:
        		imgIcon.setImageResource(R.mipmap.vs);
        		break;
        }
        // Alternates backgrounds by parity, for example opaque at position 0 and transparent at
        // position 1.
        if(position%2!=0){
            convertView.setBackgroundResource(R.mipmap.transparent_pattern);
          }else {
          		convertView.setBackgroundResource(R.mipmap.no_transparent_pattern);
          }
        return convertView;
    }
    
    
}
