/*
 * Supplies rows to an Android list from a list of AboutItem objects, one row per item. getCount
 * and getItem read straight from the list passed to the constructor, so the adapter shows that
 * list as it stands. getView binds each item's five text fields into an inflated aboutlistview
 * row, gives every label the contm.ttf asset font and alternates two background patterns by
 * position.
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
import in.codez.islprediction.model.AboutItem;

import java.util.List;

public class AboutAdapter extends BaseAdapter {
	
	Context context;
    /**
     * Keeps a reference to the given list rather than a copy, so later edits to it show up once
     * the list view redraws.
     */
    public AboutAdapter(Context context,List<AboutItem> rowItem) {
        this.context = context;
        this.rowItem = rowItem;
    }
    List<AboutItem> rowItem;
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
        // Searches the list for the item at this position, so the id equals the position unless an
        // equal item appears earlier, in which case that earlier index is returned.
        return rowItem.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the list has none to recycle; a recycled row still holds
        // the previous item's text, which the setText calls below overwrite.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.aboutlistview, null);
        }
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(),
                "contm.ttf");
        TextView about_date = (TextView) convertView.findViewById(R.id.abouttime);
        about_date.setTypeface(custom_font);
        TextView about_hometeam = (TextView) convertView.findViewById(R.id.abouthometeam);
        about_hometeam.setTypeface(custom_font);
        TextView about_awayteam  = (TextView) convertView.findViewById(R.id.aboutawayteam);
        about_awayteam.setTypeface(custom_font);
        TextView about_result  = (TextView) convertView.findViewById(R.id.aboutresult);
        about_result.setTypeface(custom_font);
        TextView about_status  = (TextView) convertView.findViewById(R.id.aboutstatus);
        about_status.setTypeface(custom_font);
        AboutItem row_pos = rowItem.get(position);
        about_date.setText(row_pos.getAbouttime());
        about_hometeam.setText(row_pos.getAbouthometeam());
        about_awayteam.setText(row_pos.getAboutawayteam());
        about_result.setText(row_pos.getAboutresult());
        about_status.setText(row_pos.getAboutstatus());
        
        // Odd positions get the transparent pattern and even ones the opaque pattern, so rows 0, 1
        // and 2 come out opaque, transparent and opaque, giving striped rows.
        if(position%2!=0){
            convertView.setBackgroundResource(R.mipmap.transparent_pattern);
          }else {
          		convertView.setBackgroundResource(R.mipmap.no_transparent_pattern);
          }
        return convertView;
    }
}
