/*
 * Attendance list that reads a JSON array of day records into its own checks list. Each element is
 * parsed by Check.parse, and the same instance is returned so calls can be chained.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 出勤表列表（老师和家长）
 */
public class CheckList extends Entity {

    /**
     * Created empty and only appended to by parse. Storing null through setChecks makes the next
     * parse throw.
     */
    private ArrayList<Check> checks = new ArrayList<>();

    public ArrayList<Check> getChecks() {
        return checks;
    }

    public void setChecks(ArrayList<Check> checks) {
        this.checks = checks;
    }

    /**
     * Fills this instance and appends to checks, so a second parse adds to the earlier entries. A
     * non-array value is skipped.
     */
    @Override
    public CheckList parse(JsonReader ar, Context ctx) throws AppException {

        try {
            if (ar.peek() == JsonToken.BEGIN_ARRAY) {
                ar.beginArray();
                while (ar.hasNext()) {
                    // A null context is passed, which Check.parse does not use. A non-object
                    // element adds a null entry.
                    getChecks().add(Check.parse(ar, null));
                }
                ar.endArray();
            } else {
                ar.skipValue();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return this;
    }
}
