/*
 * Models one comment reply and reads it from one JSON object via a static parse: note and link
 * ids, text, time, receiver details, a sender held in replyUser, and two scores. The sender_ keys
 * fill replyUser, while the receiver_ keys fill plain fields. Keys match ignoring case, nulls and
 * unknown keys are skipped, and a non-object value gives an empty ReplyNote. replyNoteList starts
 * empty and parse adds nothing to it.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 点评对象
 */
public class ReplyNote implements Serializable {
    private int id;
    private int note_id;
    private String contents;
    private String createtime;
    private int receiver_id;
    private int link_id;

    private int receiver_role_id;
    private String receiver_name;

    /**
     * Created eagerly so parse can set the sender's id, name and role in place without a null
     * check.
     */
    private User replyUser = new User();

    /**
     * Starts empty rather than null, so callers can iterate it without a check; only
     * setReplyNoteList or callers' own adds change it.
     */
    private List<ReplyNote> replyNoteList = new ArrayList<>();

    public List<ReplyNote> getReplyNoteList() {
        return replyNoteList;
    }

    public void setReplyNoteList(List<ReplyNote> replyNoteList) {
        this.replyNoteList = replyNoteList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNote_id() {
        return note_id;
    }

    public void setNote_id(int note_id) {
        this.note_id = note_id;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    public int getLink_id() {
        return link_id;
    }

    public void setLink_id(int link_id) {
        this.link_id = link_id;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public int getReceiver_role_id() {
        return receiver_role_id;
    }

    public void setReceiver_role_id(int receiver_role_id) {
        this.receiver_role_id = receiver_role_id;
    }

    public static ReplyNote parse (JsonReader reader) throws AppException {
        ReplyNote reply = new ReplyNote();
        try {
            if( reader.peek() != JsonToken.BEGIN_OBJECT){
                reader.skipValue();
            }else {
                reader.beginObject();
                while (reader.hasNext()) {
                    String replyName = reader.nextName();
                    // A null value is consumed and skipped, so the field keeps its default: 0 for
                    // ints, null for strings, and the earlier values for the sender.
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        continue;
                    }
                    // The ids are plain ints read by nextInt: {"id":3,"note_id":12,"sender_id":7}
                    // gives id 3, note_id 12 and replyUser id 7, while receiver_id lands in the
                    // note's own field.
                    if (replyName.equalsIgnoreCase("id"))
                        reply.setId(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("note_id"))
                        reply.setNote_id(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("contents")) // 回复内容
                        reply.setContents(reader.nextString());
                    else if (replyName.equalsIgnoreCase("createtime"))//回复时间
                        reply.setCreatetime(reader.nextString());
                    else if (replyName.equalsIgnoreCase("sender_id"))//回复人id
                        reply.getReplyUser().setId(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("receiver_id"))
                        reply.setReceiver_id(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("link_id"))
                        reply.setLink_id(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("sender_name"))
                        reply.getReplyUser().setUserName(reader.nextString());
                    else if (replyName.equalsIgnoreCase("sender_role_id"))
                        reply.getReplyUser().setRoleId(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("receiver_name"))
                        reply.setReceiver_name(reader.nextString());
                    else if (replyName.equalsIgnoreCase("receiver_role_id"))
                        reply.setReceiver_role_id(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("cus_p"))
                        reply.setCusPoint(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("sys_p"))
                        reply.setSysPoint(reader.nextInt());
                    else
                        reader.skipValue();
                }
                // endObject must follow the loop so the reader sits after this object, letting a
                // caller's array loop move on to the next element.
                reader.endObject();
            }
        } catch (IOException e) {
            // The stack trace is printed and the error rethrown as AppException.json, and the
            // partly filled note is dropped.
            e.printStackTrace();
            throw AppException.json(e);
        }
        return reply;
    }

    /**
     * Declared after parse but initialised with the instance like the other fields; both scores
     * stay 0 unless cus_p or sys_p is present and non-null.
     */
    private int sysPoint = 0; //点评回复  综合评分
    private int cusPoint = 0; //点评回复  我的评分

    public int getSysPoint() {
        return sysPoint;
    }

    public void setSysPoint(int sysPoint) {
        this.sysPoint = sysPoint;
    }

    public int getCusPoint() {
        return cusPoint;
    }

    public void setCusPoint(int cusPoint) {
        this.cusPoint = cusPoint;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(User replyUser) {
        this.replyUser = replyUser;
    }

}
