/*
 * Turns a JSON array of growth records into a list, handing each element to Grow.parse in order. A
 * value that is not an array is consumed and leaves the list unchanged.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 成长记录列表 (JSON数组)
 */
public class GrowList extends BaseEntity {
    /**
     * Never cleared, so a second parse on the same instance appends to the earlier records.
     */
    private List<Grow> list = new ArrayList<Grow>();

    public List<Grow> getGrowList() {
        return list;
    }

    @Override
    public GrowList parse(JsonReader r, Context ctx) throws AppException {
        try {
            if (r.peek() != JsonToken.BEGIN_ARRAY) {
                r.skipValue();
                return this;
            }
            r.beginArray();
            while (r.hasNext()) list.add(Grow.parse(r));
            r.endArray();
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }
}
