/*
 * Parses a JSON array of rankings into a list, one element per Rank.parses call, and returns
 * itself. A non-array value is skipped and leaves the list unchanged. Repeated parsing appends to
 * the same list.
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
 * 排行榜 (JSON数组)
 */
public class FullRankList extends BaseEntity {
    private List<Rank> list = new ArrayList<Rank>();

    /**
     * Returns the field itself, so changes made by callers change this object's list.
     */
    public List<Rank> getRanks() {
        return list;
    }

    @Override
    public FullRankList parse(JsonReader r, Context ctx) throws AppException {
        try {
            if (r.peek() != JsonToken.BEGIN_ARRAY) {
                r.skipValue();
                return this;
            }
            r.beginArray();
            while (r.hasNext()) list.add(Rank.parses(r, ctx));
            r.endArray();
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }
}
