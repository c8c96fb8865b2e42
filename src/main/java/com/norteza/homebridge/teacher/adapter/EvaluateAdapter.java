/*
 * Binds a list of Evaluate entries to rows showing a title, content, time, a fixed icon and a red
 * badge with the reply count. Rows are recycled through a holder kept in the view's tag, so
 * getView fills every changing field on each bind.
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
import com.norteza.homebridge.teacher.bean.Evaluate;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter{
    private Context context;
    private List<Evaluate> ListData;
    /**
     * Drawable resource shown in every row's image; it is set once when a row is inflated because
     * it never varies by item.
     */
    private int icon;

    public EvaluateAdapter(Context ctx, List<Evaluate> articles, int icon_res) {
        context = ctx;
        ListData = articles;
        icon = icon_res;
    }

    @Override
    public int getCount() {
        return ListData.size();
    }

    @Override
    public Evaluate getItem(int position) {
        return ListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeLineView tv;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.evaluate_item, null, false);
            tv = new TimeLineView();
            tv.thumb = (ImageView) convertView.findViewById(R.id.img);
            tv.thumb.setImageResource(icon);
            tv.content = (TextView) convertView.findViewById(R.id.circle_item_content);
            tv.time = (TextView) convertView.findViewById(R.id.circle_item_time);
            tv.title = (TextView) convertView.findViewById(R.id.circle_item_title);
            tv.layout_redpoint = convertView.findViewById(R.id.layout_redpoint);
            tv.redpoint_count = (TextView) convertView.findViewById(R.id.redpoint_count);
            convertView.setTag(tv);
        } else {
            tv = (TimeLineView) convertView.getTag();
        }
        Evaluate article = getItem(position);
        // Both branches set visibility because a recycled row may still show the badge of its
        // previous item; a count of zero or less hides the badge.
        if (article.getReplyCount() > 0) {
            tv.layout_redpoint.setVisibility(View.VISIBLE);
            // Concatenating with an empty string passes text, since setText with an int would look
            // up a string resource instead.
            tv.redpoint_count.setText("" + article.getReplyCount());
        } else {
            tv.layout_redpoint.setVisibility(View.GONE);
        }
        tv.content.setText(article.getContent());
        tv.time.setText(article.getTime());
        tv.title.setText(article.getTitle());
        return convertView;
    }

    /**
     * Holder cached in the row's tag so the views are found once per inflated row rather than on
     * every bind.
     */
    private class TimeLineView {
        ImageView thumb;

        TextView content;

        TextView time;

        TextView title;
        View layout_redpoint;
        TextView redpoint_count;
    }

}
