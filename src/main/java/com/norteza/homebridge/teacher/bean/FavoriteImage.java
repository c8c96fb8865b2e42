/*
 * Parses one picture entry from a JSON object into five string fields, matching keys without
 * regard to case and skipping null values and unknown keys. The fields have getters only, so parse
 * is how they get values.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 收藏的图片
 */
public class FavoriteImage {
    private String url;
    private String thumb;
    private String name;
    private String desc;
    private String time;

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getTime() {
        return time;
    }

    public static FavoriteImage parse(JsonReader r) throws AppException {
        FavoriteImage o = new FavoriteImage();
        try {
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                // Returns null, not an empty object, for a non-object value, so callers building
                // lists must check for null.
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // A null value leaves that field null, the same as a missing key.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("url")) o.url = r.nextString();
                else if (key.equalsIgnoreCase("thumb")) o.thumb = r.nextString();
                else if (key.equalsIgnoreCase("name")) o.name = r.nextString();
                else if (key.equalsIgnoreCase("desc")) o.desc = r.nextString();
                else if (key.equalsIgnoreCase("time")) o.time = r.nextString();
                else r.skipValue();
            }
            r.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            // Reader IOExceptions become a JSON-kind AppException after the stack trace is
            // printed.
            throw AppException.json(e);
        }
        return o;
    }
}
