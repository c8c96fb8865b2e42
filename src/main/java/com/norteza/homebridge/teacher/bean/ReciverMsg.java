/*
 * Models one private message with its text, its time, the chat partner's id and a flag telling
 * whether the partner sent it. parseObject builds a new instance from a JSON object and returns
 * null for anything else. The setters let callers fill in a message directly without any JSON.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 一条私信; isChatMsg 为真表示对方(chatId)发来的
 */
public class ReciverMsg {
    private int id;
    private String content;
    private String time;
    private int chatId;
    /**
     * False unless is_chat_msg is true, so a missing or null flag reads as a message not sent by
     * chatId.
     */
    private boolean isChatMsg;

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getChatId() {
        return chatId;
    }

    public boolean getIsChatMsg() {
        return isChatMsg;
    }

    public void setIsChatMsg(boolean isChatMsg) {
        this.isChatMsg = isChatMsg;
    }

    public static ReciverMsg parseObject(JsonReader r, Context ctx) throws AppException {
        ReciverMsg o = new ReciverMsg();
        try {
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return null;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // Keys match case-insensitively, and a null value or unknown key is skipped.
                // is_chat_msg must be a JSON true or false, because nextBoolean does not accept a
                // number such as 1 or a string.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("id")) o.id = r.nextInt();
                else if (key.equalsIgnoreCase("content")) o.content = r.nextString();
                else if (key.equalsIgnoreCase("time")) o.time = r.nextString();
                else if (key.equalsIgnoreCase("chat_id")) o.chatId = r.nextInt();
                else if (key.equalsIgnoreCase("is_chat_msg")) o.isChatMsg = r.nextBoolean();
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
