/*
 * Parses a server response object into an error code, message and content, reading the stream with
 * JsonReader and closing the stream in the finally block. Callers check OK() for success, where
 * only errcode 0 counts; because errcode starts at 1, a response with neither code key is treated
 * as a failure.
 */
package com.norteza.homebridge.teacher.bean;

import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Result {

	private int errcode = 1;
	private String message;
	private String content;

	/**
	 * 错误码为 0 时表示成功
	 */
		public boolean OK()
		{
			return errcode==0;
		}
	
	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errorcode) {
		this.errcode = errorcode;
	}

	
	
	
	public String getMessage() {
		// Falls back to the code as text, so errcode 1 with no message gives "1".
		return message!=null?message:String.valueOf(errcode);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	
	public static Result parse (InputStream inputStream) throws AppException, IOException  
	{
		Result result = new Result();
		
		try {
			JsonReader reader= new JsonReader(new InputStreamReader(inputStream));
			
			JsonToken p = reader.peek();
			if (p == JsonToken.BEGIN_OBJECT) {
				reader.beginObject();
				while (reader.hasNext()) { 
					
					String key = reader.nextName();
					
					if (reader.peek() == JsonToken.NULL) 
					{
						reader.skipValue();
						continue;
					}				
				
					// Keys match case-insensitively; both errcode and errorcod set the same code,
					// and whichever comes later in the object wins.
					if (key.equalsIgnoreCase("errcode")) 
					{
						result.setErrcode(reader.nextInt());
					
					}else if (key.equalsIgnoreCase("message")) 
					{		// 错误信息
						
						result.setMessage(reader.nextString());
					}
					else if(key.equalsIgnoreCase("content"))
					{
						// Content is kept as text: a number is read as an int and stored as its
						// decimal string, e.g. 42 becomes "42"; objects or arrays are skipped.
						if (reader.peek() == JsonToken.STRING) {
							result.setContent(reader.nextString());
						}else if (reader.peek()==JsonToken.NUMBER) {
							result.setContent(String.valueOf(reader.nextInt()));
						}else {
							reader.skipValue();
						}
					}else if (key.equalsIgnoreCase("errorcod")) 
					{
						result.setErrcode(reader.nextInt());
					
					}
					else {
						reader.skipValue();
					}
				}
				reader.endObject();
			}
			else
			{
				reader.skipValue();
			}
					
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		finally
		{
			inputStream.close();
		}
		
		return result;
		
	}
	
	
	
	@Override
	public String toString() {
		return String.format("RESULT: CODE:%d,MSG:%s", errcode,message);
	}
}
