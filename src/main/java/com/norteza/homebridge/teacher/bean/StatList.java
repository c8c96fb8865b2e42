/*
 * Reads a JSON array of stats into this instance's list via Stat.parse; a non-array value is
 * skipped, leaving the list unchanged.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StatList extends BaseEntity {
	private List<Stat> statList = new ArrayList<Stat>();

	@Override
	public StatList parse(JsonReader reader, Context ctx) throws AppException {
		// Unlike ReplyNoteList this fills the receiver itself, so parsing twice into one object
		// appends the second array to the first.
		StatList obj = this;
		try {
			if (reader.peek() == JsonToken.BEGIN_ARRAY) {
				reader.beginArray();
				while (reader.hasNext()) {
					obj.getStatList().add(Stat.parse(reader));
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
			return obj;
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
	}

	public List<Stat> getStatList() {
		return statList;
	}

	public void setStatList(List<Stat> statList) {
		this.statList = statList;
	}

}
