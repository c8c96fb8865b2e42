/*
 * Holds one timetable course and builds it from a JSON object through a streaming reader. The
 * three-argument constructor makes a blank course for a given timetable slot. parse reads all five
 * fields by case-insensitive key, skipping null values and unknown keys, and reports reader
 * IOExceptions as a JSON-kind AppException.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 课程: week 1-7 星期, type 0上午/1下午/2晚上, section 节次; id 0 表示新课程
 */
public class Course {
    /**
     * Boxed with a default of 0; setId(null) makes getId return null.
     */
    private Integer id = 0;
    private String name;
    private int section;
    private int type;
    private int week;

    public Course() {
    }

    /**
     * Arguments are in the order section, type, week; for example, new Course(2, 1, 3) is section
     * 2, type 1, week 3, with id 0 and a null name.
     */
    public Course(int section, int type, int week) {
        this.section = section;
        this.type = type;
        this.week = week;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSection() {
        return section;
    }

    public int getType() {
        return type;
    }

    public int getWeek() {
        return week;
    }

    /**
     * Never null: a non-object value is skipped and an empty Course returned.
     */
    public static Course parse(JsonReader r) throws AppException {
        Course o = new Course();
        try {
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return o;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // A null value keeps the default, so id stays 0 and name stays null.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("id")) o.id = r.nextInt();
                else if (key.equalsIgnoreCase("name")) o.name = r.nextString();
                else if (key.equalsIgnoreCase("section")) o.section = r.nextInt();
                else if (key.equalsIgnoreCase("type")) o.type = r.nextInt();
                else if (key.equalsIgnoreCase("week")) o.week = r.nextInt();
                else r.skipValue();
            }
            // Reached only after every key has been consumed; endObject then leaves the reader
            // just past the object.
            r.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return o;
    }
}
