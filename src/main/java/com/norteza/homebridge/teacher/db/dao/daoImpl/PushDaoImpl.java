/*
 * Counts, inserts and deletes Push rows through ORMLite, and limits most of them to the logged-in
 * user by filtering loginId on AppContext's login uid. Some counts build raw SQL strings and read
 * the single count(*) cell returned by queryRaw; the others use query builders with countOf. The
 * clear methods append a hand-built where clause to ORMLite's bare delete statement and run it
 * with updateRaw. Rows are told apart by the type column: type 65 goes with moduleType and
 * moduleId, and type 993 with senderId. Failures are printed, mostly passed to
 * AppException.database, and leave the default result.
 */
package com.norteza.homebridge.teacher.db.dao.daoImpl;

import android.util.Log;

import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Push;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PushDaoImpl extends BaseDaoImpl<Push, Integer> implements
		PushDao {

	public PushDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Push.class);
	}
	@Override
	public long countByType(int... type) {
		// Passing userId 0 leaves out every rlId condition, so only type and loginId restrict the
		// count.
		return countByTypeWithUserId( 0, type);
	}
	@Override
	public long countByTypeWithUserId(int userId,int... type) {
		long count=0;
		try {
			StringBuffer sb = new StringBuffer("select count(*) from "
					+ getTableInfo().getTableName() + " where 1=1 ");
			// first records whether the opening parenthesis has been written; it also decides
			// whether " or " goes between alternatives and whether a closing parenthesis is
			// needed.
			boolean first = true;
			for(int t:type){
				if (!first)sb.append(" or ");
				else{
					// group the type alternatives so the loginId filter applies to all of them
					sb.append(" and (");
					first = false;
				}
				sb.append("  (type="+t);
				// Type 993 never gets an rlId condition, and other types get one only when userId
				// is not 0. Example: userId 5 with types {1, 993} gives where 1=1  and (  (type=1
				// and rlId=5) or   (type=993)) and loginId=L.
				if(t != 993)
				if (userId != 0)
					sb.append(" and rlId="+userId);
				sb.append(")");
			}
			// When no types are passed, no group is opened, so the count covers every type for the
			// login.
			if (!first)
				sb.append(")");
			sb.append(" and loginId=").append(AppContext.getInstance().getLoginUid());

			GenericRawResults<String[]> result = this.queryRaw(sb.toString());
			// count(*) yields one row with one column, returned as a string and parsed to long.
			count = Long.valueOf(result.getFirstResult()[0]);//结果数量

		} catch (Exception e) {
			e.printStackTrace();
			AppException.database(e);
		}
		return count;

	}



	@Override
	public long countReply(int moduleId, int moduleType) {

			StringBuffer sb = null;
			long count =0;
			try {
				// Counts type 65 rows of the current login that match a single moduleType and
				// moduleId.
				sb = new StringBuffer("select count(*) from "
						+ getTableInfo().getTableName()
						+ " where type=65 and (moduleType= ").append(moduleType).append(") ")
						.append(" and moduleId =").append(moduleId)
						.append(" and loginId=").append(AppContext.getInstance().getLoginUid());
				GenericRawResults<String[]> result = this.queryRaw(sb.toString());
				count = Long.valueOf(result.getFirstResult()[0]);//结果数量
			} catch (SQLException e) {
				e.printStackTrace();
				AppException.database(e);
			}

		return count;
	}

	@Override
	public long countByModuleType(int type, int... moduleType) {
		// The login uid doubles as userId here, so rlId must also equal it unless the login uid is
		// 0.
		return countByModuleTypeWithUserId(AppContext.getInstance().getLoginUid(), type,moduleType);
	}
	@Override
	public long countByModuleTypeWithUserId(int userId,int type, int... moduleType) {
		long count=0;
		try {

			StringBuffer sb = new StringBuffer("select count(*) from "
					+ getTableInfo().getTableName() + " where type="+type+" and (moduleType= ");
			boolean first = true;
			for(int t:moduleType){
				// Alternatives are joined by OR inside one parenthesis. Example: type 65,
				// moduleTypes {2, 3} and userId 7 give where type=65 and (moduleType= 2 or
				// moduleType= 3) and rlId=7 and loginId=L.
				if (!first)sb.append(" or moduleType= ");
				else{
					first = false;
				}
				sb.append(t);
			}
			sb.append(")");

			if (userId != 0)
				sb.append(" and rlId="+userId);
			sb.append(" and loginId=").append(AppContext.getInstance().getLoginUid());

			GenericRawResults<String[]> result = this.queryRaw(sb.toString());
			count = Long.valueOf(result.getFirstResult()[0]);

		} catch (SQLException e) {
			e.printStackTrace();
			AppException.database(e);
		}
		return count;
	}

	@Override
	public void clearMsg(int id) {
		AppContext ac = AppContext.getInstance();

		// 根据id删除
		try {
			// Removes the current login's type 993 rows from one sender; countMsg counts exactly
			// the rows this deletes.
			DeleteBuilder<Push, Integer> db = deleteBuilder();
			Where<Push, Integer> where = db.where();
			where.eq("type",993).and()
					.eq("senderId", id).and()
					.eq("loginId", ac.getLoginUid());
			db.setWhere(where);
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			AppException.database(e);
		}
	}

	@Override
	public long countMsg(int id) {
		long count = 0;
		AppContext ac = AppContext.getInstance();
		try {

			QueryBuilder<Push, Integer> dqb = queryBuilder();
			Where<Push, Integer> where = dqb.where();
			where.eq("type",993).and()
					.eq("senderId", id).and()
					.eq("loginId",ac.getLoginUid());
			dqb.setWhere(where);
			count = dqb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			AppException.database(e);
		}
		return count;
	}

	@Override
	public void clearNewByType(int... type) {
		try {
			StringBuffer sb = new StringBuffer();
			// With no where set, the prepared delete is only the delete-from-table statement, so
			// the hand-built clause can be appended. Example: types {1, 2} for login L give ...
			// where loginId=L and type in(1,2).
			sb.append(deleteBuilder().prepare().getStatement());
			sb.append(" where loginId=" + AppContext.getInstance().getLoginUid()+" and type in(");
			boolean firstTime = true;
			for (int token:type) {
				if (firstTime) {
					firstTime = false;
				} else {
					sb.append(",");
				}
				sb.append(token);
			}
			sb.append(")");
			// updateRaw runs the delete; errors here are only printed and are not passed to
			// AppException.
			updateRaw(sb.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ;
	}

	@Override
	public void clearReplyByType(int... type){
		int loginUid = AppContext.getInstance().getLoginUid();
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(deleteBuilder().prepare().getStatement());
			sb.append(" where loginId="+loginUid);
			// Follows the same pattern as clearNewByType, but the list matches moduleType among
			// type 65 rows.
			sb.append(" and type=65 and moduleType in(");
			boolean firstTime = true;
			for (int token:type) {
				if (firstTime) {
					firstTime = false;
				} else {
					sb.append(",");
				}
				sb.append(token);
			}
			sb.append(")");
			updateRaw(sb.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ;
	}

	@Override
	public void Insert(Push push){
		try {
			// create only inserts; an error is printed and passed to AppException.database.
			create(push);
		} catch (SQLException e) {
			e.printStackTrace();
			AppException.database(e);
		}

	}


	@Override
	public List<Push> getReplyID(int type) {

		int loginUid = AppContext.getInstance().getLoginUid();
		// Starts as an empty list, so a failed query returns an empty list rather than null.
		List<Push> pushes = new ArrayList<Push>();
		try {
			QueryBuilder<Push, Integer> dqb = queryBuilder();
			Where<Push, Integer> where = dqb.where();

			where.eq("type",65).and()
					.eq("loginId", loginUid).and()
					.eq("moduleType", type);
			dqb.setWhere(where);
			Log.d("sql", dqb.prepareStatementString());
			pushes = dqb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			AppException.database(e);
		}
		return pushes;
	}

	@Override
	public void deleteReply(List<Push> pushs) {
		try {
			// Rows are deleted one at a time, and the first failure ends the loop, leaving the
			// later rows in place.
			for (Push push:pushs) {
				delete(push);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			AppException.database(e);
		}
		return ;
	}

	@Override
	public void deleteForAll(){
		try {
			DeleteBuilder<Push, Integer> deleteBuilder = deleteBuilder();
			// A delete builder with no where clause removes every row, across all logins.
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			AppException.database(e);
		}
		return ;
	}

	@Override
	public void deleteReply(int type, int moduleId) {
		try {
			DeleteBuilder<Push, Integer> deleteBuilder = deleteBuilder();
			Where<Push, Integer> where = deleteBuilder.where();
			where.eq("type", 65).and()
					.eq("moduleType", type);
			// moduleId 0 widens the delete to every moduleId of that moduleType; no loginId
			// condition is added, so rows of all logins match.
			if(moduleId!=0)
				where.and().eq("moduleId",moduleId);
			deleteBuilder.setWhere(where);
			Log.e("delete",deleteBuilder.prepareStatementString());
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			AppException.database(e);
		}
		return ;
	}

	@Override
	public long msgAllCount() {
		long count = 0;
		AppContext ac = AppContext.getInstance();
		try {

			// Counts all type 993 rows for the login whatever the sender, which equals the sum of
			// countMsg over every senderId.
			QueryBuilder<Push, Integer> dqb = queryBuilder();
			Where<Push, Integer> where = dqb.where();
			where.eq("type",993).and()
					.eq("loginId",ac.getLoginUid());
			dqb.setWhere(where);
			count = dqb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			AppException.database(e);
		}
		return count;
	}

}
