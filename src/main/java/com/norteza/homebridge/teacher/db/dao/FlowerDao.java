package com.norteza.homebridge.teacher.db.dao;

import com.norteza.homebridge.teacher.bean.blueFlower;

public interface FlowerDao {
    boolean insert(blueFlower flower);

    blueFlower findFirst();

    int Delete(blueFlower flower);
}
