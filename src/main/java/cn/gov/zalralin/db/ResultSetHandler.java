/*
 * Callback that consumes a result set; its int return is ignored by the callers shown here.
 */
package cn.gov.zalralin.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler {
	/**
	 * 结果集处理
	 */
	public int process(ResultSet rs) throws SQLException;
}
