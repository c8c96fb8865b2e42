/*
 * Holds one reply addressed to the current user (module id, sender, receiver and text), read from
 * a JSON object by the static parses method. It returns a new instance, or null when the value is
 * not an object.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 回复我的
 */
public class ReplyForMeEntity {
    private int m_id;
    private String sender_name;
    private String reciever_name;
    private String contents;

    public int getM_id() {
        return m_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getReciever_name() {
        return reciever_name;
    }

    public String getContents() {
        return contents;
    }

    public static ReplyForMeEntity parses(JsonReader r, Context ctx) throws AppException {
        ReplyForMeEntity o = new ReplyForMeEntity();
        try {
            // Consumes the non-object value first, so a caller looping over an array stays aligned
            // with the next element.
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // m_id is matched as written, underscore included. Null values and other keys are
                // skipped, leaving m_id at 0 and the strings null.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("m_id")) o.m_id = r.nextInt();
                else if (key.equalsIgnoreCase("sender_name")) o.sender_name = r.nextString();
                else if (key.equalsIgnoreCase("reciever_name")) o.reciever_name = r.nextString();
                else if (key.equalsIgnoreCase("contents")) o.contents = r.nextString();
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
