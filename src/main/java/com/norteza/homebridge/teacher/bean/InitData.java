/*
 * Collects the data delivered after login into typed lists and two single objects, all parsed from
 * one JSON object. Each list key is routed either to users, which reads User.parseObject per
 * element, or to tags, which reads Tag.parse per element and stamps a category number onto every
 * tag. The grade and school sections go to Grade.parse and School.parse. Lists start empty and are
 * appended to, never replaced.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录后的初始数据: 家长、园长、各类标签、班级和学校
 */
public class InitData extends BaseEntity {
    private List<User> parentList = new ArrayList<User>();
    private List<User> masterList = new ArrayList<User>();
    private List<Tag> courseTagList = new ArrayList<Tag>();
    private List<Tag> eatTagList = new ArrayList<Tag>();
    private List<Tag> lessionTagList = new ArrayList<Tag>();
    private List<Tag> outdoorTagList = new ArrayList<Tag>();
    private List<Tag> sleepTagList = new ArrayList<Tag>();
    /**
     * Stays null when grade_info is absent or null in the JSON.
     */
    private Grade gradeInfo;
    private School schoolInfo;

    public List<User> getParentList() {
        return parentList;
    }

    public List<User> getMasterList() {
        return masterList;
    }

    public List<Tag> getCourseTagList() {
        return courseTagList;
    }

    public List<Tag> getEatTagList() {
        return eatTagList;
    }

    public List<Tag> getLessionTagList() {
        return lessionTagList;
    }

    public List<Tag> getOutdoorTagList() {
        return outdoorTagList;
    }

    public List<Tag> getSleepTagList() {
        return sleepTagList;
    }

    public Grade getGradeInfo() {
        return gradeInfo;
    }

    public School getSchoolInfo() {
        return schoolInfo;
    }

    @Override
    public InitData parse(JsonReader r, Context ctx) throws AppException {
        try {
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return this;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // Null values are skipped before dispatch, so users and tags are never handed a
                // JSON null.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("parent_list")) users(r, parentList);
                else if (key.equalsIgnoreCase("master_list")) users(r, masterList);
                else if (key.equalsIgnoreCase("eat_tag_list")) tags(r, eatTagList, 1);
                else if (key.equalsIgnoreCase("outdoor_tag_list")) tags(r, outdoorTagList, 2);
                else if (key.equalsIgnoreCase("lession_tag_list")) tags(r, lessionTagList, 3);
                else if (key.equalsIgnoreCase("sleep_tag_list")) tags(r, sleepTagList, 4);
                else if (key.equalsIgnoreCase("course_tag_list")) tags(r, courseTagList, 5);
                else if (key.equalsIgnoreCase("grade_info")) gradeInfo = Grade.parse(r);
                else if (key.equalsIgnoreCase("school_info")) schoolInfo = School.parse(r);
                else r.skipValue();
            }
            r.endObject();
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }

    /**
     * Appends each element of the array at the reader to list in order. The value must be an
     * array, since beginArray fails on any other token.
     */
    private static void users(JsonReader r, List<User> list) throws IOException, AppException {
        r.beginArray();
        while (r.hasNext()) list.add(User.parseObject(r));
        r.endArray();
    }

    /**
     * Works like users, but every Tag gets tagtype as its category; parse passes 1 for eat, 2
     * outdoor, 3 lession, 4 sleep and 5 course. Tag.parse yields null for a non-object element,
     * and that null is appended as is.
     */
    private static void tags(JsonReader r, List<Tag> list, int tagtype) throws IOException, AppException {
        r.beginArray();
        while (r.hasNext()) list.add(Tag.parse(r, tagtype));
        r.endArray();
    }
}
