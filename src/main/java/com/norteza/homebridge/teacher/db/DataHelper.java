package com.norteza.homebridge.teacher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norteza.homebridge.teacher.bean.Push;
import com.norteza.homebridge.teacher.bean.Tag;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.bean.blueFlower;
import com.norteza.homebridge.teacher.db.dao.FlowerDao;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.norteza.homebridge.teacher.db.dao.TagDao;
import com.norteza.homebridge.teacher.db.dao.UserDao;
import com.norteza.homebridge.teacher.db.dao.daoImpl.FlowerDaoImpl;
import com.norteza.homebridge.teacher.db.dao.daoImpl.PushDaoImpl;
import com.norteza.homebridge.teacher.db.dao.daoImpl.TagDaoImpl;
import com.norteza.homebridge.teacher.db.dao.daoImpl.UserDaoImpl;

import java.sql.SQLException;

/**
 * 本地数据库: 班级名册、标签、推送和待上传的红花
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {
    private static final Class<?>[] TABLES = {User.class, Push.class, Tag.class, blueFlower.class};
    private UserDao userDao;
    private PushDao pushDao;
    private TagDao tagDao;
    private FlowerDao flowerDao;

    public DataHelper(Context context) {
        super(context, "homebridge.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
            for (Class<?> c : TABLES) TableUtils.createTable(cs, c);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        try {
            for (Class<?> c : TABLES) TableUtils.dropTable(cs, c, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(db, cs);
    }

    public synchronized UserDao getUserDao() {
        try {
            if (userDao == null) userDao = new UserDaoImpl(getConnectionSource());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return userDao;
    }

    public synchronized PushDao getPushDao() {
        try {
            if (pushDao == null) pushDao = new PushDaoImpl(getConnectionSource());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return pushDao;
    }

    public synchronized TagDao getTagDao() {
        try {
            if (tagDao == null) tagDao = new TagDaoImpl(getConnectionSource());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tagDao;
    }

    public synchronized FlowerDao getFlowerDao() {
        try {
            if (flowerDao == null) flowerDao = new FlowerDaoImpl(getConnectionSource());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return flowerDao;
    }
}
