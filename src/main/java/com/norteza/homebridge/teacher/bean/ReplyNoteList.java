/*
 * Reads a JSON array of reply notes into a list, handing each element to ReplyNote.parse; a
 * non-array value is skipped and yields an empty list, and read errors are rethrown as
 * AppException.json.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReplyNoteList extends Entity {
	private List<ReplyNote>  replyList= new ArrayList<ReplyNote>();


	@Override
	public ReplyNoteList parse(JsonReader reader, Context context)
			throws AppException {
		// A fresh instance is filled and returned, so the receiver's own list is left untouched.
		ReplyNoteList entity = new ReplyNoteList();
		try {
			if (reader.peek() == JsonToken.BEGIN_ARRAY)
			{
				reader.beginArray();
				while (reader.hasNext()) 
				{
					entity.getReplyList().add(ReplyNote.parse(reader));
				}
				reader.endArray();
			}
			else
			{
				reader.skipValue();
			}
			return entity;
			
		} catch (IOException e) {
			e.printStackTrace();
			throw  AppException.json(e);
		}
	}


	public List<ReplyNote> getReplyList() {
		return replyList;
	}


	public void setReplyList(List<ReplyNote> replyList) {
		this.replyList = replyList;
	}
}
