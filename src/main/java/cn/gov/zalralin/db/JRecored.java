/*
 * Gives static entry points for storing, updating, deleting and querying objects. Each write
 * method opens a session from StoreManager, passes the object or criteria to it, and closes the
 * session in a finally block, so the session is released even when the operation throws. The query
 * builders return query objects for the caller to run, and SqlQueryImpl opens its own session only
 * when it runs. An instance carries a class so that delete(Criteria) knows which class to target,
 * while save and delete() act on the instance itself.
 */
package cn.gov.zalralin.db;

import cn.gov.zalralin.wh.log.Log;
import cn.gov.zalralin.wh.log.LogFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class JRecored {
	private static Log log = LogFactory.getLog(JRecored.class);
	/**
	 * The class that delete(Criteria) targets; it is set only by the constructor, which getRecord
	 * calls.
	 */
	private Class c = null; 
	
	protected JRecored(Class clazz) {
		c = clazz;
	}

	public static void insert(Object obj) {
		Session session = StoreManager.openSession();
		try {
			session.store(obj);
		} finally {
			session.close();
		}
	}

	/**
	 * 将当前实例添加到DB中
	 */
	public void save() {
		Session session = StoreManager.openSession();
		try {
			session.store(this);
		} finally {
			session.close();
		}
	}

	/**
	 * One session serves the whole array and is closed once after the loop. A null array throws
	 * inside the try, so the session still closes.
	 */
	public static void insert(Object[] obj) {
		Session session = StoreManager.openSession();
		try {
			for (Object o : obj) {
				session.store(o);
			}
		} finally {
			session.close();
		}
	}

	public static int update(Object obj) {
		Session session = StoreManager.openSession();
		int i = 0;
		try {
			i = session.update(obj);
		} finally {
			session.close();
		}
		return i;
	}
	
	/**
	 * Updates the mapped columns of clazz rows that match c. A null c reaches Session.update,
	 * which then adds no criteria.
	 */
	public static int update(Class<?> clazz,Map<String,Object> update,Criteria c) {
		int i = 0;
		Session session = StoreManager.openSession();
		try {
			i = session.update(clazz, update, c);
		} finally {
			session.close();
		}
		return i;
	}

	public int delete() {
		Session session = StoreManager.openSession();
		int i = 0;
		try {
			i = session.delete(this);
		} finally {
			session.close();
		}
		return i;
	}
	
	/**
	 * The parameter c shadows the field, so this.c supplies the target class.
	 */
	public int delete(Criteria c) {
		Session session = StoreManager.openSession();
		int i = 0;
		try {
			i = session.delete(this.c,c);
		} finally {
			session.close();
		}
		return i;
	}

	public static <T> Query<T> query(Class<T> clazz) {
		return new ClassQueryImpl<T>(clazz);
	}
	
	public static <T> Query<T> query(Class<T> clazz,Criteria c,Order order) {
		ClassQueryImpl<T> q = new ClassQueryImpl<T>(clazz);
		return q.where(c).order(order);
	}
	
	public static <T> Query<T> query(Class<T> clazz,String table,Criteria c,Order order) {
		ClassQueryImpl<T> q = new ClassQueryImpl<T>(clazz);
		return q.table(table).where(c).order(order);
	}

	/**
	 * Applies table, include, exclude, where and order in that order to one ClassQueryImpl, and
	 * returns the result for the caller to run.
	 */
	public static <T> Query<T> query(Class<T> clazz,String table,String[] include,String[] exclude,Criteria c,Order order) {
		ClassQueryImpl<T> q = new ClassQueryImpl<T>(clazz);
		return q.table(table).select(include).exclude(exclude).where(c).order(order);
	}
	
	/**
	 * 执行SQL,结果为指定Class的对象列表
	 */
	public static <T> List<T> sqlQuery(String sql, Class<T> clazz,
			Object[] params) {
		SqlQueryImpl<T> q = new SqlQueryImpl<T>(sql, clazz);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are 1-based, so params[0] binds to index 1.
				q.setParameter(i + 1, params[i]);
			}
		}
		return q.list();
	}

	/**
	 * Passes the raw result set to handler instead of mapping rows. The session closes after the
	 * handler returns or throws.
	 */
	public static void sqlQuery(String sql, Object[] params,
			ResultSetHandler handler) {
		Session session = StoreManager.openSession();
		try {
			SQLQuery q = session.createSQLQuery(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					q.setParameter(i + 1, params[i]);
				}
			}
			q.executeQuery(handler);
		} finally {
			session.close();
		}
	}
	
	/**
	 * 查询,返回结果集第一行的第一个字段
	 */
	public static <T> T queryUniqueResult(String sql, Class<T> clazz,
			Object[] params) {
		// Returns the first column of the first row, or null when there are no rows or an SQL
		// error is logged. The cast to T is unchecked, so a mismatched column type fails only
		// where the caller uses the value.
		SqlQueryImpl<T> q = new SqlQueryImpl<T>(sql,clazz);
		if(params!=null) {
			for(int i=0;i<params.length;i++) {
				q.setParameter(i+1, params[i]);	
			}
		}
		return q.uniqueResult();
	}

	/**
	 * The returned object is unbound, and Query itself offers no way to bind parameters.
	 */
	public static <T> Query<T> sqlQuery(String sql, Class<T> clazz) {
		return new SqlQueryImpl<T>(sql,clazz);
	}
	
	
	
	/**
	 * Hands out the session's connection and leaves the session open; closeConnection takes it
	 * back.
	 */
	public static Connection openConnection() {
		Session session = StoreManager.openSession();
		return session.connection();
	}
	
	public static void closeConnection(Connection con) {
		
		if(con!=null) {
			try {
				con.close();
			} catch (SQLException e) {
				if (log.isErrorEnabled()) {
					log.error("Close connection error.", e);
				}
			}
		}
		// Opens and closes a fresh session; SessionContext.close shuts its connection only when
		// that context has no transaction on its stack.
		Session session = StoreManager.openSession();
		session.close();
	}
	
	public static JRecored getRecord(Class clazz) {
		return new JRecored(clazz);
	}
	 
}
