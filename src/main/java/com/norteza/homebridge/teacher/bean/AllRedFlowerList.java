/*
 * Groups two RedFlowerList values, one for today and one for history. The constructor gives each a
 * new empty list, so both getters return a list until a setter stores another value, which may be
 * null.
 */
package com.norteza.homebridge.teacher.bean;

/**
 * RedFlowerList的列表
 *
 */
public class AllRedFlowerList{
    private RedFlowerList todayFlower;
    private RedFlowerList historyFlower;

    public AllRedFlowerList() {
        todayFlower =new RedFlowerList();
        historyFlower =new RedFlowerList();
    }

    public RedFlowerList getTodayFlower() {
        return todayFlower;
    }

    public void setTodayFlower(RedFlowerList todayFlower) {
        this.todayFlower = todayFlower;
    }

    public RedFlowerList getHistoryFlower() {
        return historyFlower;
    }

    public void setHistoryFlower(RedFlowerList historyFlower) {
        this.historyFlower = historyFlower;
    }
}
