/*
 * Daily menu read from one JSON object into its five meal strings. Each JSON key is mapped to a
 * field, and two keys map to fields with different names. The static parse creates a new Cook and
 * fills it through the instance parse, which fills and returns the receiver.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;

/**
 * 食谱
 */
public class Cook extends BaseEntity {
    private String dinner;
    /**
     * Filled from the addone key.
     */
    private String breakdot;
    private String breakfast;
    /**
     * Filled from the addtwo key.
     */
    private String lunchdot;
    private String lunch;

    public String getDinner() {
        return dinner;
    }

    public void setDinner(String dinner) {
        this.dinner = dinner;
    }

    public String getLunchdot() {
        return lunchdot;
    }

    public void setLunchdot(String lunchdot) {
        this.lunchdot = lunchdot;
    }

    public String getLunch() {
        return lunch;
    }

    public void setLunch(String lunch) {
        this.lunch = lunch;
    }

    public String getBreakdot() {
        return breakdot;
    }

    public void setBreakdot(String breakdot) {
        this.breakdot = breakdot;
    }

    public String getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(String breakfast) {
        this.breakfast = breakfast;
    }

    /**
     * Passes a null context, which the instance parse does not read.
     */
    public static Cook parse(JsonReader ar) throws AppException {
        return new Cook().parse(ar,null);
    }

	/**
	 * Fills the receiver in place. A value that is not an object is skipped and leaves every field
	 * as it was. A JSON null also leaves that field's earlier value unchanged.
	 */
	@Override
	public   Cook parse(JsonReader ar,Context ctx) throws AppException {
		try {
			if(ar.peek()!=JsonToken.BEGIN_OBJECT){
			    ar.skipValue();
			}else{
				ar.beginObject();
				while(ar.hasNext()){
					String name=ar.nextName();
					if(ar.peek()==JsonToken.NULL){
						ar.skipValue();
						continue;
					}
                     if (name.equalsIgnoreCase("breakfast")){
                    	 setBreakfast(ar.nextString());
					}
                     else if(name.equalsIgnoreCase("addone")){
                    	 setBreakdot( ar.nextString());
                     }
                     else if(name.equalsIgnoreCase("lunch")){
                    	 setLunch(ar.nextString());
                     }else if(name.equalsIgnoreCase("addtwo")){
                    	 setLunchdot(ar.nextString());
                     }else if(name.equalsIgnoreCase("dinner")){
                    	 setDinner(ar.nextString());
                     }
                     else{
                    	 // Unknown keys are skipped so the reader stays on the next name.
                    	 ar.skipValue();
                     }
				}

				ar.endObject();
			}
		
		}catch(IOException e){
			e.printStackTrace();
			throw  AppException.json(e);
		}
		return this;
	}

}
