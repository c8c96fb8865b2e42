/*
 * Describes a school as a mutable bean: every field has a getter and a setter, and the static
 * parse builds a new instance from one JSON object. Server keys are lowercase or snake_case and
 * are mapped onto camelCase fields, for example master_id to masterId and createtime to
 * createTime, comparing case-insensitively. Parse returns null when the value is not an object,
 * and InitData stores that null in schoolInfo.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 学校
 */
public class School {
    private int id;
    private String name;
    private String address;
    private String tel;
    private String phone;
    /**
     * Filled from the master_id key; stays 0 when the key is absent or null.
     */
    private int masterId;
    /**
     * Read with nextInt, which takes a JSON number or a numeric string such as "101".
     */
    private int code;
    /**
     * createTime, startTime and endTime keep the server's text as is; no date parsing happens
     * here.
     */
    private String createTime;
    private String startTime;
    private String endTime;
    /**
     * deleted, out and passed are plain ints copied from the JSON with no interpretation here;
     * each defaults to 0.
     */
    private int deleted;
    private int out;
    private int passed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getMasterId() {
        return masterId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getOut() {
        return out;
    }

    public void setOut(int out) {
        this.out = out;
    }

    public int getPassed() {
        return passed;
    }

    public void setPassed(int passed) {
        this.passed = passed;
    }

    public static School parse(JsonReader r) throws AppException {
        School o = new School();
        try {
            // Any non-object value is consumed before returning null, so the reader moves past it.
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // Null values are skipped first, so a field whose key carries null keeps its
                // default: 0 for the ints and null for the strings.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("id")) o.id = r.nextInt();
                else if (key.equalsIgnoreCase("name")) o.name = r.nextString();
                else if (key.equalsIgnoreCase("address")) o.address = r.nextString();
                else if (key.equalsIgnoreCase("tel")) o.tel = r.nextString();
                else if (key.equalsIgnoreCase("phone")) o.phone = r.nextString();
                else if (key.equalsIgnoreCase("master_id")) o.masterId = r.nextInt();
                else if (key.equalsIgnoreCase("code")) o.code = r.nextInt();
                else if (key.equalsIgnoreCase("createtime")) o.createTime = r.nextString();
                else if (key.equalsIgnoreCase("starttime")) o.startTime = r.nextString();
                else if (key.equalsIgnoreCase("endtime")) o.endTime = r.nextString();
                else if (key.equalsIgnoreCase("deleted")) o.deleted = r.nextInt();
                else if (key.equalsIgnoreCase("out")) o.out = r.nextInt();
                else if (key.equalsIgnoreCase("passed")) o.passed = r.nextInt();
                else r.skipValue();
            }
            r.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return o;
    }
}
