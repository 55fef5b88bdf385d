/*
 * Shared fixture for the database tests. Book maps onto t_book, and exec runs one statement on its
 * own connection. insertFive loads a known row set, and ids turns the results into text that can
 * be compared.
 */
package cn.gov.zalralin.db;

import cn.gov.zalralin.db.annotation.Column;
import cn.gov.zalralin.db.annotation.Id;
import cn.gov.zalralin.db.annotation.Table;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * Creates table t_book before each test and drops it after.
 */
public abstract class DbTestBase {
	@Table(name = "t_book")
	public static class Book {
		@Id
		@Column(name = "id")
		public Integer id;
		@Column(name = "title")
		public String title;
		@Column(name = "city")
		public String city;
		@Column(name = "price")
		public BigDecimal price;

		public Book() {
		}

		public Book(int id, String title, String city, String price) {
			this.id = id;
			this.title = title;
			this.city = city;
			this.price = new BigDecimal(price);
		}
	}

	/**
	 * Each call opens and closes its own connection, so no connection outlives a single statement.
	 */
	public static void exec(String sql) {
		Connection con = TableClass.openConnection();
		new SQLQuery(con, sql).executeUpdate();
		JRecored.closeConnection(con);
	}

	@Before
	public void createTable() {
		// Dropping first means a table left behind by an aborted run cannot make the create fail.
		exec("drop table if exists t_book");
		exec("create table t_book(id int primary key, title varchar(40), city varchar(20), price decimal(10,2))");
	}

	@After
	public void dropTable() {
		exec("drop table if exists t_book");
	}

	/**
	 * The rows have ids 1 to 5, cities A, A, B, B, C and prices 1.00 to 5.00. Subclass assertions
	 * depend on exactly these values.
	 */
	static void insertFive() {
		TableClass.insert(new Object[] { new Book(1, "a", "A", "1.00"), new Book(2, "b", "A", "2.00"),
				new Book(3, "c", "B", "3.00"), new Book(4, "d", "B", "4.00"), new Book(5, "e", "C", "5.00") });
	}

	/**
	 * Joins ids in list order, for example ids 3 and 4 give "3,4" and an empty list gives "".
	 */
	static String ids(List<Book> books) {
		StringBuilder sb = new StringBuilder();
		for (Book b : books)
			sb.append(sb.length() > 0 ? "," : "").append(b.id);
		return sb.toString();
	}
}
