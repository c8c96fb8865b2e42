/*
 * Models a note with text, times, view and point counts, and an author, and reads it from one JSON
 * object. The static parse does the work, and the overridden instance parse only forwards to it,
 * so both return a new Note or null rather than filling the receiver. Equality and hashing go by
 * id alone, so hash-based collections treat notes with the same id as one.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

public class Note extends BaseEntity {
    private int id;
    private int view_times;
    private String title;
    private String content;
    private String startTime;
    private String endTime;
    /**
     * Both point counts start at 0 and keep that value when the cus_p or sys_p key is absent or
     * null.
     */
    private int cusPoint = 0;
    private int sysPoint = 0;
    /**
     * replyCount is set only through its setter; parse reads no key for it, so a parsed Note has 0
     * here.
     */
    private long replyCount;
    private String createTime;
    /**
     * author starts as an empty User, so parse can call getAuthor().setId without a null check;
     * only its id is filled from JSON.
     */
    private User author = new User();

    public int getView_times() {
        return view_times;
    }

    public void setView_times(int view_times) {
        this.view_times = view_times;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(long replyCount) {
        this.replyCount = replyCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns null when the current value is not a JSON object, after skipping it, so callers of
     * either parse must handle null. Keys match ignoring case, and unknown keys are skipped whole.
     */
    public static Note parse(JsonReader reader) throws AppException {
        Note note = new Note();
        try {
            if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                reader.skipValue();
                note = null;
            } else {
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    // A null value is skipped before the key is checked, leaving that field at its
                    // default: 0, null, or the initial point values.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else if (key.equalsIgnoreCase("id")) {
                        note.setId(reader.nextInt());
                    } else if (key.equalsIgnoreCase("title")) {
                        note.setTitle(reader.nextString());
                    } else if (key.equalsIgnoreCase("contents")) {
                        note.setContent(reader.nextString());
                    } else if (key.equalsIgnoreCase("starttime")) {
                        note.setStartTime(reader.nextString());
                    } else if (key.equalsIgnoreCase("endtime")) {
                        note.setEndTime(reader.nextString());
                    } else if (key.equalsIgnoreCase("author_id")) {
                        note.getAuthor().setId(reader.nextInt());
                    } else if (key.equalsIgnoreCase("view_times")) {
                        note.setView_times(reader.nextInt());
                    } else if (key.equalsIgnoreCase("cus_p")) {
                        note.setCusPoint(reader.nextInt());
                    } else if (key.equalsIgnoreCase("sys_p")) {
                        note.setSysPoint(reader.nextInt());
                    } else if (key.equalsIgnoreCase("createtime")) {
                        note.setCreateTime(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return note;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Note)) {
            return false;
        }
        Note note = (Note) obj;
        // Two notes with equal id are equal regardless of title or content; hashCode returns the
        // id, which keeps it consistent with this test.
        if (this.getId() == note.getId()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getId();
    }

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

    @Override
    public Note parse(JsonReader jsonReader, Context ctx)
            throws AppException {
        // The Context is not used, and the receiver is left untouched, since the static parse
        // builds and returns a separate Note.
        return parse(jsonReader);
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
