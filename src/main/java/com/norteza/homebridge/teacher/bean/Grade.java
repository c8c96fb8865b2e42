/*
 * Holds a class with its id, code, name, school id and teacher id. parse fills one from a JSON
 * object whose school_id and teacher_id keys map to the two id fields. Keys match without regard
 * to case, and null values and unknown keys are skipped, leaving 0 or null. A non-object value is
 * skipped and null returned, so callers must check for null.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 班级
 */
public class Grade {
    private int id;
    private int code;
    private String name;
    private int schoolId;
    private int teacherId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public static Grade parse(JsonReader r) throws AppException {
        Grade o = new Grade();
        try {
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // nextInt also takes numeric strings, so "12" and 12 both give 12.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("id")) o.id = r.nextInt();
                else if (key.equalsIgnoreCase("code")) o.code = r.nextInt();
                else if (key.equalsIgnoreCase("name")) o.name = r.nextString();
                else if (key.equalsIgnoreCase("school_id")) o.schoolId = r.nextInt();
                else if (key.equalsIgnoreCase("teacher_id")) o.teacherId = r.nextInt();
                else r.skipValue();
            }
            r.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            // Only reader IOExceptions are converted to a JSON-kind AppException.
            throw AppException.json(e);
        }
        return o;
    }
}
