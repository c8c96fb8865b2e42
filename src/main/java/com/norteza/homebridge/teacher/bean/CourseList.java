/*
 * Weekly timetable held as a three-level SparseArray of weekday, then period, then section. The
 * constructor builds every weekday and period slot, and parse drops each Course from a JSON array
 * into its slot. parse fills and returns the receiver.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.SparseArray;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 课表列表
 */
public class CourseList extends BaseEntity {

    /*
        SparseArray(星期)->SparseArray(上下午)->SparseArray(节次)
        1 <=>星期一
        2 <=>星期二
        3 <=>星期三
        4 <=>星期四
        5 <=>星期五
        6 <=>星期六
        7 <=>星期日
        0 <=>上午
        1 <=>下午
        2 <=>晚上
     */

    private SparseArray<SparseArray<SparseArray<Course>>> courselist = new SparseArray<>();

    /**
     * Builds keys 1 to 7, each with periods 0, 1 and 2, so parse can chain get calls without
     * creating levels.
     */
    public CourseList() {
        for (int i = 1; i < 8; i++) {
            SparseArray<SparseArray<Course>> item =new SparseArray<>();
            item.put(0,new SparseArray<Course>());
            item.put(1,new SparseArray<Course>());
            item.put(2,new SparseArray<Course>());
            courselist.put(i,item);
        }
    }

    @Override
    public CourseList parse(JsonReader ar, Context ctx) throws AppException {

        try {
            if (ar.peek() != JsonToken.BEGIN_ARRAY) {
                ar.skipValue();
            } else {
                ar.beginArray();
                while (ar.hasNext()) {
                    Course course = Course.parse(ar);
                    // A course with week 3, type 1 and section 2 lands at courselist[3][1][2]. A
                    // later course in the same slot replaces it. A week or type outside the keys
                    // built above makes get return null, and put then throws NullPointerException.
                    getCourselist().get(course.getWeek()).get(course.getType()).put(course.getSection(),course);
                }
                ar.endArray();
            }
        } catch (IOException e) {

            e.printStackTrace();
            throw AppException.json(e);
        }
        return this;
    }

    public SparseArray<SparseArray<SparseArray<Course>>> getCourselist() {
        return courselist;
    }
}
