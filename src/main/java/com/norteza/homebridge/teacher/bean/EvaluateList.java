/*
 * Collects a JSON array of evaluations into a list by handing each element to Evaluate.parse.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;

public class EvaluateList extends BaseEntity {
    private ArrayList<Evaluate> evaluates = new ArrayList<Evaluate>();

    public ArrayList<Evaluate> getEvaluates() {
        return evaluates;
    }

    public void setEvaluates(ArrayList<Evaluate> evaluates) {
        this.evaluates = evaluates;
    }

    @Override
    public EvaluateList parse(JsonReader reader, Context ctx)
            throws AppException {

        try {
            // Parsing fills this instance rather than a new one, and elements are appended, so
            // calling parse twice on the same object accumulates both arrays.
            EvaluateList evaluateList = this;
            // When the value is not an array, it is skipped and null is returned, unlike the
            // sibling list classes that return this.
            if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                reader.skipValue();
                evaluateList = null;
            } else {
                reader.beginArray();
                while (reader.hasNext()) {
                    getEvaluates().add(Evaluate.parse(reader));
                }
                reader.endArray();

            }
            return evaluateList;

        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }

    }

}
