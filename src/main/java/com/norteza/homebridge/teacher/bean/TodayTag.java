/*
 * Combines a class tag and a list of custom tags, parsed from the class and custom keys of a JSON
 * object by delegating to CustomTag.parseObject and CustomTagList.parseObject.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

public class TodayTag extends BaseEntity {

	private CustomTag classTag;
	private CustomTagList custom;

	public CustomTag getClassTag()
	{
		return classTag;
	}
	
	
	public void setClassTag (CustomTag classTag)
	{
		this.classTag = classTag;
	}
	
	public CustomTagList getCustom() {
		return custom;
	}

	public void setCustom(CustomTagList custom) {
		this.custom = custom;
	}

	@Override
	public TodayTag parse(JsonReader reader, Context context)
			throws AppException {
		// Results go into a new instance; the receiver is left unchanged, and a non-object value
		// gives an empty TodayTag with both fields null.
		TodayTag todayTag = new TodayTag();
		try {
			if (reader.peek() == JsonToken.BEGIN_OBJECT) {

				reader.beginObject();

				while (reader.hasNext()) {
					String key = reader.nextName();
					// Null values are skipped so the matching tag stays null.
					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
						continue;
					}
					if (key.equalsIgnoreCase("class")) {
						todayTag.setClassTag(CustomTag.parseObject(reader, context));
					} else if (key.equalsIgnoreCase("custom")) {
						todayTag.setCustom(CustomTagList.parseObject(reader, context));
					} else {
						reader.skipValue();
					}					
				}
				reader.endObject();
			} else {
				reader.skipValue();
			}
			return todayTag;

		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

	public static TodayTag parseObject(JsonReader reader, Context context)
			throws AppException {

		// This instance only serves to call parse, which builds and returns another TodayTag.
		TodayTag article = new TodayTag();

		return article.parse(reader, context);
	}
}
