/*
 * Reads the content id linked to a points record from a JSON object into this instance; any other
 * key is skipped.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 积分记录关联的内容id
 */
public class RankRelate extends BaseEntity {
    private int id;

    public int getId() {
        return id;
    }

    @Override
    public RankRelate parse(JsonReader r, Context ctx) throws AppException {
        try {
            // A non-object value, such as null or a bare number, is consumed and the id stays 0,
            // so callers see 0 when no usable object arrived.
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return this;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // A null id is skipped like an unknown key, leaving the previous value.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("id")) id = r.nextInt();
                else r.skipValue();
            }
            r.endObject();
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }
}
