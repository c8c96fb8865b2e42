/*
 * Reads a JSON array into a new ReplyForMeList, adding one ReplyForMeEntity per element via
 * ReplyForMeEntity.parses with the Context. A non-array value is skipped whole and gives an empty
 * list. An IOException is printed and rethrown as AppException.json.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplyForMeList extends BaseEntity implements Serializable {
    /**
     * Exposed through getArticleList and setArticleList; the getter returns this live list, not a
     * copy.
     */
    private List<ReplyForMeEntity> list = new ArrayList<>();

    public List<ReplyForMeEntity> getArticleList() {
        return list;
    }

    public void setArticleList(List<ReplyForMeEntity> list) {
        this.list = list;
    }


    @Override
    public ReplyForMeList parse(JsonReader reader, Context context) throws AppException {
        ReplyForMeList list = new ReplyForMeList();
        try {
            if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                reader.skipValue();
            } else {
                reader.beginArray();
                while (reader.hasNext()) {
                    list.getArticleList().add(ReplyForMeEntity.parses(reader, context));
                }
                reader.endArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return list;
    }
}
