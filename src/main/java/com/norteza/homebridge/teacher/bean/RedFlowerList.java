/*
 * Collects a JSON array of flower records into a new RedFlowerList, reading each element with
 * RedFlower.parseObject, which turns a non-object element into a default record. A non-array value
 * is skipped whole and gives an empty list. Read errors become AppException.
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
 * 大红花大黄花List
 * */
public class RedFlowerList extends BaseEntity {
    /**
     * Starts empty and is returned by reference from the getter, so callers adding to it change
     * this object directly.
     */
    private List<RedFlower> redFlowerList=new ArrayList<RedFlower>();

    public List<RedFlower> getRedFlowerList() {
        return redFlowerList;
    }

    public void setRedFlowerList(List<RedFlower> redFlowerList) {
        this.redFlowerList = redFlowerList;
    }

    @Override
    public RedFlowerList parse(JsonReader reader, Context context) throws AppException {
        RedFlowerList redFlowerList=new RedFlowerList();
        try {
            if (reader.peek() != JsonToken.BEGIN_ARRAY){
                reader.skipValue();
            }else {
                reader.beginArray();
                while (reader.hasNext()){
                    redFlowerList.getRedFlowerList().add(RedFlower.parseObject(reader,context));
                }
                reader.endArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return redFlowerList;
    }
}
