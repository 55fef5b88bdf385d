/*
 * Offers table-level operations for mapped objects. Each write opens the calling thread's session
 * through StoreManager, makes one Session call and closes the session in finally, so each call
 * stands alone unless a transaction is open on the thread. The query methods only build
 * ClassQueryImpl or SqlQueryImpl objects set up with table, columns, criteria and order. The
 * instance methods apply them to the class given at construction, which StoreManager.open
 * supplies.
 */
package cn.gov.zalralin.db;

import cn.gov.zalralin.wh.log.Log;
import cn.gov.zalralin.wh.log.LogFactory;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class TableClass<T> {
	
	private static Log log = LogFactory.getLog(TableClass.class);
	
	/**
	 * The entity class for the instance methods; delete(Criteria) reaches it as this.c because its
	 * parameter is also named c.
	 */
	private Class<T> c = null;
	TableClass(Class<T> clazz) {
		c  = clazz;
	}
	
	static public void insert(Object obj) {
		Session session = StoreManager.openSession();
		
		try {
			session.store(obj);
		}finally {
			// Closing leaves the connection open while a Transaction.begin on this thread is
			// active.
			session.close();
		}
	}
	
	public void save(T obj) {
		Session session = StoreManager.openSession();
		
		try {
			session.store(obj);
		}finally {
			session.close();
		}
	}
	
	static public void insert(Object[] obj) {
		Session session = StoreManager.openSession();
		
		try {
			// All objects go through one session, and the first failing store ends the loop.
			for(Object o : obj)
				session.store(o);
		}finally {
			session.close();
		}
	}
	
	/**
	 * update records in tables through the specified Pojo object
	 */
	static public int update(Object obj) {
		Session session = StoreManager.openSession();
		
		int i = 0;
		
		try {
			i = session.update(obj);
		}finally {
			session.close();
		}
		
		return i;
	}

	static public int update(Class<?> clazz, Map<String, Object> update, Criteria c) {
		int i = 0;
		Session session = StoreManager.openSession();
		
		try {
			i = session.update(clazz, update, c);
		}finally {
			session.close();
		}
		
		return i;
	}
	
	public int delete(T obj) {
		Session session = StoreManager.openSession();
		
		int i=0;
		
		try {
			i = session.delete(obj);
		}finally {
			session.close();
		}
		
		return i;
	}
	
	/**
	 * delete records from table
	 * @param c the condition to delete
	 * @return number of the records deleted
	 */
	public int delete(Criteria c) {
		Session session = StoreManager.openSession();
		
		int i = 0;
		
		try {
			i = session.delete(this.c, c);
		}finally {
			session.close();
		}
		
		return i;
	}
	
	static public <T>  Query<T> query(Class<T> clazz) {
		return new ClassQueryImpl<T>(clazz);
	}
		
	static public <T>  Query<T> query(Class<T> clazz, Criteria c, Order order) {
		ClassQueryImpl<T> q = new ClassQueryImpl<T>(clazz);
		
		return q.where(c).order(order);
	}
	
	static public <T>  Query<T> query(Class<T> clazz, String table, Criteria c, Order order) {
		ClassQueryImpl<T> q = new ClassQueryImpl<T>(clazz);
		
		return q.table(table).where(c).order(order);
	}
	
	static public <T>  Query<T> query(Class<T> clazz, String table, String[] include, String[] exclude, Criteria c, Order order) {
		ClassQueryImpl<T> q = new ClassQueryImpl<T>(clazz);
		
		// The chain applies table, included columns, excluded columns, criteria and order to one
		// query object.
		return q.table(table).select(include).exclude(exclude).where(c).order(order);
	}

	static public <T> List<T> sqlQuery(String sql, Class<T> clazz, Object[] params) {
		SqlQueryImpl<T> q = new SqlQueryImpl<T>(sql,clazz);
		
		// Parameters are bound by position starting at 1, so params[0] fills the first
		// placeholder.
		if(params != null) {
			for(int i=0; i < params.length; i++) {
				q.setParameter(i+1,params[i]);
			}
		}
		
		return q.list();
	}
	
	static public void sqlQuery(String sql, Object[] params, ResultSetHandler handler) {
		Session session = StoreManager.openSession();
		
		try {
			SQLQuery q = session.createSQLQuery(sql);
			
			if(params != null) {
				for(int i =0; i < params.length; i++) {
					q.setParameter(i+1, params[i]);
				}
			}
			
			// The session closes as soon as executeQuery returns, so the handler must finish
			// reading the ResultSet inside its callback.
			q.executeQuery(handler);
		}finally{
			session.close();
		}
	}

	static public <T> T queryUniqueResult(String sql, Class<T> clazz, Object[] params) {
		SqlQueryImpl<T> q = new SqlQueryImpl<T>(sql,clazz);
		
		if(params != null) {
			for(int i=0; i < params.length; i++) {
				q.setParameter(i+1,params[i]);
			}
		}
		
		return q.uniqueResult();
	}
	
	static public <T> Query<T> sqlQuery(String sql, Class<T> clazz) {
		return new SqlQueryImpl<T>(sql,clazz);
	}
	
	static public Connection openConnection() {
		Session session = StoreManager.openSession();
		// The thread's session is left open and its connection is handed to the caller, who then
		// owns closing it.
		return session.connection();
	}
	
	
	public List<T> find_all(){
		ClassQueryImpl<T> q = new ClassQueryImpl<T>(c);
		
		return q.list();
	}
	
	public T find_by_id(long i) {
		// The number becomes its decimal string before matching the id column, so 42 is looked up
		// as "42".
		return find_by_id(String.valueOf(i));
	}
	
	public List<T> where(String column, Object param) {
		ClassQueryImpl<T> q = new ClassQueryImpl<T>(c);
		
		// Unlike the query builders, this runs at once and returns the matching list.
		return q.where(column,param);
	}
	
    public T find_by_id(String id)
    {
    	ClassQueryImpl<T> q = new ClassQueryImpl<T>(this.c);
    	
    	return q.where(Restrictions.eq("id", id)).uniqueResult();
    }
    
    public List<T> find_by_sql(String sql,Object...arg)
    {
    	ClassQueryImpl<T> q = new ClassQueryImpl<T>(this.c);
		return q.find_by_sql(sql,arg);
    }
}
