/*
 * Loads, replaces and updates User rows through an ORMLite DAO keyed by Integer. Each method
 * catches SQLException and prints it, and every method except updateUser also passes it to
 * AppException.database. After an error, the list queries return an empty list and the id lookup
 * returns null.
 */
package com.norteza.homebridge.teacher.db.dao.daoImpl;

import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.db.dao.UserDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserDaoImpl extends BaseDaoImpl<User, Integer> implements UserDao {

	public UserDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, User.class);
	}

	@Override
	public void BatchInsert(List<User> users) {
		try {
			// Inserts all given users; nothing checks for rows that are already present.
			this.create(users);
		} catch (SQLException  e){
			e.printStackTrace();
			AppException.database(e);
		}
	}

	@Override
	public void DeleteAll() {
		try {
			// No where clause is set, so every user row is removed.
			this.deleteBuilder().delete();
		} catch (SQLException  e){
			e.printStackTrace();
			AppException.database(e);
		}
	}

	@Override
	public List<User> QueryForClassId(Integer id) {
		List<User> users = new ArrayList<User>();
		try {
			// queryForEq matches the classId column exactly; on failure the empty list is kept.
			users = this.queryForEq("classId", id);
		} catch (SQLException  e){
			e.printStackTrace();
			AppException.database(e);
		}
		return users;
	}

	@Override
	public List<User> QueryForType(Integer typeId) {
		List<User> users = new ArrayList<User>();
		try {
			// Works the same way as the classId query, but on the type column.
			users = this.queryForEq("type", typeId);
		} catch (SQLException  e){
			e.printStackTrace();
			AppException.database(e);
		}
		return users;
	}

	@Override
	public User QueryForId(Integer id) {
		User user = null;
		try {
			// queryForId yields null when no row has this id, and the initial null stays when the
			// query fails.
			user= this.queryForId(id);
		} catch (SQLException  e){
			e.printStackTrace();
			AppException.database(e);
		}
		return user;
	}

	@Override
	public void updateUser(User user) {
		try {
			// update writes the row matched by the entity's id; errors are only printed, so the
			// caller cannot detect a failed update.
			this.update(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
