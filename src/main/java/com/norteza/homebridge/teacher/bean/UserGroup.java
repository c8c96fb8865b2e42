/*
 * Pairs a group name with its list of users for contact grouping; both fields are null until set,
 * and the list is stored as given, not copied.
 */
package com.norteza.homebridge.teacher.bean;

import java.util.List;

/**
 * 联系人分组
 */
public class UserGroup {
    private String groupName;
    private List<User> userList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
