/*
 * Shows Survey items as survey_item rows with a title and a time. A row is inflated only when none
 * is recycled, and both TextViews are cached in a ViewHolder set as the row's tag. Each bind
 * writes both texts from getItem, so reused rows show only the current survey's data.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.Survey;

import java.util.List;

public class SurveyAdapter extends BaseAdapter {
    private Context ctx;
    private List<Survey> surveyList;
    private AppContext ac;
    List<Grade> gradeList;
    /**
     * surveys is held by reference, so the rows follow the caller's list once the list view
     * refreshes. It must be non-null because getCount and getItem read it directly.
     */
    public SurveyAdapter(Context context, List<Survey> surveys, AppContext appContext){
        ctx = context;
        surveyList = surveys;
        ac = appContext;
    }
    @Override
    public int getCount() {
        return surveyList.size();
    }

    @Override
    public Survey getItem(int position) {
        return surveyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView){
            convertView = LayoutInflater.from(ctx).inflate(R.layout.survey_item,null,false);
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.survey_item_title);
            holder.time = (TextView)convertView.findViewById(R.id.survey_item_time);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        Survey survey = getItem(position);
        holder.time.setText(survey.getTime());
        holder.title.setText(survey.getTitle());
        return convertView;
    }

    /**
     * This holder is kept as the row's tag, and getView casts the tag back to it for recycled
     * rows. Every row handed to this adapter must therefore have been created by it.
     */
    private class ViewHolder{
        TextView title;
        TextView time;
    }
}
