/*
 * Fills a list of posting-statistics rows from a JSON array by calling Statistics.parse on each
 * element in order; a non-array value is skipped and the list stays as it was.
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
 * 发文统计列表 (JSON数组)
 */
public class StatisticsList extends BaseEntity {
    /**
     * May hold null entries, since Statistics.parse returns null for any element that is not an
     * object.
     */
    private List<Statistics> list = new ArrayList<Statistics>();

    public List<Statistics> getList() {
        return list;
    }

    @Override
    public StatisticsList parse(JsonReader r, Context ctx) throws AppException {
        try {
            if (r.peek() != JsonToken.BEGIN_ARRAY) {
                r.skipValue();
                return this;
            }
            r.beginArray();
            while (r.hasNext()) list.add(Statistics.parse(r));
            r.endArray();
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }
}
