/*
 * Parses a JSON array into Article items, one element per Article.parseObject call, and returns
 * itself. A non-array value is skipped and leaves the list as it was. Parsing again appends to the
 * same list rather than replacing it.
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
 * 文章列表 (JSON数组)
 */
public class ArticleList extends BaseEntity {
    private List<Article> list = new ArrayList<Article>();

    /**
     * Returns the field itself, so changes made by callers change this object's list.
     */
    public List<Article> getArticleList() {
        return list;
    }

    @Override
    public ArticleList parse(JsonReader r, Context ctx) throws AppException {
        try {
            if (r.peek() != JsonToken.BEGIN_ARRAY) {
                r.skipValue();
                return this;
            }
            r.beginArray();
            while (r.hasNext()) list.add(Article.parseObject(r, ctx));
            r.endArray();
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }
}
