package com.norteza.homebridge.teacher.db.dao;

import com.norteza.homebridge.teacher.bean.Push;

import java.util.List;

public interface PushDao {
    long countByType(int... type);

    long countByTypeWithUserId(int userId, int... type);

    long countReply(int moduleId, int moduleType);

    long countByModuleType(int type, int... moduleType);

    long countByModuleTypeWithUserId(int userId, int type, int... moduleType);

    void clearMsg(int id);

    long countMsg(int id);

    void clearNewByType(int... type);

    void clearReplyByType(int... type);

    void Insert(Push push);

    List<Push> getReplyID(int type);

    void deleteReply(List<Push> pushs);

    void deleteForAll();

    void deleteReply(int type, int moduleId);

    long msgAllCount();
}
