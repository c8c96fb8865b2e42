/*
 * Shows one day's meals as a fixed five-row list, each row a label and a text. setCook replaces
 * the single Cook and redraws. Until a Cook is set, every row shows its label with empty text.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.Cook;

public class CookAdapter extends BaseAdapter {
    private Context context;
    private Cook cook;

    public CookAdapter(Context context) {
        this.context = context;
    }

    /**
     * Redraws all five rows from the new Cook; passing null blanks every content field.
     */
    public void setCook( Cook cook) {
        this.cook = cook;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Always five rows, one for each case in the switch in getView, whether or not a Cook is
        // set.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // Every position returns the same Cook, which may be null.
        return cook;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.cook_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.cook_item_label);
            holder.content = (TextView) convertView.findViewById(R.id.cook_item_content);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The position picks both the label and the Cook getter for the content. Rows 1 and 3
        // share a label but read getBreakdot and getLunchdot respectively.
        switch (position){
            case 0:
                holder.label.setText("早餐");
                holder.content.setText(cook!=null?cook.getBreakfast():"");
                break;
            case 1:
                holder.label.setText("加点");
                holder.content.setText(cook!=null?cook.getBreakdot():"");
                break;
            case 2:
                holder.label.setText("午餐");
                holder.content.setText(cook!=null? cook.getLunch():"");
                break;
            case 3:
                holder.label.setText("加点");
                holder.content.setText(cook!=null?cook.getLunchdot():"");
                break;
            case 4:
                holder.label.setText("晚餐");
                holder.content.setText(cook!=null?cook.getDinner():"");
                break;

            default:
                break;
        }
        return convertView;
    }

    private class ViewHolder{
        TextView label;
        TextView content;
    }
}
