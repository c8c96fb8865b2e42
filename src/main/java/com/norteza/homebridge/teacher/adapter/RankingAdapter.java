/*
 * Renders Rank entries as ranking rows, and a mode string given at construction decides which
 * fields go where. getView inflates a row only when none is recycled and caches its four views in
 * a ViewHolder stored as the row's tag. Every bind then rewrites those views from the Rank at that
 * position.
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
import com.norteza.homebridge.teacher.bean.Rank;

import java.util.List;

public class RankingAdapter extends BaseAdapter{
    /**
     * Selects the mode, and only "parent" and "my" fill the texts. It must be non-null because
     * getView calls equals on it.
     */
    private String type;
    private Context ctx;
    private List<Rank> ranks;
    public  RankingAdapter(Context context,List<Rank> ranks,String type){
        ctx = context;
        this.ranks = ranks;
        this.type = type;
    }
    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Rank getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView){
            convertView = LayoutInflater.from(ctx).inflate(R.layout.ranking_list_item,null,false);
            holder = new ViewHolder();
            holder.score = (TextView)convertView.findViewById(R.id.score_text);
            holder.name = (TextView)convertView.findViewById(R.id.name_text);
            holder.schoolName = (TextView)convertView.findViewById(R.id.schoolName);
            holder.first_img = (ImageView)convertView.findViewById(R.id.first_img);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        Rank rank = getItem(position);
        // Both branches set visibility, so a recycled row that showed first_img for a number-1
        // entry hides it again for any other number.
        if(1 == rank.getNum()){
            holder.first_img.setVisibility(View.VISIBLE);
        }else{
            holder.first_img.setVisibility(View.GONE);
        }
        // In "parent" mode the class name is the secondary line and the title is the number, a dot
        // and the Chinese name, so num 3 gives "3.<name_zh>". "my" swaps the two, so num 3 gives
        // "3.<class_name>". Any other type leaves the three texts as the recycled row had them.
        if (type.equals("parent")) {
            holder.schoolName.setText(rank.getClass_name());
            holder.score.setText(rank.getPoints() + "");
            holder.name.setText(rank.getNum() + "." + rank.getName_zh());
        }else if(type.equals("my")){
            holder.schoolName.setText(rank.getName_zh());
            holder.score.setText(rank.getPoints() + "");
            holder.name.setText(rank.getNum() + "." + rank.getClass_name());
        }
        return convertView;
    }
    private class ViewHolder{
        TextView score;
        TextView name;
        TextView schoolName;
        ImageView first_img;
    }
}
