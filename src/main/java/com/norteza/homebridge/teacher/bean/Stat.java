/*
 * Records who read a notice and when, built by the static parse from a JSON object with user_name
 * and time keys; any other value gives null.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 通知阅读统计
 */
public class Stat {
    private String userName;
    private String time;

    public String getUserName() {
        return userName;
    }

    public String getTime() {
        return time;
    }

    public static Stat parse(JsonReader r) throws AppException {
        Stat o = new Stat();
        try {
            // Consumes the non-object value first, keeping an enclosing array loop aligned.
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // Both values are kept as raw strings. A null value or unknown key is skipped, so
                // a missing name or time stays null.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("user_name")) o.userName = r.nextString();
                else if (key.equalsIgnoreCase("time")) o.time = r.nextString();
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
