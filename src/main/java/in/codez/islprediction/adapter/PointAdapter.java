/*
 * Binds a list of PointItem entries to pointlistview rows for a ListView, reusing recycled row
 * views and striping rows by position.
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
import in.codez.islprediction.model.PointItem;

import java.util.List;

/**
 * Adapter for PointItem rows, showing date, note and points in the contm.ttf asset font.
 */
public class PointAdapter extends BaseAdapter {
	Context context;
    public PointAdapter(Context context,List<PointItem> rowItem) {
        this.context = context;
        this.rowItem = rowItem;
    }
    List<PointItem> rowItem;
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
        // indexOf compares with equals, which PointItem does not override, so this gives the first
        // position of that same instance. In a list without repeated instances it equals position.
        return rowItem.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the ListView has no recycled row to offer. A recycled row gets all
        // three texts, its typefaces and its background reset below, so no old values show
        // through.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.pointlistview, null);
        }
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(),
                "contm.ttf");
        TextView date_time = (TextView) convertView.findViewById(R.id.pointdatetimeview);
        date_time.setTypeface(custom_font);
        TextView note  = (TextView) convertView.findViewById(R.id.pointnoteview);
        note.setTypeface(custom_font);
        TextView point  = (TextView) convertView.findViewById(R.id.pointview);
        point.setTypeface(custom_font);
        PointItem row_pos = rowItem.get(position);
        date_time.setText(row_pos.getDateTime());
        note.setText(row_pos.getNote());
        point.setText(row_pos.getPoint());

        // Odd positions get the transparent pattern and even ones the solid one; for example,
        // position 3 is transparent and position 4 is not. The background is set on every bind
        // because views are recycled.
        if(position%2!=0){
            convertView.setBackgroundResource(R.mipmap.transparent_pattern);
          }else {
          		convertView.setBackgroundResource(R.mipmap.no_transparent_pattern);
          }
        return convertView;
    }
}
