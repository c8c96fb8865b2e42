/*
 * Clears, bulk-inserts and filters Tag rows through an ORMLite DAO keyed by Integer. Each error is
 * printed and handed to AppException.database, after which the read returns an empty list.
 */
package com.norteza.homebridge.teacher.db.dao.daoImpl;

import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Tag;
import com.norteza.homebridge.teacher.db.dao.TagDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TagDaoImpl extends BaseDaoImpl<Tag, Integer> implements TagDao {

	public TagDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Tag.class);
	}

	@Override
	public void DeleteAll() {
		try {
			// With no where clause, the delete builder clears the whole table.
			this.deleteBuilder().delete();
		} catch (SQLException  e){
			e.printStackTrace();
			AppException.database(e);
		}
	}

	@Override
	public void BatchInsert(List<Tag> tags){
		try {
			// create on a collection inserts every tag and returns a count, which is dropped here.
			this.create(tags);
		} catch (SQLException  e){
			e.printStackTrace();
			AppException.database(e);
		}
	}

	@Override
	public List<Tag> QueryForType(Integer type  ){
		List<Tag> tags = new ArrayList<Tag>();
		try {
			// Filters on the tagtype column; on failure the empty list made above is returned.
			tags = this.queryBuilder().where().eq("tagtype",type).query();
		} catch (SQLException  e){
			e.printStackTrace();
			AppException.database(e);
		}
		return tags;
	}
}
