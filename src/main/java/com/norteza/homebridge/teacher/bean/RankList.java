/*
 * Reads a JSON object holding four ranking arrays, inalllocation, inselflocation, inschool and
 * inclass, into four lists of Rank. Each key is matched ignoring case, its array elements are
 * parsed one by one with Rank.parses, and any other key or a null value is skipped. parse fills
 * and returns the receiver itself.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RankList extends Entity {

    /**
     * The four lists start empty, so any list whose key is missing, null or not an array is
     * returned empty rather than null.
     */
    private List<Rank> inschool = new ArrayList<Rank>();
    private List<Rank> inclass = new ArrayList<Rank>();
    private List<Rank> inalllocation = new ArrayList<Rank>();
    private List<Rank> inselflocation = new ArrayList<Rank>();

    public List<Rank> getInschool() {
        return inschool;
    }

    public void setInschool(List<Rank> inschool) {
        this.inschool = inschool;
    }

    public List<Rank> getInclass() {
        return inclass;
    }

    public void setInclass(List<Rank> inclass) {
        this.inclass = inclass;
    }

    public List<Rank> getInalllocation() {
        return inalllocation;
    }

    public void setInalllocation(List<Rank> inalllocation) {
        this.inalllocation = inalllocation;
    }

    public List<Rank> getInselflocation() {
        return inselflocation;
    }

    public void setInselflocation(List<Rank> inselflocation) {
        this.inselflocation = inselflocation;
    }

    /**
     * Results accumulate: parse appends to the existing lists, so parsing a second object into the
     * same instance adds to what the first left. If a key appears twice, both arrays end up in the
     * same list.
     */
    @Override
    public RankList parse(JsonReader jsonReader, Context ctx) throws AppException {
        try {
            // A top-level value that is not an object is skipped, and the receiver is returned
            // with its lists unchanged.
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                jsonReader.skipValue();
            } else {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String key = jsonReader.nextName();
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.skipValue();
                    } else if (key.equalsIgnoreCase("inalllocation")) {
                        // The array check keeps a scalar or an object under this key from reaching
                        // beginArray, which would throw; such a value is skipped instead. The same
                        // guard repeats for each of the four keys.
                        if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                // The Context given to parse is passed on to Rank.parses for every
                                // element.
                                this.getInalllocation().add(
                                        Rank.parses(jsonReader, ctx));
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                    } else if (key.equalsIgnoreCase("inselflocation")) {
                        if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                this.getInselflocation().add(
                                        Rank.parses(jsonReader, ctx));
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                    } else if (key.equalsIgnoreCase("inschool")) {
                        if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                this.getInschool().add(
                                        Rank.parses(jsonReader, ctx));
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                    } else if (key.equalsIgnoreCase("inclass")) {
                        if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                this.getInclass().add(
                                        Rank.parses(jsonReader, ctx));
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                    } else {
                        // Keys other than the four are skipped whole, including nested objects or
                        // arrays, so the reader stays aligned for the next name.
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return this;
    }

}
