package com.norteza.homebridge.teacher.db.dao;

import com.norteza.homebridge.teacher.bean.User;

import java.util.List;

public interface UserDao {
    void BatchInsert(List<User> users);

    void DeleteAll();

    List<User> QueryForClassId(Integer id);

    List<User> QueryForType(Integer typeId);

    User QueryForId(Integer id);

    void updateUser(User user);
}
