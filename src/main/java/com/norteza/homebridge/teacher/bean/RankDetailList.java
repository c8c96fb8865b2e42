/*
 * Turns a JSON array of score-history entries into a list of DetailRank, with one DetailRank.parse
 * call per element.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;

public class RankDetailList extends Entity {

    private ArrayList<DetailRank> detailRanks = new ArrayList<DetailRank>();

    public ArrayList<DetailRank> getDetailRanks() {
        return detailRanks;
    }

    @Override
    public Entity parse(JsonReader jsonReader, Context ctx) throws AppException {
        try {

            // A non-array value is skipped, and this is returned with its list unchanged.
            // DetailRank.parse returns an object even for a non-object element, so every array
            // element adds one entry.
            if (jsonReader.peek() != JsonToken.BEGIN_ARRAY) {
                jsonReader.skipValue();
            } else {
                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    getDetailRanks().add(DetailRank.parse(jsonReader));
                }
                jsonReader.endArray();
            }
            return this;

        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }

}
