/*
 * Checks that a class query and a raw SQL query both page five rows in pages of two.
 */
package cn.gov.zalralin.db;

import static org.junit.Assert.*;

import org.junit.Test;

public class PageTest extends DbTestBase {
	/**
	 * The first argument of pageResult is the page size and the second is a 1-based page number.
	 * Page 1 holds two rows, page 3 holds the fifth row, and page 4 is empty. The total stays 5
	 * throughout.
	 */
	private static void assertPages(Query<Book> q, String first, String third) {
		PageDataSet<Book> p = q.pageResult(2, 1);
		assertEquals(first, ids(p.getRows()));
		assertEquals(5, p.getTotal());
		p = q.pageResult(2, 3);
		assertEquals(third, ids(p.getRows()));
		assertEquals(5, p.getTotal());
		p = q.pageResult(2, 4);
		assertTrue(p.getRows().isEmpty());
		assertEquals(5, p.getTotal());
	}

	@Test
	public void pagesClassQuery() {
		insertFive();
		assertPages(TableClass.query(Book.class, Restrictions.isNotNull("id"), Order.desc("id")), "5,4", "1");
	}

	@Test
	public void pagesSqlQuery() {
		insertFive();
		assertPages(TableClass.sqlQuery("select * from t_book order by id", Book.class), "1,2", "5");
	}
}
