/*
 * Stores and reads blueFlower rows through an ORMLite DAO keyed by Integer. Each SQLException is
 * caught and printed, and the method then returns a plain value (false, null or 0), so callers
 * never handle a checked exception and cannot tell an error from an empty result.
 */
package com.norteza.homebridge.teacher.db.dao.daoImpl;

import android.util.Log;

import com.norteza.homebridge.teacher.bean.blueFlower;
import com.norteza.homebridge.teacher.db.dao.FlowerDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class FlowerDaoImpl extends BaseDaoImpl<blueFlower, Integer> implements FlowerDao {

    public FlowerDaoImpl(ConnectionSource cs) throws SQLException {
        super(cs, blueFlower.class);
    }

    @Override
    public boolean insert(blueFlower blueFlower) {
        boolean insert = false;
        try {
            // createOrUpdate inserts when no row with the entity's id exists and updates that row
            // otherwise; the log records which of the two happened.
            Dao.CreateOrUpdateStatus status = this.createOrUpdate(blueFlower);
            Log.e("flowerInsert", status.isCreated() + "");
            int numLinesChanged = status.getNumLinesChanged();
            // Success means at least one row was written, so a call that changes nothing returns
            // false, the same as a failure.
            if (numLinesChanged > 0)
                insert = true;
        } catch (SQLException e) {
            insert = false;
            e.printStackTrace();
        }
        return insert;
    }

    @Override
    public blueFlower findFirst() {
        try {
            // Returns whichever row the database yields first, since no ordering is set, or null
            // when the table is empty.
            blueFlower first = this.queryBuilder().queryForFirst();
            return first;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int Delete(blueFlower blueFlower){
        int delete = 0;
        try {
            // Holds the number of rows removed, so 0 means either no matching row or a caught
            // error.
            delete = delete(blueFlower);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return delete;
    }

}
