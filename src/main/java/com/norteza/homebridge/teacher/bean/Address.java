/*
 * Holds a shipping address and fills it from a JSON object read with a streaming JsonReader. parse
 * matches keys without regard to case, maps "shipping_address" to detail, and returns the same
 * instance. A value that is not an object is skipped and leaves the fields unchanged. Reader
 * IOExceptions are rethrown as a JSON-kind AppException.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 收货地址
 */
public class Address extends BaseEntity {
    private String detail;
    private String mobile;
    private String userName;
    private String zipCode;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public Address parse(JsonReader r, Context ctx) throws AppException {
        try {
            // Skipping the value leaves the reader after it, so a caller reading an enclosing
            // array or object can carry on.
            if (r.peek() != JsonToken.BEGIN_OBJECT) {
                r.skipValue();
                return this;
            }
            r.beginObject();
            while (r.hasNext()) {
                String key = r.nextName();
                // A null value is consumed here, so the field keeps its earlier value instead of
                // nextString failing on a NULL token.
                if (r.peek() == JsonToken.NULL) r.skipValue();
                else if (key.equalsIgnoreCase("shipping_address")) detail = r.nextString();
                else if (key.equalsIgnoreCase("mobile")) mobile = r.nextString();
                else if (key.equalsIgnoreCase("username")) userName = r.nextString();
                else if (key.equalsIgnoreCase("zipcode")) zipCode = r.nextString();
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
