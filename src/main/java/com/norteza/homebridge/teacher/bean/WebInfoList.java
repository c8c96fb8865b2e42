/*
 * Collects WebInfo items parsed from a JSON array into a list kept on the instance.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebInfoList extends Entity {
	/**
	 * Starts empty, so getInfoList returns null only after setInfoList is given null.
	 */
	private List<WebInfo> infoList=new ArrayList<WebInfo>();

	public List<WebInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<WebInfo> infoList) {
		this.infoList = infoList;
	}

	@Override
	public WebInfoList parse(JsonReader r, Context ctx) throws AppException {
		try {
			// Anything but an array is skipped and the list is returned as it stands.
			if (r.peek() == JsonToken.BEGIN_ARRAY)
			{
				r.beginArray();
			}
			else
			{
				r.skipValue();
				return this;
			}
			while (r.hasNext()) {
				// Items are appended, so parsing twice into one instance keeps the items from both
				// arrays.
				getInfoList().add(WebInfo.parse(r));
			}
			r.endArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return this;
	}
}
