/*
 * Holds SQL text, a result class and recorded parameters, and runs them on demand. list, execute
 * and uniqueResult each open their own session, prepare a fresh SQLQuery, replay the parameters,
 * run it and close the session, so one instance can run many times. pageResult fetches every row
 * through list and slices out the page in memory.
 */
package cn.gov.zalralin.db;

import java.util.ArrayList;
import java.util.List;

public class SqlQueryImpl<T> implements Query<T> {

	private String sql;

	private Class<T> clazz;
	
	/**
	 * Parameters are replayed in call order. Setting the same index twice binds both values, and
	 * the later one overwrites the earlier.
	 */
	private ArrayList<ParamObject> params = new ArrayList<ParamObject>(20);

	public SqlQueryImpl(String _sql, Class<T> _clazz) {
		sql = _sql;
		clazz = _clazz;
	}

	public void setParameter(int i, Object p) {
		params.add(new ParamObject(i, p));
	}
	
	public void setNull(int i, int type) {
		params.add(new ParamObject(i, null, type));
	}

	public List<T> list() {
		Session session = StoreManager.openSession();
		List<T> ret = null;
		try {
			SQLQuery q = session.createSQLQuery(sql);
			if(params.size()>0) {
				for(int i=0;i<params.size();i++) {
					ParamObject po = params.get(i);
					Object v = po.getValue();
					// Non-null values bind with setObject. Null values bind with setNull, using
					// the type given to setNull, or 0 when setParameter received null.
					if(v!=null) {
						q.setParameter(po.getIndex(), v);
					}else {
						q.setNull(po.getIndex(), po.getType());
					}
				}
			}
			ret = q.executeQuery(clazz);
		} finally {
			session.close();
		}
		return ret;
	}
	
	public void execute(ResultSetHandler handler) {
		Session session = StoreManager.openSession();
		try {
			SQLQuery q = session.createSQLQuery(sql);
			if(params.size()>0) {
				for(int i=0;i<params.size();i++) {
					ParamObject po = params.get(i);
					Object v = po.getValue();
					if(v!=null) {
						q.setParameter(po.getIndex(), v);
					}else {
						q.setNull(po.getIndex(), po.getType());
					}
				}
			}
			q.executeQuery(handler);
		} finally {
			session.close();
		}
	}
	
	public T uniqueResult() {
		Session session = StoreManager.openSession();
		T ret = null;
		try {
			SQLQuery q = session.createSQLQuery(sql);
			if(params.size()>0) {
				for(int i=0;i<params.size();i++) {
					ParamObject po = params.get(i);
					Object v = po.getValue();
					if(v!=null) {
						q.setParameter(po.getIndex(), v);
					}else {
						q.setNull(po.getIndex(), po.getType());
					}
				}
			}
			ret = q.uniqueResult(null);
		} finally {
			session.close();
		}
		return ret;
	}

	public PageDataSet<T> pageResult(int pageSize, int pickIndex) {
		return new PageDataSet<T>(list(), pageSize, pickIndex);
	}
}
