package cn.gov.zalralin.db;

import java.util.List;

public class PageDataSet<T> {
	private List<T> rows;
	private int total;

	/**
	 * Keeps page pickIndex (counted from 1) of pageSize rows out of all; a page past the end has
	 * no rows.
	 */
	PageDataSet(List<T> all, int pageSize, int pickIndex) {
		total = all.size();
		// from is capped at total, so a page past the end gets an empty view. With 25 rows and a
		// page size of 10, page 3 is rows 20 to 24. pickIndex must be at least 1, or subList
		// throws.
		int from = Math.min((pickIndex - 1) * pageSize, total);
		rows = all.subList(from, Math.min(from + pageSize, total));
	}

	public List<T> getRows() {
		return rows;
	}

	public int getTotal() {
		return total;
	}
}
