/*
 * Describes one recent conversation: the other user, the latest message text and time, and an
 * unread count that callers can overwrite through setCount. The static parse reads it from a JSON
 * object and returns null for any other value.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 最近联系人及最后一条消息; count 为本地未读数
 */
public class RecentMsg {
    /**
     * Starts as an empty User, so getChatUser returns an object even when chat_user is absent or
     * null in the JSON.
     */
    private User chatUser = new User();
    private String msgContent;
    private String time;
    private int count;

    public User getChatUser() {
        return chatUser;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public static RecentMsg parse(JsonReader r) throws AppException {
        RecentMsg o = new RecentMsg();
        try {
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // A null value for any key is skipped before dispatch, so a null chat_user keeps
                // the default User instead of passing null to User.parseObject.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("chat_user")) o.chatUser = User.parseObject(r);
                else if (key.equalsIgnoreCase("msg_content")) o.msgContent = r.nextString();
                else if (key.equalsIgnoreCase("time")) o.time = r.nextString();
                else if (key.equalsIgnoreCase("count")) o.count = r.nextInt();
                else r.skipValue();
            }
            r.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return o;
    }
}
