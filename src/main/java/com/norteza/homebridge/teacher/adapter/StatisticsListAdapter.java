/*
 * Binds Statistics records to statistics_item rows that show a user name and a creation time. The
 * two TextViews are found once per inflated row and cached in a TimeLineView holder kept as the
 * row's tag. Each bind overwrites both texts from the record at that position.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.Statistics;

import java.util.List;

public class StatisticsListAdapter extends BaseAdapter{
    private List<Statistics> ListData;
    private Context context;

    /**
     * stats is kept by reference and must be non-null, since getCount calls size on it.
     */
    public StatisticsListAdapter(Context ctx,List<Statistics> stats){
        context = ctx;
        ListData = stats;
    }
    @Override
    public int getCount() {
        return ListData.size();
    }

    @Override
    public Statistics getItem(int position) {
        return ListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeLineView tv;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.statistics_item,null,false);
            tv = new TimeLineView();
            tv.name = (TextView) convertView.findViewById(R.id.name);
            tv.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(tv);
        }else {
            tv = (TimeLineView) convertView.getTag();
        }
        Statistics statistics = getItem(position);
        tv.name.setText(statistics.getUser_name());
        tv.time.setText(statistics.getCreatetime());

        return convertView;
    }
    /**
     * Caches one row's two TextViews; getView gets it back through getTag when the list hands over
     * a recycled row.
     */
    private class TimeLineView{
        TextView time, name;
    }
}
