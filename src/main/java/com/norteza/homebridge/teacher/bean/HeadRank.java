/*
 * Holds the user's points and school-wide rank, filled in place by parse from one JSON object
 * whose keys are matched without regard to case.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 我的积分与全园排名
 */
public class HeadRank extends BaseEntity {
    private int points;
    private int inschool;

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getInschool() {
        return inschool;
    }

    public void setInschool(int inschool) {
        this.inschool = inschool;
    }

    @Override
    public HeadRank parse(JsonReader r, Context ctx) throws AppException {
        try {
            // A non-object value, null included, is skipped and both fields stay 0.
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return this;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // A null value or an unknown key is skipped, so the field keeps its previous
                // value; nextInt also accepts a numeric string such as "12".
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("points")) points = r.nextInt();
                else if (key.equalsIgnoreCase("inschool")) inschool = r.nextInt();
                else r.skipValue();
            }
            r.endObject();
            return this;
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
    }
}
