/*
 * Describes an available app version, parsed from a JSON object into version name and code,
 * download url, description and a must-update flag. IsMustUpdate turns the stored flag into a
 * boolean by comparing it with Constain.YES.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

public class Update extends BaseEntity {

	private String VersionName;
	private int VersionCode;
	private String Des;
	private String url;
	private int mustUpdate;


	@Override
	public Update parse(JsonReader reader, Context context) throws AppException {
		// Filled and returned as a new object; fields whose keys are missing or null keep null or
		// 0.
		Update update = new Update();
		try {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();

                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                        continue;
                    }

                    // Key mapping: primary_version to VersionName as text, sub_version to
                    // VersionCode as an int, describe to Des and ismust_update to mustUpdate.
                    if (name.equalsIgnoreCase("primary_version"))
                    {
                        update.setVersionName(reader.nextString());
                    } else if (name.equalsIgnoreCase("sub_version")) {

                        update.setVersionCode(reader.nextInt());
                    } else if (name.equalsIgnoreCase("url")) {
                        update.setUrl(reader.nextString());
                    } else if (name.equalsIgnoreCase("describe")) {
                        update.setDes(reader.nextString());
                    }else if (name.equalsIgnoreCase("ismust_update"))
                    {
                        // The flag is read with nextInt, so the server must send a number here
                        // rather than a boolean.
                        update.setMustUpdate(reader.nextInt());
                    }else {
                        reader.skipValue();
                    }
                }

                reader.endObject();
            } else {
                // A non-object value is consumed and an empty Update is returned.
                reader.skipValue();
            }
            return update;
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}

	}

    public boolean IsMustUpdate()
    {
        // Only a value equal to Constain.YES counts as required; every other stored int means the
        // update is optional.
        return mustUpdate== Constain.YES;
    }

	public int getMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(int mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public String getDes() {
		return Des;
	}

	public void setDes(String des) {
		Des = des;
	}

	public int getVersionCode() {
		return VersionCode;
	}

	public void setVersionCode(int versionCode) {
		VersionCode = versionCode;
	}

	public String getVersionName() {
		return VersionName;
	}

	public void setVersionName(String versionName) {
		VersionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
