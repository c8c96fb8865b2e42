/*
 * Shows a student's red and gold flower awards in an expandable list with a today group and, when
 * today is false, a history group. Group 0 reads the today list with its header hidden, so today's
 * entries appear as plain rows; group 1 reads the history list under a visible header. Today rows
 * show one flower icon, the author's name and the logged-in user's avatar; history rows show a run
 * of gold then red icons with the student's name and avatar looked up by studentId from the local
 * database. Flower icons are drawn with ImageSpans placed over placeholder characters.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.bean.AllRedFlowerList;
import com.norteza.homebridge.teacher.bean.RedFlower;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FlowerAdapter extends BaseExpandableListAdapter {
    private Context context;
    private AppContext ac;
    private AllRedFlowerList allRedFlowerList;
    private int studentId;
    /**
     * Defaults to true, giving a single group; setToday only stores the flag, and the group count
     * changes the next time the list asks for it.
     */
    private boolean today = true;

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public FlowerAdapter(Context context, AllRedFlowerList allRedFlowerList, int studentId) {
        this.context = context;
        ac = AppContext.getInstance();
        this.allRedFlowerList = allRedFlowerList;
        this.studentId = studentId;
    }

    @Override
    public int getGroupCount() {
        // One group shows only today's flowers; two adds the history list as group 1.
        return today ? 1 : 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any group other than 0 maps to the history list.
        return groupPosition == 0 ? allRedFlowerList.getTodayFlower().getRedFlowerList().size()
                : allRedFlowerList.getHistoryFlower().getRedFlowerList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public RedFlower getChild(int groupPosition, int childPosition) {
        return groupPosition == 0 ? allRedFlowerList.getTodayFlower().getRedFlowerList().get(childPosition)
                : allRedFlowerList.getHistoryFlower().getRedFlowerList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.flower_group_item, null, false);
        }
        if (groupPosition == 0) {
            // Hiding the header of group 0 lets today's rows appear without a title; both branches
            // set visibility because header views can be reused.
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.flower_child_item, null, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.flower_child_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.flower_child_item_content);
            holder.studentName = (TextView) convertView.findViewById(R.id.flower_child_item_studentName);
            holder.teacherName = (TextView) convertView.findViewById(R.id.flower_child_item_teacherName);
            holder.userImg = (ImageView) convertView.findViewById(R.id.flower_child_item_userImg);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        RedFlower redFlower = getChild(groupPosition,childPosition);
        // Each branch sets both name fields' visibility because a recycled child view may come
        // from the other group.
        if (groupPosition == 0) {
            Log.e("getChildView", "" + groupPosition);
            holder.studentName.setVisibility(View.GONE);
            holder.teacherName.setVisibility(View.VISIBLE);
            ImageSpan imageSpan;
            if(redFlower.isGold()) {
                imageSpan = new ImageSpan(context, R.drawable.emi_gold_flower);
            }
            else {
                imageSpan = new ImageSpan(context, R.drawable.emi_red_flower);
            }
            // The single character is only a placeholder; the ImageSpan over index 0 to 1 draws
            // the flower drawable in its place.
            SpannableString spannableString = new SpannableString(
                    "1");
            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.content.setText(spannableString);
            holder.teacherName.setText(redFlower.getAuthor_name());
            // Today rows use the avatar of the user returned by getLoginInfo, while the name shown
            // is the flower's author.
            User user = ac.getLoginInfo();
            // Falls back to lstx48 both when loading fails and when the URI is empty.
            ImageLoader.getInstance().displayImage(user.getUserLogo(), holder.userImg, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ((ImageView) view).setImageResource(R.drawable.lstx48);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (StringUtils.isEmpty(imageUri)) {
                        ((ImageView) view).setImageResource(R.drawable.lstx48);
                    }
                }
            });
        }
        else {
            holder.studentName.setVisibility(View.VISIBLE);
            holder.teacherName.setVisibility(View.GONE);
            // History rows look up the student's record by studentId through the user DAO on every
            // bind; their avatar falls back to jztx48 the same way.
            User user = ac.getHelper().getUserDao().QueryForId(studentId);
            ImageLoader.getInstance().displayImage(user.getUserLogo(), holder.userImg, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ((ImageView) view).setImageResource(R.drawable.jztx48);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (StringUtils.isEmpty(imageUri)) {
                        ((ImageView) view).setImageResource(R.drawable.jztx48);
                    }
                }
            });
            SpannableStringBuilder style = new SpannableStringBuilder("");
            int i;
            // Each pass appends one placeholder and covers it with a span at the new end. Example:
            // gf 2 and rf 1 give "111" with gold spans on 0 to 1 and 1 to 2 and a red span on 2 to
            // 3.
            for(i = 0; i < redFlower.getGf(); i++) {
                style.append("1");
                ImageSpan span = new ImageSpan(context,R.drawable.emi_gold_flower);
                style.setSpan(span, i,i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Offset so the red spans start right after the gf gold characters.
            int count = redFlower.getGf();
            for(i = 0; i < redFlower.getRf(); i++) {
                style.append("1");
                ImageSpan span = new ImageSpan(context,R.drawable.emi_red_flower);
                style.setSpan(span,i + count,i + count + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.content.setText(style);
            holder.studentName.setText(user.getUserName());
        }
        // Both groups show the flower's creation time.
        holder.time.setText(redFlower.getCreatetime());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are display only and cannot be selected.
        return false;
    }

    private class ViewHolder {
        TextView time;
        TextView content;
        TextView studentName;
        TextView teacherName;
        ImageView userImg;
    }
}
