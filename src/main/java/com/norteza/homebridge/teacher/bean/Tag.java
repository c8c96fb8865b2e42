/*
 * Stores a summary tag, a name plus its category number, as an ORMLite table row. It is built by
 * the static parse, which InitData calls once per element of each tag array.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 今日总结标签; tagtype: 1饮食 2户外 3课程 4睡眠 5课表课程
 */
@DatabaseTable
public class Tag {
    /**
     * The JSON is never read into id; ORMLite fills it when the row is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int tagtype;

    public String getName() {
        return name;
    }

    public static Tag parse(JsonReader r, int tagtype) throws AppException {
        Tag o = new Tag();
        // Set before the JSON is read, so the category comes from the caller, not from the server
        // data.
        o.tagtype = tagtype;
        try {
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("name")) o.name = r.nextString();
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
