/*
 * Reads a JSON array of replies into a list, delegating each element to HomeReply.parse.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;

public class HomeReplyList extends BaseEntity {
    private ArrayList<HomeReply> replies = new ArrayList<HomeReply>();

    @Override
    public HomeReplyList parse(JsonReader jsonReader, Context ctx) throws AppException {

        try {
            // Anything other than an array is consumed and skipped; the method still returns this,
            // whose list is empty on a fresh instance.
            if (jsonReader.peek() != JsonToken.BEGIN_ARRAY) {
                jsonReader.skipValue();
            } else {

                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    // Elements are added to the current list rather than a new one, so parsing
                    // twice keeps the earlier replies.
                    getReplies().add(HomeReply.parse(jsonReader));
                }
                jsonReader.endArray();

            }
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }

    public ArrayList<HomeReply> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<HomeReply> replies) {
        this.replies = replies;
    }

}
