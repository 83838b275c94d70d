/*
 * Binds a list of string maps to coupon rows in a list view. Each row comes from one map, read by
 * key: getCount and getItem go straight to the list, and getView picks the row's two shown texts
 * from the map's cardTypeID code. Views are recycled through a ViewHolder stored as the view's
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.newjowinway.R;

import java.util.List;
import java.util.Map;

/**
 * 优惠券adapter
 */

public class YouHuiAdapter extends BaseAdapter
{
    private Context context;

    /**
     * Each map must hold the keys useInRange, discountParameter and cardTypeID, because getView
     * reads all three for every row.
     */
    private List<Map<String, String>> list;
    private float price;
   

   

    public YouHuiAdapter(Context context, List<Map<String, String>> list, float price)
    {
        this.context = context;
        this.list = list;
        this.price = price;
    }

    @Override
    public int getCount()
    {

        return list.size();
    }

    @Override
    public Object getItem(int position)
    {

        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {

        // The row id is just the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        final Map<String, String> map = list.get(position);
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.yao_ticketorder_youhuijuan_item, null);
            holder = new ViewHolder();
            holder.yhj_discountParameter = (TextView) convertView.findViewById(R.id.yhj_discountParameter);
            holder.yhj_useInRange = (TextView) convertView.findViewById(R.id.yhj_useInRange);
            holder.youhui_cardTypeID= (TextView) convertView.findViewById(R.id.youhui_cardTypeID);
            holder.youhui_discountcardno=(TextView) convertView.findViewById(R.id.youhui_discountcardno);

            convertView.setTag(holder);
        }
        else
        {
            // A recycled view must carry the ViewHolder set when it was inflated, or this cast
            // fails.
            holder = (ViewHolder) convertView.getTag();
        }
        String useInRange=map.get("useInRange");
        String discountParameter=map.get("discountParameter");
        String cardTypeID=map.get("cardTypeID");

        // cardTypeID must be non-null, or equals throws. Codes other than the three below clear
        // the row's text.
        if(cardTypeID.equals("0000")){//代金券
        	holder.yhj_discountParameter.setText(discountParameter + "元");
        	holder.yhj_useInRange.setText(useInRange); 
        }else if(cardTypeID.equals("0001")){//惠工卡
        	// discountParameter is read as a fraction and scaled by ten, so 0.8 gives 8.0 and the
        	// text 8.0折; a value that is not a number makes parseFloat throw.
        	float f = Float.parseFloat(discountParameter);
        	holder.yhj_discountParameter.setText((f*10) + "折");
        	holder.yhj_useInRange.setText("惠工卡");
        	
        }else if(cardTypeID.equals("0002")){//学生卡
        	float f = Float.parseFloat(discountParameter);
        	holder.yhj_discountParameter.setText((f*10) + "折");
        	holder.yhj_useInRange.setText("学生卡");
        }else{
        	holder.yhj_discountParameter.setText("");
        	holder.yhj_useInRange.setText("");
        }
      
       return convertView;
       }

    private static class ViewHolder
    {
        public TextView yhj_discountParameter,yhj_useInRange,youhui_cardTypeID,youhui_discountcardno;
    }

}
