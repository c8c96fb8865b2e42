/*
 * Turns a JSON array into a list of RecentMsg entries, and each element is read by RecentMsg.parse
 * from the same JsonReader. A value that is not an array is skipped whole, so the result is an
 * empty list rather than an error. Read failures surface as AppException.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecentList extends BaseEntity {
    private List<RecentMsg> msgList=new ArrayList<RecentMsg>();


    @Override
    public RecentList parse(JsonReader reader, Context ctx) throws AppException {
        // The result is a fresh instance, so the receiver's own msgList is not touched by parsing.
        RecentList recentList=new RecentList();
        try {
            if (reader.peek() != JsonToken.BEGIN_ARRAY){
                reader.skipValue();
            }else {
                reader.beginArray();
                while (reader.hasNext()){
                    recentList.getMsgList().add(RecentMsg.parse(reader));
                }
                reader.endArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw  AppException.json(e);
        }
        return recentList;
    }

    public List<RecentMsg> getMsgList() {
        return msgList;
    }
    public void setMsgList(List<RecentMsg> msgList) {
        this.msgList = msgList;
    }

}
