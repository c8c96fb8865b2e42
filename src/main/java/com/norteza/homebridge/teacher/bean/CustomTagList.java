/*
 * Reads a JSON array of custom tags, parsing each element with CustomTag.parseObject. The result
 * is always a new CustomTagList, so callers must use the returned value.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CustomTagList extends BaseEntity{

	private List<CustomTag> customTagList = new ArrayList<CustomTag>();

	public List<CustomTag> getCustomTagList() {
		return customTagList;
	}

	public void setCustomTagList(List<CustomTag> customTagList) {
		this.customTagList = customTagList;
	}

	@Override
	public CustomTagList parse(JsonReader ar,Context con) throws AppException
	{
		// The receiver is never filled. A value that is not an array is skipped, and an empty new
		// list is returned.
		CustomTagList c=new CustomTagList();
		try {
			if(ar.peek()!=JsonToken.BEGIN_ARRAY){
				ar.skipValue();
			}else
			{ar.beginArray();
			while(ar.hasNext()){
				
				// Elements are appended in the order they appear in the array.
				c.getCustomTagList().add(CustomTag.parseObject(ar,con));
			}
			ar.endArray();
			}
			
		}catch(IOException e){
	    	 e.printStackTrace();
	    	 throw AppException.json(e);
	     }
		
		return c;
		
	}
	public static CustomTagList parseObject(JsonReader ar,Context con) throws AppException
	{
		CustomTagList c=new CustomTagList();
		return c.parse(ar, con);
	}

}
