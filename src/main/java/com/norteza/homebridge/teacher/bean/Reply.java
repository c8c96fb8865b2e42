/*
 * Models one reply with its author (replyUser), the user it answers (replierUser), two scores and
 * an optional nested list of replies, and reads it from a JSON object. parse handles reply_list by
 * calling itself on each array element, so nesting goes as deep as the data does. Keys are matched
 * ignoring case, and null values, unknown keys and a non-array reply_list are skipped. A
 * non-object value yields an empty Reply.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Reply implements Serializable{
    private int id;
    private int articleId;
    private String replyContent;
    private String replyTime;
    private int linkId;
    private int replyId;

    /**
     * Both users are created eagerly so parse can fill their fields in place.
     */
    private User replyUser = new User(); //之前回复我的人
    /**
     * Stays null unless the JSON carries a reply_list array, so callers must handle null; an empty
     * array gives an empty list.
     */
    private List<Reply> replyList ; //回复我的列表
    private User replierUser = new User(); //我回复的人

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(User replyUser) {
        this.replyUser = replyUser;
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<Reply> replyList) {
        this.replyList = replyList;
    }

    public User getReplierUser() {
        return replierUser;
    }

    public void setReplierUser(User replierUser) {
        this.replierUser = replierUser;
    }

    /**
     * Both scores default to 0 and change only when cus_p or sys_p is present and non-null.
     */
    private int customPoint = 0; // 用户评分 （回复）
    private int systemPoint = 0; // 综合评分 （回复）

    public static Reply parse (JsonReader reader) throws AppException {
        Reply reply = new Reply();
        try {
            if( reader.peek() != JsonToken.BEGIN_OBJECT){
                reader.skipValue();
            }else {
                reader.beginObject();
                while (reader.hasNext()) {
                    String replyName = reader.nextName();
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        continue;
                    }
                    // The reply_id key fills replyUser's id, not the reply's own replyId field,
                    // and the repliers_ keys fill replierUser; for example
                    // {"reply_id":5,"repliers_id":9} gives replyUser id 5 and replierUser id 9.
                    if (replyName.equalsIgnoreCase("id"))
                        reply.setId(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("link_id"))
                        reply.setLinkId(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("contents"))
                        reply.setReplyContent(reader.nextString());
                    else if (replyName.equalsIgnoreCase("createtime"))
                        reply.setReplyTime(reader.nextString());
                    else if (replyName.equalsIgnoreCase("reply_id"))
                        reply.getReplyUser().setId(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("reply_name")) // 回复我的人
                        reply.getReplyUser().setUserName(reader.nextString());
                    else if (replyName.equalsIgnoreCase("reply_role_id"))
                        reply.getReplyUser().setRoleId(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("repliers_name")) //我回复的人
                        reply.getReplierUser().setUserName(reader.nextString());
                    else if (replyName.equalsIgnoreCase("repliers_role_id"))
                        reply.getReplierUser().setRoleId(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("repliers_id"))
                        reply.getReplierUser().setId(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("reply_list"))
                    {
                        // A fresh list is made for each reply_list key, so if the key repeats, the
                        // later array replaces the earlier one.
                        List<Reply> list = new ArrayList<>();
                        if (reader.peek() != JsonToken.BEGIN_ARRAY)
                        {
                            reader.skipValue();
                            // continue skips setReplyList, so a non-array reply_list leaves
                            // replyList null.
                            continue;
                        }
                        reader.beginArray();
                        while (reader.hasNext())
                        {
                            // Recursive call: each nested element is a full Reply and may carry
                            // its own reply_list. For example, a reply with two answers, one of
                            // which has one answer, gives a list of two, with one inner list of
                            // one.
                            list.add(Reply.parse(reader));
                        }
                        reader.endArray();
                        reply.setReplyList(list);
                    }
                    else if (replyName.equalsIgnoreCase("cus_p"))
                        reply.setCustomPoint(reader.nextInt());
                    else if (replyName.equalsIgnoreCase("sys_p"))
                        reply.setSystemPoint(reader.nextInt());
                    else
                        reader.skipValue();
                }
                reader.endObject();
            }
        } catch (IOException e) {
            // A nested parse wraps its own IOException, and that AppException passes through this
            // catch untouched; the partly filled reply is discarded.
            e.printStackTrace();
            throw AppException.json(e);
        }
        return reply;
    }

    public int getCustomPoint() {
        return customPoint;
    }

    public void setCustomPoint(int customPoint) {
        this.customPoint = customPoint;
    }

    public int getSystemPoint() {
        return systemPoint;
    }

    public void setSystemPoint(int systemPoint) {
        this.systemPoint = systemPoint;
    }
}
