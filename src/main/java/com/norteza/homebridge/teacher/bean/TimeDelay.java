/*
 * Reads three integer settings from a nested time object inside the response object, returning
 * them as a new TimeDelay or null.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

public class TimeDelay extends BaseEntity {

	private int msg;
	private int article;
	private int maxLife;

	@Override
	public TimeDelay parse(JsonReader reader, Context ctx) throws AppException {
		// Stays null unless a time key is seen, so a response without one, or a non-object
		// response, yields null.
		TimeDelay obj = null;

		try {
			if (reader.peek() == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				while (reader.hasNext()) {
					String key = reader.nextName();

					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
						continue;
					}
					if (key.equalsIgnoreCase("time")) {
						// A new object is made for every time key, so if the key repeats only the
						// last one's values are returned.
						obj = new TimeDelay();
						if (reader.peek() == JsonToken.BEGIN_OBJECT) {
							reader.beginObject();
							while (reader.hasNext()) {
								String fieldName = reader.nextName();
								if (reader.peek() == JsonToken.NULL) {
									reader.skipValue();
									continue;
								}
								if (fieldName.equalsIgnoreCase("msg")) {
									obj.setMsg(reader.nextInt());
								} else if (fieldName.equalsIgnoreCase("article")) {
									obj.setArticle(reader.nextInt());
								} else if (fieldName
										.equalsIgnoreCase("maxtime")) {
									obj.setMaxLife(reader.nextInt());
								} else {
									reader.skipValue();
								}
							}
							reader.endObject();
						} else {
							// "time" is not an object: it is skipped and the delay stays empty
							reader.skipValue();
						}
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} else {
				reader.skipValue();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		// Returned outside the try; an IOException is rethrown as AppException instead.
		return obj;
	}

	public int getMsg() {
		return msg;
	}

	public void setMsg(int msg) {
		this.msg = msg;
	}

	public int getArticle() {
		return article;
	}

	public void setArticle(int article) {
		this.article = article;
	}

	public int getMaxLife() {
		return maxLife;
	}

	public void setMaxLife(int maxLife) {
		this.maxLife = maxLife;
	}

}
