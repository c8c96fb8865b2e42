package com.norteza.homebridge.teacher.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 魔法棒记下、尚未上传的红花
 */
@DatabaseTable
public class blueFlower {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String date;
    @DatabaseField
    private int sId;
    @DatabaseField
    private int tId;
    @DatabaseField
    private int type;

    public blueFlower() {
    }

    public blueFlower(String date, int studentId, int teacherId, int type) {
        this.date = date;
        this.sId = studentId;
        this.tId = teacherId;
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public int getsId() {
        return sId;
    }

    public int gettId() {
        return tId;
    }

    public int getType() {
        return type;
    }
}
