/*
 * ORMLite table row recording one received push, kept locally for unread counting; the
 * six-argument constructor sets every column except the generated id.
 */
package com.norteza.homebridge.teacher.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收到的推送, 用于未读计数; type 993 私信(senderId), 65 回复(moduleType/moduleId)
 */
@DatabaseTable
public class Push {
    /**
     * Assigned by ORMLite when the row is created, so it is 0 on objects built with either
     * constructor until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int type;
    @DatabaseField
    private int rlId;
    @DatabaseField
    private int loginId;
    @DatabaseField
    private int moduleType;
    @DatabaseField
    private int moduleId;
    @DatabaseField
    private int senderId;

    /**
     * ORMLite needs a no-argument constructor to build rows read back from the table.
     */
    public Push() {
    }

    public Push(int type, int rlId, int loginId, int moduleType, int moduleId, int senderId) {
        this.type = type;
        this.rlId = rlId;
        this.loginId = loginId;
        this.moduleType = moduleType;
        this.moduleId = moduleId;
        this.senderId = senderId;
    }

    public int getModuleId() {
        return moduleId;
    }
}
