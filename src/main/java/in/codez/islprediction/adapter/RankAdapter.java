/*
 * Shows RankItem entries as ranklistview rows with rank, user name and points in the contm.ttf
 * font. getView binds each item from the caller's list and picks one background: the current
 * user's row is highlighted, and other rows alternate two patterns by position.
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
import in.codez.islprediction.model.RankItem;

import java.util.List;

public class RankAdapter extends BaseAdapter {
	Context context;
    /**
     * Holds on to the caller's list, so the count and rows always reflect its current contents.
     */
    public RankAdapter(Context context,List<RankItem> rowItem) {
        this.context = context;
        this.rowItem = rowItem;
    }
    List<RankItem> rowItem;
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
        // Uses the first matching index, so the id is the position unless an equal entry comes
        // before it.
        return rowItem.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.ranklistview, null);
        }
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(),
                "contm.ttf");
        TextView rank = (TextView) convertView.findViewById(R.id.rankview);
        rank.setTypeface(custom_font);
        TextView username  = (TextView) convertView.findViewById(R.id.rankusernameview);
        username.setTypeface(custom_font);
        TextView point  = (TextView) convertView.findViewById(R.id.rankpointview);
        point.setTypeface(custom_font);
        RankItem row_pos = rowItem.get(position);
        rank.setText(row_pos.getRank());
        username.setText(row_pos.getUserName());
        point.setText(row_pos.getPoint());
        
        // The isMe check comes first so the user's row keeps its highlight at any position; at
        // position 3 it gets green_patter instead of the transparent stripe. Every branch sets a
        // background, so a recycled row never keeps the previous item's.
        if(row_pos.getisMe()){
          		convertView.setBackgroundResource(R.mipmap.green_patter);
        }else if(position%2!=0){
            convertView.setBackgroundResource(R.mipmap.transparent_pattern);
        }else {
          		convertView.setBackgroundResource(R.mipmap.no_transparent_pattern);
        } 
        return convertView;
    }
    
    
}
