/*
 * One attendance day. parse reads check_time, status and date from a JSON object. Setting a status
 * also picks a background color resource through setStatus, so status and backgroundRes change
 * together. Check is Serializable but does not extend BaseEntity, so the only entry point is the
 * static parse.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * 出勤表(老师和家长端)
 */

public class Check implements Serializable{

    /**
     * 默认
     */
    public final static int DEFAULT = 0;
    /**
     * 已签到
     */
    public final static int CHECKED = 1;
    /**
     * 已编辑
     */
    public final static int EDITED = 2;
    /**
     * 未签到
     */
    public final static int UNCHECKED = 3;

    /**
     * Raw long taken from check_time with no unit conversion.
     */
    private long checkTime;

    /**
     * parse never sets day, so it stays 0 unless a caller sets it.
     */
    private int day;
    private int status;
    private Date date;
    /**
     * Color resource id derived in setStatus. It is not read from JSON.
     */
    private int backgroundRes;

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps status to a color. DEFAULT gives transparent. CHECKED and EDITED share MainBaseColor.
     * UNCHECKED gives holo_red_dark, so setStatus(3) paints the day red. Any other value updates
     * status but keeps the previous backgroundRes.
     */
    public void setStatus(int status) {
        this.status = status;
        switch (status){
            case DEFAULT:
                setBackgroundRes(android.R.color.transparent);
                break;
            case EDITED:
            case CHECKED:
                setBackgroundRes(R.color.MainBaseColor);
                break;
            case UNCHECKED:
                setBackgroundRes(android.R.color.holo_red_dark);
                break;
        }
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public static Check parse(JsonReader ar, Context ctx) throws AppException {
        Check check=new Check();
        try {
            if(ar.peek()!=JsonToken.BEGIN_OBJECT){
                // consume the value so callers iterating an array can advance
                ar.skipValue();
                // A value that is not an object yields null. CheckList adds the result as is, so
                // its list can hold null entries.
                check=null;
            }else{
                ar.beginObject();
                while(ar.hasNext()){
                    String key=ar.nextName();
                    if(ar.peek()==JsonToken.NULL){
                        ar.skipValue();
                        continue;
                    }
                    if(key.equalsIgnoreCase("check_time")){
                        check.setCheckTime(ar.nextLong());
                    }else if (key.equalsIgnoreCase("status")){
                        // Goes through setStatus, so backgroundRes is set at the same time as
                        // status.
                        check.setStatus(ar.nextInt());
                    }else if (key.equalsIgnoreCase("date")){
                        // The date string is turned into a Date by StringUtils.toShortDate.
                        check.setDate(StringUtils.toShortDate(ar.nextString()));
                    }else
                    {
                        ar.skipValue();
                    }
                }

                ar.endObject();
            }

        }catch(IOException e){
            e.printStackTrace();
            throw  AppException.json(e);
        }
        return check;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }
}
