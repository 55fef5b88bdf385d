/*
 * Checks the WHERE text that Restrictions builds, then runs one combined criterion against real
 * rows.
 */
package cn.gov.zalralin.db;

import static org.junit.Assert.*;

import org.junit.Test;

public class CriteriaTest extends DbTestBase {
	@Test
	public void buildsWhereText() {
		// The quote inside the value is doubled so that it stays inside the SQL string literal.
		assertEquals(" title='O''Neil'", Restrictions.eq("title", "O'Neil").toString());
		Criteria c = Restrictions.or(Restrictions.eq("a", "1"), Restrictions.and(Restrictions.lt("b", "2"), Restrictions.isNull("c")));
		c.addCriteria(Restrictions.between("d", "1", "5"));
		// The or group is bracketed, and addCriteria appends with and.
		assertEquals(" (  a='1' or (  b<'2' and c is null)) and  d between '1' and '5'", c.toString());
		Criteria s = Restrictions.in("id", new String[] { "1", "2" });
		s.addCriteria(Restrictions.in("city", "select city from t"));
		// An array gives an unquoted value list, while a string is embedded as a subquery.
		assertEquals(" id in(1,2)  and  city in(select city from t) ", s.toString());
	}

	@Test
	public void criterionSelectsRows() {
		insertFive();
		Criteria c = Restrictions.or(Restrictions.eq("city", "A"), Restrictions.like("title", "e%"));
		c.addCriteria(Restrictions.notEquals("id", "2"));
		// city A gives rows 1 and 2, and title like e% gives row 5. Excluding id 2 leaves 1 and 5,
		// which descending order returns as "5,1".
		assertEquals("5,1", ids(TableClass.query(Book.class, c, Order.desc("id")).list()));
	}
}
