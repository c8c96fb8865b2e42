/*
 * Reads a JSON array of received messages into a new ReciverMsgList, handing each element and the
 * Context to ReciverMsg.parseObject. A non-array value is skipped whole and yields an empty list.
 * An IOException from the reader is printed and rethrown as AppException.json.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReciverMsgList extends BaseEntity {

    private List<ReciverMsg> msglist=new ArrayList<ReciverMsg>();

    @Override
    public ReciverMsgList parse(JsonReader reader, Context ctx) throws AppException {
        ReciverMsgList  RecList=new ReciverMsgList();
        try {
            if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                reader.skipValue();
            } else {
                reader.beginArray();
                while (reader.hasNext()) {
                    // Each call must consume exactly one array element, or hasNext and endArray
                    // lose their place in the stream.
                    RecList.getMsglist().add(ReciverMsg.parseObject(reader,ctx));
                }
                reader.endArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return RecList;
    }

    public List<ReciverMsg> getMsglist() {
        return msglist;
    }

    public void setMsglist(List<ReciverMsg> msglist) {
        this.msglist = msglist;
    }
}
