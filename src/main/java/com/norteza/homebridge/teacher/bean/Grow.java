/*
 * Parses one growth-record entry from a JSON object: title and date strings, plus an att_list
 * array whose elements ArticleImage.parse reads in order. Null values and other keys are skipped.
 * A non-object value is skipped and null returned.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 成长记录: 一次发布的图片
 */
public class Grow {
    private String title;
    private String date;
    /**
     * Starts empty, so an entry without att_list gives an empty list rather than null.
     */
    private List<ArticleImage> att_list = new ArrayList<ArticleImage>();

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public List<ArticleImage> getAtt_list() {
        return att_list;
    }

    public static Grow parse(JsonReader r) throws AppException {
        Grow o = new Grow();
        try {
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("title")) o.title = r.nextString();
                else if (key.equalsIgnoreCase("date")) o.date = r.nextString();
                else if (key.equalsIgnoreCase("att_list")) {
                    // When present and not null, att_list must be an array; any other type makes
                    // beginArray throw IllegalStateException, which the IOException catch below
                    // does not handle.
                    r.beginArray();
                    while (r.hasNext()) o.att_list.add(ArticleImage.parse(r));
                    r.endArray();
                } else r.skipValue();
            }
            r.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return o;
    }
}
