package com.norteza.homebridge.teacher.db.dao;

import com.norteza.homebridge.teacher.bean.Tag;

import java.util.List;

public interface TagDao {
    void DeleteAll();

    void BatchInsert(List<Tag> tags);

    List<Tag> QueryForType(Integer type);
}
