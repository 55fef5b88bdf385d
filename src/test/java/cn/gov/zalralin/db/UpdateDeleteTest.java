/*
 * Checks update by id, update of a class without an id column, update of mapped columns by
 * criterion, and delete by criterion or by record.
 */
package cn.gov.zalralin.db;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class UpdateDeleteTest extends DbTestBase {
	@Test
	public void updatesRecordById() {
		insertFive();
		TableClass<Book> books = StoreManager.open(Book.class);
		Book b = books.find_by_id(2);
		b.title = "z";
		assertEquals(1, TableClass.update(b));
		assertEquals("z", books.find_by_id(2).title);
		// Row 1 stays unchanged, which shows the update was limited to the id of the record
		// passed.
		assertEquals("a", books.find_by_id(1).title);
	}

	@Test
	public void updateWithoutIdColumnChangesNothing() {
		exec("create table Plains(name varchar(20))");
		try {
			TableClass.insert(new Object[] { new InsertTest.Plain(), new InsertTest.Plain() });
			InsertTest.Plain p = new InsertTest.Plain();
			p.name = "z";
			// Plain has no @Id, so the update is expected to touch no row and return 0.
			assertEquals(0, TableClass.update(p));
			assertEquals(0, StoreManager.open(InsertTest.Plain.class).where("name", "z").size());
		} finally {
			exec("drop table Plains");
		}
	}

	@Test
	public void updatesColumnsOfSelectedRows() {
		insertFive();
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("title", "Z");
		// The Double 9.99 is expected to be stored in the decimal column, and the unmapped key is
		// expected to be ignored without error.
		m.put("price", 9.99);
		m.put("not_a_column", "x");
		// City B holds rows 3 and 4, so two rows change and row 5 keeps title e.
		assertEquals(2, TableClass.update(Book.class, m, Restrictions.eq("city", "B")));
		TableClass<Book> books = StoreManager.open(Book.class);
		assertEquals("3,4", ids(books.where("title", "Z")));
		assertEquals(new BigDecimal("9.99"), books.find_by_id(4).price);
		assertEquals("e", books.find_by_id(5).title);
	}

	@Test
	public void deletesSelectedRows() {
		insertFive();
		assertEquals(2, StoreManager.open(Book.class).delete(Restrictions.eq("city", "A")));
		// City A removes rows 1 and 2, and id 5 removes one more, leaving "3,4".
		assertEquals(1, JRecored.getRecord(Book.class).delete(Restrictions.eq("id", "5")));
		assertEquals("3,4", ids(TableClass.query(Book.class, null, Order.asc("id")).list()));
	}

	@Test
	public void deletesRecordById() {
		insertFive();
		TableClass<Book> books = StoreManager.open(Book.class);
		// Deleting the record found for id 3 removes exactly that row.
		assertEquals(1, books.delete(books.find_by_id(3)));
		assertEquals("1,2,4,5", ids(TableClass.query(Book.class, null, Order.asc("id")).list()));
	}
}
