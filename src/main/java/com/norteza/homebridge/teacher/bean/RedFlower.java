/*
 * Holds one flower record and fills it from one JSON object: ids and names of author and receiver,
 * a type id, a creation time, and the counts gf and rf. parseObject creates a blank instance and
 * calls parse on it, and parse builds and returns a further new instance, so the object parse is
 * called on stays unchanged. Keys are matched ignoring case, and null values and unknown keys are
 * skipped. A non-object value is skipped whole, leaving every field at its default.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 大红花和大黄花
 * <p/>
 * gf: 大黄花
 * rf: 大红花
 */
public class RedFlower extends BaseEntity {
    private int id;
    private int author_id;
    private String author_name;
    private int pri_type_id;// 248 大黄花
    private int receiver_id;
    private String receiver_name;
    private String createtime;
    private int gf;
    private int rf;

    /**
     * True only when pri_type_id is exactly 248; any other id gives false, including the default 0
     * of a record whose pri_type_id was absent or null.
     */
    public boolean isGold() {
        return pri_type_id == 248;
    }

    public int getId() {
        return id;
    }

    public int getRf() {
        return rf;
    }

    public void setRf(int rf) {
        this.rf = rf;
    }

    public int getGf() {
        return gf;
    }

    public void setGf(int gf) {
        this.gf = gf;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public int getPri_type_id() {
        return pri_type_id;
    }

    public void setPri_type_id(int pri_type_id) {
        this.pri_type_id = pri_type_id;
    }

    public int getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    @Override
    public RedFlower parse(JsonReader reader, Context context) throws AppException {
        RedFlower redFlower = new RedFlower();
        try {
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue();
            } else {
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    // A JSON null is consumed and the field keeps its default (0 or null), so
                    // callers cannot tell a null value from a missing key.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                        continue;
                    }
                    // Numbers go through nextInt, so a value such as 3.5, or one beyond int range,
                    // makes the reader throw, and that ends up as AppException; a quoted number
                    // such as "7" is still accepted.
                    if (key.equalsIgnoreCase("id")) {
                        redFlower.setId(reader.nextInt());
                        continue;
                    } else if (key.equalsIgnoreCase("author_name")) {
                        redFlower.setAuthor_name(reader.nextString());
                        continue;
                    } else if (key.equalsIgnoreCase("author_id")) {
                        redFlower.setAuthor_id(reader.nextInt());
                        continue;
                    } else if (key.equalsIgnoreCase("pri_type_id")) {
                        redFlower.setPri_type_id(reader.nextInt());
                        continue;
                    } else if (key.equalsIgnoreCase("receiver_id")) {
                        redFlower.setReceiver_id(reader.nextInt());
                        continue;
                    } else if (key.equalsIgnoreCase("receiver_name")) {
                        redFlower.setReceiver_name(reader.nextString());
                        continue;
                    } else if (key.equalsIgnoreCase("createtime")) {
                        redFlower.setCreatetime(reader.nextString());
                        continue;
                    } else if (key.equalsIgnoreCase("rf")) {
                        redFlower.setRf(reader.nextInt());
                        continue;
                    } else if (key.equalsIgnoreCase("gf")) {
                        redFlower.setGf(reader.nextInt());
                        continue;
                    } else {
                        // Unknown keys must be skipped so the reader stays on the next name;
                        // without this, nextName would fail on the unread value.
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } catch (IOException e) {
            // The stack trace is printed before wrapping, and the partly filled record is
            // discarded.
            e.printStackTrace();
            throw AppException.json(e);
        }
        return redFlower;
    }

    public static RedFlower parseObject(JsonReader reader, Context context) throws AppException {
        // Called once per array element by RedFlowerList; the instance created here only serves as
        // the receiver for parse.
        RedFlower redFlower = new RedFlower();
        return redFlower.parse(reader, context);
    }
}
