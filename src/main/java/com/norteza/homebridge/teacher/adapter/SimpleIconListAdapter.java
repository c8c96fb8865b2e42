/*
 * Lists User objects as icon rows, each showing the user name, a logo set through
 * ImageUtils.changeLogoImage and a red badge with a count. The data can be supplied at
 * construction or later through setDataList. getView reuses a cached ViewHolder for each row and
 * refreshes every field from the User at that position.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.utils.ImageUtils;

import java.util.List;

public class SimpleIconListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context ctx;
    private List<User> dataList;
    private SimpleIconItemClick listener;
    public SimpleIconListAdapter(Context ctx, List<User> dataList) {
        this.inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        this.dataList = dataList;
    }

    /**
     * Leaves dataList null, so setDataList must be called before the list calls getCount or
     * getView.
     */
    public SimpleIconListAdapter(Context ctx){
        this.inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
    }

    public void setDataList(List<User> dataList) {
        // Only swaps the reference; rows show the new data once the list redraws, for example
        // after notifyDataSetChanged.
        this.dataList = dataList;
    }

    public void setListener(SimpleIconItemClick listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public User getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters here, this one uses the position itself as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final User model = dataList.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.class_list_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.imageLogo = (ImageView) convertView.findViewById(R.id.icon);
            holder.model = model;
            holder.redponit = convertView.findViewById(R.id.redPoint);
            holder.redpoint_count = (TextView) convertView.findViewById(R.id.redpoint_count);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getIsout drives the badge: a value of 3 shows it with the text "3", while 0 or below
        // hides it. The count text is not cleared when the badge is hidden.
        if (model.getIsout() > 0){
            holder.redponit.setVisibility(View.VISIBLE);
            holder.redpoint_count.setText(""+model.getIsout());
        }else{
            holder.redponit.setVisibility(View.GONE);
        }
        holder.text.setText(model.getUserName());
        // Reassigned on every bind, because the assignment at inflation would otherwise leave
        // holder.model pointing at the first User this row showed.
        holder.model = model;
        ImageUtils.changeLogoImage(model, holder.imageLogo);
        return convertView;
    }

    private static class ViewHolder{
        TextView text;
        ImageView imageLogo;
        User model;
        View redponit;
        TextView redpoint_count;
    }

    public interface SimpleIconItemClick{
        void onClick(User model);
    }
}
