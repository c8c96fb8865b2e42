package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户在调查中选过的选项id
 */
public class UserVote extends BaseEntity {
    private List<Integer> opt = new ArrayList<Integer>();

    public List<Integer> getOpt() {
        return opt;
    }

    @Override
    public UserVote parse(JsonReader r, Context ctx) throws AppException {
        try {
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return this;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("opt")) {
                    r.beginArray();
                    while (r.hasNext()) opt.add(r.nextInt());
                    r.endArray();
                } else r.skipValue();
            }
            r.endObject();
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }
}
