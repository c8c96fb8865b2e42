/*
 * Holds a list of Relate entries plus a Result carrying errcode and message, and offers two entry
 * points. The static parse(InputStream) reads a wrapper object: its content key holds the array,
 * its errcode and message keys fill validate, and a finally block closes the stream. The instance
 * parse(JsonReader, Context) reads a bare array instead. Both return a new RelateList and hand
 * each element to Relate.parse.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 文章关联对象list
 */
public class RelateList extends BaseEntity {
    private List<Relate> relateList = new ArrayList<Relate>();
    private Result validate = new Result();

    public List<Relate> getRelateList() {
        return relateList;
    }

    public void setRelateList(List<Relate> relateList) {
        this.relateList = relateList;
    }

    public Result getValidate() {
        return validate;
    }

    public void setValidate(Result validate) {
        this.validate = validate;
    }

    public static RelateList parse(InputStream in) throws AppException, IOException{
        RelateList relatelist = new RelateList();
        try {
            // No charset is passed, so InputStreamReader decodes with the platform default.
            JsonReader reader = new JsonReader(new InputStreamReader(in));
            if(reader.peek() != JsonToken.BEGIN_OBJECT){
                reader.skipValue();
                // A non-object top-level value returns an empty list with validate left at its
                // defaults, and the finally block still closes the stream.
                return relatelist;
            }
            reader.beginObject();
            while (reader.hasNext()) {
                String vName = reader.nextName();
                if (reader.peek() == JsonToken.NULL)
                {
                    reader.skipValue();
                    continue;
                }
                if (vName.equalsIgnoreCase("errcode"))
                {
                    relatelist.getValidate().setErrcode(reader.nextInt());
                }
                else if (vName.equalsIgnoreCase("message"))
                {
                    relatelist.getValidate().setMessage(reader.nextString());
                }
                else if (vName.equalsIgnoreCase("content"))
                {
                    // The content value is entered with beginArray directly, so anything other
                    // than an array makes beginArray fail; a null value was already skipped above.
                    reader.beginArray();
                    while (reader.hasNext()){
                        relatelist.getRelateList().add(Relate.parse(reader));
                    }
                    reader.endArray();
                }
                else
                {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        } finally
        {
            // Runs on every path, including the early return and after an AppException is thrown.
            in.close();
        }

        return relatelist;
    }


    @Override
    public RelateList parse(JsonReader reader, Context context) throws AppException {
        // Unlike the stream version, this variant leaves validate untouched and expects the array
        // itself rather than a wrapper object.
        RelateList relatelist = new RelateList();
        try {
            if (reader.peek() != JsonToken.BEGIN_ARRAY){
                reader.skipValue();
            }else {
                reader.beginArray();
                while (reader.hasNext()){
                    relatelist.getRelateList().add(Relate.parse(reader));
                }
                reader.endArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return relatelist;
    }
}
