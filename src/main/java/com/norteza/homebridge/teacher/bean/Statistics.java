/*
 * Holds one posting-statistics row, a user name and a creation time, parsed by the static parse
 * from a JSON object; StatisticsList calls it for every array element.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 发文统计
 */
public class Statistics {
    private String user_name;
    private String createtime;

    public String getUser_name() {
        return user_name;
    }

    public String getCreatetime() {
        return createtime;
    }

    public static Statistics parse(JsonReader r) throws AppException {
        Statistics o = new Statistics();
        try {
            // Returns null for a non-object element after consuming it, and StatisticsList adds
            // that null to its list unchanged.
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // Keys match case-insensitively and a repeated key overwrites the earlier value;
                // null values leave the field null.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("user_name")) o.user_name = r.nextString();
                else if (key.equalsIgnoreCase("createtime")) o.createtime = r.nextString();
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
