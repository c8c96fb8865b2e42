/*
 * Shows a ranking table where each row has a rank number with a name and four scores: today,
 * yesterday, week and total. The name comes from one of two fields chosen by the type given at
 * construction, and the first row's rank number is replaced by an icon. Each score cell carries
 * the row's rank id, and a tap reports that id with a column code to a FullrankListener.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.Rank;

import java.util.List;

public class FullrankingAdapter extends BaseAdapter {

    /**
     * Type codes that pick the name field: parent rankings show getName_zh, teacher rankings show
     * getClass_name.
     */
    public static final int TYPE_PARENT = 0;
    public static final int TYPE_TEACHER = 1;


    private Context context;
    private List<Rank> mList;
    private int type;
    private FullrankListener listener;

    public FullrankingAdapter(Context context, List<Rank> mList, int type) {
        this.context = context;
        this.mList = mList;
        this.type = type;
    }

    public FullrankListener getListener() {
        return listener;
    }

    public void setListener(FullrankListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Rank getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.full_ranking_list_item, null, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.full_rank_item_name);
            holder.today = (TextView) convertView.findViewById(R.id.full_rank_item_today);
            holder.yesterday = (TextView) convertView.findViewById(R.id.full_rank_item_yesterday);
            holder.sum = (TextView) convertView.findViewById(R.id.full_rank_item_sum);
            holder.week = (TextView) convertView.findViewById(R.id.full_rank_item_weak);

            // Column codes passed to onDetailClick are 0 today, 1 yesterday, 2 week and 3 total;
            // these listeners are made once per inflated row and read the id from the cell's tag
            // at click time.
            holder.today.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int id = (Integer) v.getTag();
                        listener.onDetailClick(id, 0);
                    }
                }
            });

            holder.yesterday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int id = (Integer) v.getTag();
                        listener.onDetailClick(id, 1);
                    }
                }
            });

            holder.week.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int id = (Integer) v.getTag();
                        listener.onDetailClick(id, 2);
                    }
                }
            });

            holder.sum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int id = (Integer) v.getTag();
                        listener.onDetailClick(id, 3);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Rank rank = getItem(position);
        String name = "";
        // Any other type leaves the name empty.
        switch (type) {
            case TYPE_PARENT:
                name = rank.getName_zh();
                break;
            case TYPE_TEACHER:
                name = rank.getClass_name();
                break;
        }
        // Example: the first row with name "A" builds "1.A", and the span over indexes 0 to 2
        // draws the rank icon in place of "1."; other rows show plain text such as "2.B".
        if (position == 0) {
            ImageSpan span = new ImageSpan(context, R.drawable.ic_tab_rank);
            // position + 1 is added as numbers before the concatenation, so the label starts with
            // the one-based rank.
            SpannableString spannableString = new SpannableString(position + 1 + "." + name);
            spannableString.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.name.setText(spannableString);
        } else {
            holder.name.setText(position + 1 + "." + name);
        }
        // Appending an empty string turns each score into text before it is set.
        holder.today.setText(rank.getToday() + "");
        holder.yesterday.setText(rank.getYesterday() + "");
        holder.week.setText(rank.getWeek() + "");
        holder.sum.setText(rank.getPoints() + "");

        // Reset on every bind so a recycled row's cells report the id of the rank now shown; the
        // listeners unbox it as an Integer.
        holder.today.setTag(rank.getId());
        holder.yesterday.setTag(rank.getId());
        holder.week.setTag(rank.getId());
        holder.sum.setTag(rank.getId());
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView today;
        TextView yesterday;
        TextView week;
        TextView sum;
    }

    /**
     * Callback for score taps, receiving the rank id and the column code.
     */
    public interface FullrankListener {
        void onDetailClick(int id, int type);
    }
}
