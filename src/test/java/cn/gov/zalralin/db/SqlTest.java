/*
 * Checks raw SQL paths: mapped lists, a ResultSet callback, single values, parameters set by
 * position including SQL NULL, a caller-closed ResultSet, SQL type lookup for field types, and
 * batched inserts.
 */
package cn.gov.zalralin.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;

import org.junit.Test;

public class SqlTest extends DbTestBase {
	@Test
	public void queriesRawSql() throws Exception {
		insertFive();
		// Only id and title are selected. City B gives rows 3 and 4.
		List<Book> l = TableClass.sqlQuery("select id,title from t_book where city=? order by id", Book.class, new Object[] { "B" });
		assertEquals("3,4", ids(l));
		assertEquals("c", l.get(0).title);
		final StringBuilder titles = new StringBuilder();
		// Prices above 3 are rows 4 and 5, whose titles d and e concatenate to "de".
		JRecored.sqlQuery("select title from t_book where price>? order by id", new Object[] { 3 }, rs -> {
			while (rs.next())
				titles.append(rs.getString(1));
			return 0;
		});
		assertEquals("de", titles.toString());
		assertEquals(Long.valueOf(5), TableClass.queryUniqueResult("select count(*) from t_book", Long.class, null));
		// The cast gives access to setParameter and setNull. A NULL second parameter makes "? is
		// null" true, so only the city filter applies, leaving row 5.
		SqlQueryImpl<Book> q = (SqlQueryImpl<Book>) TableClass.sqlQuery("select * from t_book where city=? and ? is null", Book.class);
		q.setParameter(1, "C");
		q.setNull(2, Types.VARCHAR);
		assertEquals("5", ids(q.list()));
		ResultSet rs = StoreManager.queryList("select count(*) from t_book");
		rs.next();
		assertEquals(5, rs.getInt(1));
		// queryList leaves the connection open, so the test closes it through the result set's
		// statement.
		rs.getStatement().getConnection().close();
	}

	static class Counted {
		long n;
	}

	@Test
	public void unmappedFieldTypeGivesOther() throws Exception {
		// A Boolean class and a primitive long field both get Types.OTHER.
		assertEquals(Types.OTHER, CColumn.getSqlType(Boolean.class));
		assertEquals(Types.OTHER, new CColumn("n", Counted.class.getDeclaredField("n")).sqlType());
	}

	@Test
	public void runsStatementsAndBatches() {
		Connection con = TableClass.openConnection();
		SQLQuery u = new SQLQuery(con, "insert into t_book(id,title) values(?,?)");
		u.setParameter(1, 1);
		u.setParameter(2, "a");
		assertEquals(1, u.executeUpdate());
		SQLQuery b = new SQLQuery(con, "insert into t_book(id,title) values(?,?)");
		b.setParameter(1, 2);
		b.setParameter(2, "b");
		b.addBatch();
		b.setParameter(1, 3);
		b.setNull(2, Types.VARCHAR);
		b.addBatch();
		// Two addBatch calls give two update counts.
		assertEquals(2, b.executeLastBatch().length);
		// Rows 1 and 2 have titles and row 3 matches by id, so the count is 3.
		assertEquals(3L, new SQLQuery(con, "select count(*) from t_book where title is not null or id=3").uniqueResult());
		JRecored.closeConnection(con);
	}
}
