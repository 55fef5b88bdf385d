/*
 * Binds one connection to a SessionContext and turns object operations into ClazzQuery calls. Each
 * store, update or delete builds a query for the object's runtime class or for the given class.
 * The table is the @Table name, or else the simple class name plus s, so User maps to Users. close
 * and the transaction calls go to the SessionContext, which keeps the connection open while a
 * transaction is on its stack.
 */
package cn.gov.zalralin.db;

import cn.gov.zalralin.db.annotation.Table;

import java.sql.Connection;
import java.util.Map;

/**
 * 数据库连接会话，在此会话中执行查询、插入、删除等对数据库的操作
 *
 */
class Session {
	private Connection con;
	
	private SessionContext sContext = null;
	
	public Session(Connection conn) {
		con = conn;
		sContext = new SessionContext(conn);
		
	}
	
	public <T> ClazzQuery<T> createQuery(final Class<T> clazz,String table,String[] incl, String[] exclu) {
		return new ClazzQuery<T>(con, clazz, table, incl, exclu);
	}
	public <T> ClazzQuery<T> createQuery(final Class<T> queryClazz) {
		Table anno = queryClazz.getAnnotation(Table.class);
		String tName = null;
		if (anno == null) {
			tName = queryClazz.getSimpleName() + "s";
		} else {
			tName = anno.name();
		}
		return createQuery(queryClazz, tName, null, null);
	}
	
	public SQLQuery createSQLQuery(String sql) {
		return new SQLQuery(con, sql);
	}
	
	public void close() {
		sContext.close();
	}
	
	public Connection connection() {
		return con;
	}
	

	public void beginTransaction(int transType) {
		sContext.createTransaction(transType);
	}

	public void commitTransaction() {
		sContext.commitTransaction();
	}
	
	public void rollbackTransaction() {
		sContext.rollbackTransaction();
	}
	
	/**
	 * Pushes a SUPPORT token, which SessionContext accepts whether or not a transaction already
	 * exists.
	 */
	public void beginTransaction() {
		sContext.createTransaction(TransactionToken.SUPPORT);
	}
	
	public void store(Object obj) {
		ClazzQuery<?> query = createQuery(obj.getClass());
		query.saveNewObject(obj);
	}
	
	public int update(Class<?> clazz,Map<String,Object> columns,Criteria c) {
		ClazzQuery<?> query = createQuery(clazz);
		if(c!=null) {
			query.addCriteria(c);
		}
		return query.executeUpdate(columns);
	}
	
	public int update(Object obj) {
		ClazzQuery<?> query = createQuery(obj.getClass());
		return query.executeUpdate(obj);
	}
	
	public int delete(Class<?> clazz,Criteria c) {
		ClazzQuery<?> query = createQuery(clazz);
		// c is passed to addCriteria even when it is null.
		query.addCriteria(c);
		return query.delete();
	}
	
	public int delete(Object obj) {
		ClazzQuery<?> query = createQuery(obj.getClass());
		return query.delete(obj);
	}
}
