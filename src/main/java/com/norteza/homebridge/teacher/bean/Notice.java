/*
 * Holds several integer counts and a string id, reads three of the counts from a JSON object, and
 * lets counts from several objects be summed. The overridden parse maps the keys ywxg, ysq and sx
 * to relateCount, timeLineCount and chatMsgCount, skipping nulls and any other key. Add then adds
 * those same three counts from another Notice into this one.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

public class Notice extends BaseEntity {
    /**
     * informCount, surveyCount, assessCount, jingcai and msgForId are set only through setters;
     * parse leaves them at 0 or null.
     */
    private int informCount;
    private int surveyCount;
    private int chatMsgCount;
    private int timeLineCount;
    private int relateCount;
    private int assessCount;

    public int getAssessCount() {
        return assessCount;
    }

    public void setAssessCount(int assessCount) {
        this.assessCount = assessCount;
    }

    public int getJingcai() {
        return jingcai;
    }

    public void setJingcai(int jingcai) {
        this.jingcai = jingcai;
    }

    private int jingcai;
    private String msgForId;

    public String getMsgForId() {
        return msgForId;
    }

    public void setMsgForId(String msgForId) {
        this.msgForId = msgForId;
    }

    public int getInformCount() {
        return informCount;
    }

    public void setInformCount(int informCount) {
        this.informCount = informCount;
    }

    public int getSurveyCount() {
        return surveyCount;
    }

    public void setSurveyCount(int surveyCount) {
        this.surveyCount = surveyCount;
    }

    @Override
    public Notice parse(JsonReader reader, Context ctx) throws AppException {
        // parse ignores the receiver and returns a fresh Notice. A non-object value is skipped,
        // and that fresh Notice comes back with all counts at 0.
        Notice notice = new Notice();

        try {
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue();
            } else {
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else if (key.equalsIgnoreCase("ywxg")) {
                        notice.setRelateCount(reader.nextInt());
                    } else if (key.equalsIgnoreCase("ysq")) {
                        notice.setTimeLineCount(reader.nextInt());
                    } else if (key.equalsIgnoreCase("sx")) {
                        notice.setChatMsgCount(reader.nextInt());
                    } else reader.skipValue();
                }
                reader.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }

        return notice;
    }

    public int getChatMsgCount() {
        return chatMsgCount;
    }

    public void setChatMsgCount(int chatMsgCount) {
        this.chatMsgCount = chatMsgCount;
    }

    public int getTimeLineCount() {
        return timeLineCount;
    }

    public void setTimeLineCount(int timeLineCount) {
        this.timeLineCount = timeLineCount;
    }

    public int getRelateCount() {
        return relateCount;
    }

    public void setRelateCount(int relateCount) {
        this.relateCount = relateCount;
    }

    /**
     * Only the three counts that parse fills are summed; informCount, surveyCount, assessCount and
     * jingcai are left as they are. For example, if this has chatMsgCount 2 and the argument has
     * 3, the result is 5. A null argument throws NullPointerException.
     */
    public void Add(Notice notice) {
        this.setChatMsgCount(this.getChatMsgCount() + notice.getChatMsgCount());
        this.setTimeLineCount(this.getTimeLineCount() + notice.getTimeLineCount());
        this.setRelateCount(this.getRelateCount() + notice.getRelateCount());
    }
}
