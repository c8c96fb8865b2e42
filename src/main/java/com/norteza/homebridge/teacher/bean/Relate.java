/*
 * Describes an article relation plus the reply attached to it, and reads one from a JSON object in
 * a single static parse. Keys map to fields ignoring case, and the reply_name and reply_role_id
 * keys fill the embedded replyUser. Null values and unknown keys are skipped, and a non-object
 * value is skipped whole so that an empty Relate is returned.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.io.Serializable;

/**
 * 文章关联
 */
public class Relate implements Serializable {
    private int id; //relate_id
    private int articleId; //article_id
    private String articleTitle; //关联标题
    private String time;
    private String articleThumb; // 关联文章图片

    /**
     * Created eagerly so parse can call setters on it without a null check.
     */
    private User replyUser = new User();

    private String ReplyContent; // 回复内容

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

    public User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(User replyUser) {
        this.replyUser = replyUser;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleThumb() {
        return articleThumb;
    }

    /**
     * Only values containing a dot are stored; anything else is ignored and the previous value is
     * kept. A stored value that does not already begin with the fixed base address gets that
     * address and a slash put in front, so "img/a.jpg" becomes the base address followed by
     * "/img/a.jpg".
     */
    public void setArticleThumb(String articleThumb) {
        // 相对路径补全为完整地址
        if (articleThumb.contains("."))
        {
            this.articleThumb = !articleThumb.startsWith("http://www.school-portal.example:80") ? "http://www.school-portal.example:80/" + articleThumb : articleThumb;
        }
    }

    public String getReplyContent() {
        return ReplyContent;
    }

    public void setReplyContent(String replyContent) {
        ReplyContent = replyContent;
    }


    public static Relate parse(JsonReader reader) throws AppException {
        Relate relate = new Relate();
        try {
            if (reader.peek() != JsonToken.BEGIN_OBJECT)
            {
                reader.skipValue();
            }
            else {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (reader.peek() == JsonToken.NULL)
                    {
                        reader.skipValue();
                        continue;
                    }

                    // The mapping is crossed: the JSON key ar_id fills id, while the JSON key id
                    // belongs to the article and fills articleId, not the relation's own id.
                    if (name.equalsIgnoreCase("ar_id"))
                        relate.setId(reader.nextInt()); //relate_id
                    else if (name.equalsIgnoreCase("id"))
                        relate.setArticleId(reader.nextInt()); //article_id
                    else if (name.equalsIgnoreCase("thumb"))
                        relate.setArticleThumb(reader.nextString());
                    else if (name.equalsIgnoreCase("title"))
                        relate.setArticleTitle(reader.nextString());
                    else if (name.equalsIgnoreCase("reply_content"))
                        relate.setReplyContent(reader.nextString());
                    else if (name.equalsIgnoreCase("reply_time"))
                        relate.setTime(reader.nextString());
                    else if (name.equalsIgnoreCase("reply_name"))
                        relate.getReplyUser().setUserName(reader.nextString());
                    else if (name.equalsIgnoreCase("reply_role_id"))
                        relate.getReplyUser().setRoleId(reader.nextInt());
                    else
                        reader.skipValue();
                }
                reader.endObject();
            }
        } catch (IOException e) {
            // An IOException is printed and rethrown as AppException.json, and the partly filled
            // Relate is dropped.
            e.printStackTrace();
            throw AppException.json(e);
        }

        return relate;
    }

}
