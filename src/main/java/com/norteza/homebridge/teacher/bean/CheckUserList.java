/*
 * Teacher-side attendance summary read from one JSON object into this instance. It holds two
 * counts taken as given from the JSON and two lists of Users, filled with User.parseObject from
 * check_list and uncheck_list. The counts are not derived from the list sizes, so the two can
 * disagree.
 */
package com.norteza.homebridge.teacher.bean;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import com.norteza.homebridge.teacher.app.AppException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 出勤用户列表(老师端)
 */
public class CheckUserList extends BaseEntity{

    private int members;//成员总数

    private int checks;//出勤人数

    /**
     * Users in check_list. There is no setter, so the list is only filled by parse appending to
     * it.
     */
    private ArrayList<User> checkList = new ArrayList<>();

    /**
     * Users in uncheck_list, filled the same way as checkList.
     */
    private ArrayList<User> unCheckList = new ArrayList<>();

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public int getChecks() {
        return checks;
    }

    public void setChecks(int checks) {
        this.checks = checks;
    }

    public ArrayList<User> getCheckList() {
        return checkList;
    }

    public ArrayList<User> getUnCheckList() {
        return unCheckList;
    }

    /**
     * Fills the receiver and returns it. A second call overwrites both counts but appends to both
     * lists, so earlier users stay. A top-level value that is not an object is skipped, and
     * nothing changes.
     */
    @Override
    public CheckUserList parse(JsonReader ar,Context ctx) throws AppException
    {
        try {

            if(ar.peek()!=JsonToken.BEGIN_OBJECT){
                ar.skipValue();
            }else{
                ar.beginObject();
                while(ar.hasNext()){
                    String name=ar.nextName();
                    if(ar.peek()== JsonToken.NULL){
                        ar.skipValue();
                        continue;
                    }
                    // member_count goes to members and real_count goes to checks.
                    if(name.equalsIgnoreCase("member_count")){
                        setMembers(ar.nextInt());
                    }else if (name.equalsIgnoreCase("real_count")){
                        setChecks(ar.nextInt());
                    }else if (name.equalsIgnoreCase("check_list")){
                        // Elements are parsed in order by User.parseObject and appended.
                        ar.beginArray();
                        while(ar.hasNext()){
                            getCheckList().add(User.parseObject(ar));
                        }
                        ar.endArray();
                    }else if(name.equalsIgnoreCase("uncheck_list")){
                        ar.beginArray();
                        while(ar.hasNext()){
                            getUnCheckList().add(User.parseObject(ar));
                        }
                        ar.endArray();
                    }else{
                        ar.skipValue();
                    }
                }
                ar.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw AppException.json(e);
        }
        return this;
    }

}
