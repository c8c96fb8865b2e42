/*
 * Builds an Evaluate by parsing an Article and copying its id, title, content and time into a new
 * instance. replyCount starts at 0 and is set afterwards through setReplyCount.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;

import com.norteza.homebridge.teacher.app.AppException;

/**
 * 月评/期评: 以Article的格式解析, 另带本地未读回复数
 */
public class Evaluate extends Article {
    private long replyCount;

    public long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(long replyCount) {
        this.replyCount = replyCount;
    }

    public static Evaluate parse(JsonReader r) throws AppException {
        // Passes a null context to parseObject. Article fields other than the four copied below
        // are not carried over.
        Article a = Article.parseObject(r, null);
        Evaluate e = new Evaluate();
        e.setId(a.getId());
        e.setTitle(a.getTitle());
        e.setContent(a.getContent());
        e.setTime(a.getTime());
        return e;
    }
}
