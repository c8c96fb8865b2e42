/*
 * Shows the courses for the current week value as three fixed groups of numbered slots. Courses
 * live in CourseList as nested SparseArrays keyed by week, then group type, then 1-based section.
 * getChild reads them for the adapter's current week, while setCourse writes by the course's own
 * week, type and section. A slot with no entry is read as a new Course that is not stored.
 * setCourseList must run before the list is bound, and the nested arrays for the week and each
 * group must already exist.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.Course;
import com.norteza.homebridge.teacher.bean.CourseList;

public class CourseAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private CourseList courseList;
    private int week;

    /**
     * Indexed by child position; no group has more than four children, so index 3 is the highest
     * used.
     */
    private final String[] childLabel = new String[]{"课程①", "课程②", "课程③", "课程④"};

    public CourseAdapter(Context context) {
        this.mContext = context;
    }


    @Override
    public int getGroupCount() {
        return 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups 0 and 1 have four slots each, and group 2 has two.
        int count = 4;
        switch (groupPosition) {
            case 2:
                count = 2;
                break;
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Course getChild(int groupPosition, int childPosition) {
        SparseArray<SparseArray<SparseArray<Course>>> list = courseList.getCourselist();
        SparseArray<SparseArray<Course>> typelist = list.get(week);
        SparseArray<Course> weeklist = typelist.get(groupPosition);
        // Sections are keyed from 1, so child 0 reads key 1. For example, group 1, child 2 reads
        // key 3, and if it is empty a Course built from section 3, group 1 and the current week is
        // returned without being stored.
        Course course = weeklist.get(childPosition + 1, new Course(childPosition + 1, groupPosition, week));
        return course;
    }

    public void setCourse(Course course) {
        SparseArray<SparseArray<SparseArray<Course>>> list = courseList.getCourselist();
        SparseArray<SparseArray<Course>> typelist = list.get(course.getWeek());
        SparseArray<Course> sectionlist = typelist.get(course.getType());
        // Overwrites whatever course held that slot. The slot comes from the course's own week,
        // not the adapter's current week, so editing another week's course does not change what is
        // shown.
        sectionlist.put(course.getSection(), course);
        notifyDataSetChanged();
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
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.course_group_item, null);
            groupHolder = new GroupHolder();
            groupHolder.label = (TextView) convertView.findViewById(R.id.course_group_item_label);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // Stays empty for positions outside 0 to 2, which getGroupCount never yields.
        String name = "";
        switch (groupPosition) {
            case 0:
                name = "上午";
                break;
            case 1:
                name = "下午";
                break;
            case 2:
                name = "兴趣班";
                break;
        }
        groupHolder.label.setText(name);
        return convertView;
    }

    public CourseList getCourseList() {
        return courseList;
    }

    public void setCourseList(CourseList courseList) {
        this.courseList = courseList;
        // Replaces the whole timetable; later getChild calls read from this object.
        notifyDataSetChanged();
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        // Switches which week's entries getChild reads, then redraws every group.
        this.week = week;
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.course_child_item, null);
            childHolder = new ChildHolder();
            childHolder.label = (TextView) convertView.findViewById(R.id.course_child_item_index);
            childHolder.name = (TextView) convertView.findViewById(R.id.course_child_item_name);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        Course course = getChild(groupPosition, childPosition);
        // The label follows the position within the group, so group 2 shows only the first two
        // labels.
        childHolder.label.setText(childLabel[childPosition]);
        childHolder.name.setText(course.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupHolder {
        TextView label;
    }

    private class ChildHolder {
        TextView label;
        TextView name;
    }


}
