/*
 * Runs an aggregate query for one mapped class and packs the rows into a SummaryResult. The caller
 * sets an optional criteria and group-by columns, then calls run, which opens the thread's
 * session, queries, and closes the session on every exit. Grouped rows get a parent-linked chain
 * of dimensions; ungrouped rows are stored without dimensions.
 */
package cn.gov.zalralin.db;

import cn.gov.zalralin.db.annotation.Column;
import cn.gov.zalralin.wh.log.Log;
import cn.gov.zalralin.wh.log.LogFactory;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SummuryExecutor {
	private final static Log log = LogFactory.getLog(SummuryExecutor.class);
	private String[] groupBy;
	private Criteria where;

	/**
	 * Execute summery
	 */
	public <T> SummaryResult<T> run(final Class<T> clazz) {
		Session session = StoreManager.openSession();
		final SummaryResult<T> sr = new SummaryResult<T>();
		
		try {
			ClazzQuery<T> q = session.createQuery(clazz);
			
			if(this.where != null) {
				q.addCriteria(this.where);
			}
			
			if(groupBy != null && groupBy.length > 0 ) {
				q.groupBy(groupBy);
				
				q.executeQuery(new ResultSetHandler() {
					public int process(ResultSet rs)
							throws SQLException {
						try{
						    // Columns are read by position: annotated fields, in getDeclaredFields
						    // order, take result columns 1..n, so the select list must follow that
						    // order.
						    ArrayList<CColumn> columns = new ArrayList<CColumn>();
							Field[] fields = clazz.getDeclaredFields();
	
							for (int i = 0; i < fields.length; i++) {
								if (fields[i].isAnnotationPresent(Column.class)) {
									Field f = fields[i];
									Column col = f.getAnnotation(Column.class);
									String colName = col.name();
									f.setAccessible(true);
									columns.add(new CColumn(colName, f));
								}
							}
							
							while (rs.next()) {
								int i= 0;
								T obj = clazz.newInstance();
								
								// A null column leaves the field at its default; a non-String
								// value must already fit the field type for set to succeed.
								for (int n = columns.size(); i < n; i++) {
									Field f = columns.get(i).getField();
									Object o = rs.getObject(i + 1);
									if (o != null) {

										if (f.getType() == String.class) {
											f.set(obj, o.toString());
										} else {
											f.set(obj, o);
										}
									}
								}
								
								// group-by columns follow the mapped columns in the result set
								Demension[] dms = new Demension[groupBy.length];
								
								// After the field loop i equals the field count. With three fields
								// and groupBy {"year","month"}, year comes from column 4 and month
								// from column 5, and month's parent is year.
								int k = 0;
								Demension parent = null;
								for(String col : groupBy) {
									i++;
									Object o = rs.getObject(i);
									Demension dm = new Demension(parent, col,o==null?null:o.toString());
									dms[k++] = dm;
									parent = dm;
								}
								sr.add(dms, obj);
							}
						}catch(Exception e)
						{
						    // Any mapping failure is logged and swallowed, keeping the rows
						    // already added.
						    log.error("Process result set error!",e);
						}
						return 0;
					}
				});
			}else{
				ArrayList<T> ret = q.executeQuery();
				for(T obj : ret) {
					sr.add(null, obj);
				}
			}
			
			return sr;
		}finally {
			StoreManager.closeSession(session);
		}
	}	
	
	
	public void where(Criteria criteria) {
		this.where = criteria;
	}	
	
	public void groupBy(String []_by) {
		this.groupBy = _by;
	}	
}
