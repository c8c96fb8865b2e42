/*
 * Collects a JSON array into a list of FavoriteImage objects, reading each element with
 * FavoriteImage.parse.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FavoriteList extends BaseEntity {
    private List<FavoriteImage> imageList = new ArrayList<FavoriteImage>();

    @Override
    public FavoriteList parse(JsonReader jsonReader, Context ctx) throws AppException {

        try {
            // A non-array value is skipped, and this is still returned with its list unchanged, so
            // a fresh instance yields an empty list rather than null.
            if (jsonReader.peek() != JsonToken.BEGIN_ARRAY) {
                jsonReader.skipValue();
            } else {

                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    // Appends to the existing list, so repeated parse calls on one instance
                    // accumulate.
                    getImageList().add(FavoriteImage.parse(jsonReader));
                }
                jsonReader.endArray();

            }
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }

    public List<FavoriteImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<FavoriteImage> imageList) {
        this.imageList = imageList;
    }

}
