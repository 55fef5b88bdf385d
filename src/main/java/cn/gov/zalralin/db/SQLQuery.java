/*
 * Wraps one PreparedStatement for one SQL string on a connection it never closes. The statement is
 * prepared in the constructor, parameters are bound with the setters, and then one executing call
 * runs it. uniqueResult, both executeQuery variants, executeLastBatch and executeUpdate close the
 * statement in finally and set pstm to null, so each instance serves one such execution. Most
 * SQLExceptions are logged and swallowed; executeQuery(handler) rethrows them.
 */
package cn.gov.zalralin.db;

import cn.gov.zalralin.db.annotation.Column;
import cn.gov.zalralin.wh.log.Log;
import cn.gov.zalralin.wh.log.LogFactory;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class SQLQuery {
	private final static Log log = LogFactory.getLog(SQLQuery.class);

	private Connection conn = null;

	private String sql = null;
	
	private HashMap<String,Field> fieldArr = new HashMap<String,Field>(); 


	public SQLQuery(Connection con, String _sql) {
		conn = con;
		this.sql = _sql;
		try {
			// If preparing fails, the error is logged and pstm stays null. setParameter and
			// setNull then do nothing, and the execute methods throw NullPointerException.
			pstm = conn.prepareStatement(sql);
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error("Prepare sql error.", e);
			}
		}
	}
	
	/**
	 * 返回结果集的第一个字段[1]
	 * @param handler 不为null时由其处理结果集
	 */
	@SuppressWarnings("unchecked")
	public <T> T uniqueResult(ResultSetHandler handler) {
		T ret = null;
		ResultSet rs = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug("sql=" + sql);
			}
			// With a handler, the handler consumes the rows and ret stays null. Without one, only
			// the first row's first column is read, and an empty result gives null.
			rs = pstm.executeQuery();
			if(handler!=null) {
				handler.process(rs);
			}else if (rs.next()) {
				ret = (T) rs.getObject(1);
			}
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error("Execute Error. sql="+sql, e);
			} 
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					log.error(e);
				}
			}
			// Closing and nulling pstm makes any later execution on this object throw
			// NullPointerException.
			if (pstm != null) {
				try {
					pstm.close();
					pstm = null;
				} catch (SQLException e) {
					log.error(e);
				}
			}
		}
		return ret;
	}
	
	/**
	 * 返回结果集的第一个字段[1]
	 */
	public Object uniqueResult() {
		return uniqueResult(null);
	}
	
	public void executeQuery(ResultSetHandler handler) {
		ResultSet rs = null;
		try {
			if (log.isDebugEnabled()) {
				log.debug("sql=" + sql);
			}
			rs = pstm.executeQuery();
			if(handler!=null) {
				handler.process(rs);
			}
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error("Execute Error.sql="+sql, e);
			} 
			// Unlike the other execute methods, this one rethrows the failure unchecked after
			// logging it, so callers see query errors.
			throw new RuntimeException(e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					log.error(e);
				}
			}
			if (pstm != null) {
				try {
					pstm.close();
					pstm = null;
				} catch (SQLException e) {
					log.error(e);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> executeQuery(final Class<T> clazz) {
		// Only fields declared on clazz itself are scanned; inherited @Column fields are not
		// mapped.
		Field[] fields = clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].isAnnotationPresent(Column.class)) {
				Field f = fields[i];
				Column col = f.getAnnotation(Column.class);
				String colName = col.name();
				f.setAccessible(true);
				fieldArr.put(colName.toUpperCase(), f);
			}
		}
		final ArrayList<T> ret = new ArrayList<T>();
		
		ResultSetHandler handler = new ResultSetHandler() {
			public int process(ResultSet rs) throws SQLException {
				ResultSetMetaData mtdata = rs.getMetaData();
				int cCount = mtdata.getColumnCount();
				// Resolves each column to a field once, before the row loop. Slot i holds the
				// field for column i+1, or null when no field matches.
				Field[] fileds = new Field[cCount]; 
				for(int i=0;i<cCount;i++) {
					String colName = mtdata.getColumnName(i+1);
					fileds[i] = fieldArr.get(colName.toUpperCase());
				}
				try {
					while(rs.next()) {
						// Needs an accessible no-argument constructor. On failure the loop ends,
						// the error is logged, and rows already added are kept.
						T obj = clazz.newInstance();
						for(int i=0;i<fileds.length;i++) {
							Field f = fileds[i];
							if(f!=null) {
								Object o = rs.getObject(i+1);
								// A null column leaves the field at its default. String fields
								// receive toString of any value, so a numeric column fills them.
								// Other fields get the value as returned, and Field.set throws
								// IllegalArgumentException if the types differ.
								if(o!=null) {
									if(f.getType()==String.class) {
										f.set(obj, o.toString());
									}else {
										f.set(obj, o);
									}
								}
							}
						}
						ret.add(obj);
					}
				} catch (InstantiationException e) {
					if(log.isErrorEnabled()) {
						log.error("Execute Error.", e);
					}
				} catch (IllegalAccessException e) {
					if(log.isErrorEnabled()) {
						log.error("Execute Error.", e);
					}
				}
				return 0;
			}
		};
		
		executeQuery(handler);
		return ret;
	}

	/**
	 * Shared by all methods; it is null after a closing execution or a failed prepare.
	 */
	PreparedStatement pstm = null;

	public void setParameter(int i, Object value) {
		try {
			if(pstm!=null) {
				pstm.setObject(i, value);
			}
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error("Execute Error.", e);
			}
		}
	}
	
	public void setNull(int i, int sqlType) {
		try {
			if(pstm!=null) {
				pstm.setNull(i, sqlType);
			}
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error("Execute Error.", e);
			}
		}
	}

	/**
	 * 将一个数组类型的关键字拆成字符串
	 * @param idx 替换参数的索引
	 * @param arr 参数
	 */
	public void setParameterList(int idx, String[] arr) {
		// Puts ',' between values, so {"a","b"} binds the single string a','b. Unlike
		// setParameter, this method does not check pstm for null.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arr.length; i++) {
			if (i > 0) {
				sb.append("','");
			}
			sb.append(arr[i]);
		}
		try {
			pstm.setObject(idx, sb.toString());
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error("Execute Error.", e);
			}
		}
	}

	public void addBatch() {
		try {
			pstm.addBatch();
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error("Execute Error. sql="+sql, e);
			}
		}
	}

	public int[] executeBatch() {
		try {
			if (log.isDebugEnabled()) {
				log.debug("sql=" + sql);
			}
			return pstm.executeBatch();
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error("Execute Error.", e);
			}
		}
		return new int[0];
	}

	/**
	 * executeBatch leaves the statement open for further batches; this method runs the final batch
	 * and then closes the statement.
	 */
	public int[] executeLastBatch() {
		try {
			if (log.isDebugEnabled()) {
				log.debug("sql=" + sql);
			}
			return pstm.executeBatch();
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error(
								"Execute Error.", e);
			}
		} finally {
			if (pstm != null) {
				try {
					pstm.close();
					pstm = null;
				} catch (SQLException e) {
					if (log.isErrorEnabled()) {
						log.error("Execute Error.", e);
					}
				}
			}
		}
		// After an error, an empty array is returned rather than any partial counts.
		return new int[0];
	}
	
	/**
	 * 执行
	 * @return  执行SQL影响的行数, 遇到错误时为0
	 */
	public int executeUpdate() {
		try {
			if (log.isDebugEnabled()) {
				log.debug("sql=" + sql);
			}
			return pstm.executeUpdate();
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log.error("Execute Error.", e);
			}
			return 0;
		} finally {
			if (pstm != null) {
				try {
					pstm.close();
					pstm = null;
				} catch (SQLException e) {
					if (log.isErrorEnabled()) {
						log.error("Execute Error.", e);
					}
				}
			}
		}
	}
}
