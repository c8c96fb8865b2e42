/*
 * Parses a whole response stream shaped as an object with errcode, message and content into an
 * ObjResult, building the content with an entity class the caller supplies. errcode and message go
 * to setters inherited from Result. content is handed to a new instance of contentObj, whose parse
 * reads the nested object or array.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ObjResult<T extends BaseEntity> extends Result {

    private T conObj;

    public T getConObj() {
        return conObj;
    }

    public void setConObj(T conObj) {
        this.conObj = conObj;
    }

    /**
     * contentObj needs an accessible no-argument constructor, since it is created with
     * newInstance; failures there are rethrown as AppException. The stream is closed in finally on
     * every path, and an IOException from that close propagates as declared.
     */
    public static <T extends BaseEntity> ObjResult<T> parseObject(InputStream in, Class<? extends BaseEntity> contentObj, Context ctx)
            throws AppException, IOException {
        ObjResult<T> objModel = new ObjResult<T>();
        JsonReader jsonReader;
        String key = null;
        try {
            jsonReader = new JsonReader(new InputStreamReader(in));
            if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
                jsonReader.skipValue();
            } else {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    key = jsonReader.nextName();
                    if (jsonReader.peek() == JsonToken.NULL) {

                        jsonReader.skipValue();
                    } else if (key.equalsIgnoreCase("errcode")) {
                        objModel.setErrcode(jsonReader.nextInt());
                    } else if (key.equalsIgnoreCase("message")) {
                        objModel.setMessage(jsonReader.nextString());
                    } else if (key.equalsIgnoreCase("content")) {
                        // Only an object or array is passed to the entity; a scalar content is
                        // skipped, leaving conObj null. The result is cast unchecked to T, so a
                        // mismatched contentObj shows up only where conObj is later used.
                        if (jsonReader.peek() == JsonToken.BEGIN_OBJECT || jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                            objModel.setConObj((T) contentObj.newInstance().parse(jsonReader, ctx));
                        } else {
                            jsonReader.skipValue();
                        }
                    } else if (key.equalsIgnoreCase("errorcod")) {
                        objModel.setErrcode(jsonReader.nextInt());
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw AppException.json(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw AppException.json(e);
        } finally {
            in.close();
        }

        return objModel;
    }

}
