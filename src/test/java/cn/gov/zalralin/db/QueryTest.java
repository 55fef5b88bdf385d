/*
 * Checks query variants: criteria with order, a chosen column list, another table name, and
 * StoreManager finders.
 */
package cn.gov.zalralin.db;

import static org.junit.Assert.*;

import org.junit.Test;

public class QueryTest extends DbTestBase {
	@Test
	public void queriesByCriteriaOrderColumnsAndTable() {
		insertFive();
		// Prices below 3.5 select ids 1 to 3, and descending order gives "3,2,1".
		assertEquals("3,2,1", ids(TableClass.query(Book.class, Restrictions.lt("price", "3.5"), Order.desc("id")).list()));
		// The test expects title to be filled, city to stay null although it is selected because
		// it is named in the second array, and price to stay null because it is not selected.
		Book b = TableClass.query(Book.class, "t_book", new String[] { "id", "title", "city" }, new String[] { "city" },
				Restrictions.eq("id", "1"), null).uniqueResult();
		assertEquals("a", b.title);
		assertNull(b.city);
		assertNull(b.price);
		exec("create table t_book_c as select * from t_book where city='C'");
		try {
			assertEquals("5", ids(JRecored.query(Book.class, "t_book_c", null, Order.asc("id")).list()));
		} finally {
			exec("drop table t_book_c");
		}
	}

	@Test
	public void findsThroughStoreManager() {
		insertFive();
		TableClass<Book> books = StoreManager.open(Book.class);
		assertEquals(5, books.find_all().size());
		assertEquals("c", books.find_by_id(3).title);
		assertEquals("3,4", ids(books.where("city", "B")));
		// The two ? placeholders are bound in order to A and b, which matches only row 2.
		assertEquals("2", ids(books.find_by_sql("select * from t_book where city=? and title=?", "A", "b")));
	}
}
