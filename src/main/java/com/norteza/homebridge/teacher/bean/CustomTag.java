package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * Custom tag with an id and a text, read from one JSON object. Both parse and the static
 * parseObject return a new instance and leave the receiver unchanged.
 */
public class CustomTag extends BaseEntity{


	private int custom_id;

	private String daily_contents;

	public int getCustom_id() {
		return custom_id;
	}

	public void setCustom_id(int custom_id) {
		this.custom_id = custom_id;
	}

	public String getDaily_contents() {
		return daily_contents;
	}

	public void setDaily_contents(String daily_contents) {
		this.daily_contents = daily_contents;
	}

	@Override
	public CustomTag parse(JsonReader ar,Context con) throws AppException
	{
		// Works on a separate instance. A value that is not an object is skipped, and an empty tag
		// is returned.
		CustomTag article=new CustomTag();
	     try {
	    	 if(ar.peek()!=JsonToken.BEGIN_OBJECT){
	    		 ar.skipValue();
	    		 return article;
	    	 }
	    	 ar.beginObject();
	    	 while(ar.hasNext()){
	    		 String key=ar.nextName();	    	  
                 // JSON nulls are skipped, so custom_id keeps its default 0 and daily_contents
                 // stays null.
                 if(ar.peek()==JsonToken.NULL)
                 {
               	 ar.skipValue();   
               	 continue;
                 }
	    		 if(key.equalsIgnoreCase("custom_id"))
	    			 article.setCustom_id(ar.nextInt());
	    		     else if(key.equalsIgnoreCase("daily_contents"))
	    		    	 article.setDaily_contents(ar.nextString());
	    		     else
	    		     ar.skipValue();
	    	 }
	    	 ar.endObject();
	     }catch(IOException e){
	    	 e.printStackTrace();
	    	 throw AppException.json(e);
	     }

		return article;
	}
	
	/**
	 * Creates a throwaway CustomTag only to call parse, and returns the separate instance.
	 */
	public static CustomTag parseObject(JsonReader ar,Context con) throws AppException
	{
		CustomTag article=new CustomTag();
	return article.parse(ar, con);
	}
}
