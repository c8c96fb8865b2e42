/*
 * Carries one leaderboard entry (rank number, name, class and point totals), parsed from a JSON
 * object by the static parses method. Unlike the BaseEntity subclasses, it builds a new object per
 * call, which suits reading many entries out of an array; a non-object value yields null.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 排行
 */
public class Rank {
    private int id;
    private int num;
    private String name_zh;
    private String class_name;
    private int points;
    private int today;
    private int yesterday;
    private int week;

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public String getName_zh() {
        return name_zh;
    }

    public String getClass_name() {
        return class_name;
    }

    public int getPoints() {
        return points;
    }

    public int getToday() {
        return today;
    }

    public int getYesterday() {
        return yesterday;
    }

    public int getWeek() {
        return week;
    }

    public static Rank parses(JsonReader r, Context ctx) throws AppException {
        Rank o = new Rank();
        try {
            // The value is skipped before returning null, so an enclosing array loop can carry on
            // to the next element.
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // Keys compare case-insensitively, so "Points" fills points too. A null value or
                // unknown key is skipped, leaving ints at 0 and strings at null. The integer
                // fields go through nextInt, which also takes a numeric string such as "15".
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("id")) o.id = r.nextInt();
                else if (key.equalsIgnoreCase("num")) o.num = r.nextInt();
                else if (key.equalsIgnoreCase("name_zh")) o.name_zh = r.nextString();
                else if (key.equalsIgnoreCase("class_name")) o.class_name = r.nextString();
                else if (key.equalsIgnoreCase("points")) o.points = r.nextInt();
                else if (key.equalsIgnoreCase("today")) o.today = r.nextInt();
                else if (key.equalsIgnoreCase("yesterday")) o.yesterday = r.nextInt();
                else if (key.equalsIgnoreCase("week")) o.week = r.nextInt();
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
