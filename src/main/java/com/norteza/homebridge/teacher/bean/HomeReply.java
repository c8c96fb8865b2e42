/*
 * Parses one homework reply from a JSON object into a new HomeReply, mapping id, sender_name,
 * contents and createtime case-insensitively. Unlike the BaseEntity parsers, it returns null when
 * the value is not an object, so callers get null rather than an empty reply.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 家作回复
 */
public class HomeReply {
    private int id;
    private String sender_name;
    private String contents;
    private String createtime;

    public int getId() {
        return id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getContents() {
        return contents;
    }

    public String getCreatetime() {
        return createtime;
    }

    public static HomeReply parse(JsonReader r) throws AppException {
        HomeReply o = new HomeReply();
        try {
            // The value is consumed before returning null, which leaves the reader positioned at
            // the next element of any surrounding array.
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // Keys with a null value are skipped, so missing strings stay null and id stays 0;
                // a repeated key overwrites the earlier value.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("id")) o.id = r.nextInt();
                else if (key.equalsIgnoreCase("sender_name")) o.sender_name = r.nextString();
                else if (key.equalsIgnoreCase("contents")) o.contents = r.nextString();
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
