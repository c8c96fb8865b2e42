/*
 * Holds one homework item (its id, text, date and attached images) and fills itself from a JSON
 * object through parse. The images array is read element by element with ArticleImage.parse and
 * appended to the list, which starts empty and is never cleared.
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
 * 家庭作业; id 0 表示新作业
 */
public class Homewrok extends BaseEntity {
    /**
     * Left at 0 when the id key is absent or null, the same value used for a new homework.
     */
    private int id;
    private String content;
    private String date;
    private List<ArticleImage> images = new ArrayList<ArticleImage>();

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public List<ArticleImage> getImages() {
        return images;
    }

    @Override
    public Homewrok parse(JsonReader r, Context ctx) throws AppException {
        try {
            // A non-object value is consumed and parse returns this with nothing changed.
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return this;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("id")) id = r.nextInt();
                else if (key.equalsIgnoreCase("content")) content = r.nextString();
                else if (key.equalsIgnoreCase("date")) date = r.nextString();
                else if (key.equalsIgnoreCase("images")) {
                    // The images value must be an array, because beginArray fails on any other
                    // token; a null was already skipped above.
                    r.beginArray();
                    while (r.hasNext()) images.add(ArticleImage.parse(r));
                    r.endArray();
                } else r.skipValue();
            }
            r.endObject();
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }
}
