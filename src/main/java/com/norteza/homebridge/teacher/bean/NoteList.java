/*
 * Builds a list of notices from a JSON array, one Note.parse call per element in order; any other
 * value is consumed and leaves the list as it was.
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
 * 通知列表 (JSON数组)
 */
public class NoteList extends BaseEntity {
    /**
     * Shared across parse calls on one instance, so parsing twice accumulates both arrays.
     */
    private List<Note> list = new ArrayList<Note>();

    public List<Note> getNoteList() {
        return list;
    }

    @Override
    public NoteList parse(JsonReader r, Context ctx) throws AppException {
        try {
            if (r.peek() != JsonToken.BEGIN_ARRAY) {
                r.skipValue();
                return this;
            }
            r.beginArray();
            while (r.hasNext()) list.add(Note.parse(r));
            r.endArray();
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }
}
