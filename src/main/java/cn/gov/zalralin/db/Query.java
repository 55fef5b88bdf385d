/*
 * Runs a built query and returns all rows, one page, or a single value.
 */
package cn.gov.zalralin.db;

import java.util.List;

public interface Query<T> {
	public List<T> list();
	
	public PageDataSet<T> pageResult(int pageSize,int pickIndex);
	
	public T uniqueResult();
}
