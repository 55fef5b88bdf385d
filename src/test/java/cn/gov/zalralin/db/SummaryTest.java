/*
 * Checks group-by summaries on one and then two columns, plus an ungrouped summary limited by a
 * where criterion.
 */
package cn.gov.zalralin.db;

import static org.junit.Assert.*;

import cn.gov.zalralin.db.annotation.Column;
import cn.gov.zalralin.db.annotation.Table;

import java.math.BigDecimal;
import java.util.TreeSet;

import org.junit.Test;

public class SummaryTest extends DbTestBase {
	@Table(name = "t_book")
	public static class Sum {
		@Column(name = "count(*)")
		public Long n;
		@Column(name = "sum(price)")
		public BigDecimal total;
	}

	/**
	 * A key without a parent is enough, because Demension equality and hash use only id and value.
	 */
	private static Demension dm(String id, String value) {
		return new Demension(null, id, value);
	}

	@Test
	public void groupsByOneThenTwoColumns() {
		insertFive();
		SummuryExecutor se = new SummuryExecutor();
		se.groupBy(new String[] { "city" });
		SummaryResult<Sum> r = se.run(Sum.class);
		// Sorting makes the assertion independent of the order getDemension returns.
		TreeSet<String> cities = new TreeSet<String>();
		for (Demension d : r.getDemension("city"))
			cities.add(d.getValue());
		assertEquals("[A, B, C]", cities.toString());
		assertEquals(Long.valueOf(2), r.getValue(new Demension[] { dm("city", "B") }).n);
		// City B holds rows 3 and 4, so n is 2 and total is 3.00 + 4.00 = 7.00.
		assertEquals(new BigDecimal("7.00"), r.getValue(new Demension[] { dm("city", "B") }).total);

		se.groupBy(new String[] { "city", "title" });
		r = se.run(Sum.class);
		// Grouping by city and title gives five distinct titles. City A alone covers titles a and
		// b, and the combination C with a does not exist, so it gives null.
		assertEquals(5, r.getDemension("title").size());
		assertEquals(2, r.listValue(new Demension[] { dm("city", "A") }).size());
		assertEquals(new BigDecimal("2.00"), r.getValue(new Demension[] { dm("city", "A"), dm("title", "b") }).total);
		assertNull(r.getValue(new Demension[] { dm("city", "C"), dm("title", "a") }));
	}

	@Test
	public void summarizesUngroupedWithWhere() {
		insertFive();
		SummuryExecutor se = new SummuryExecutor();
		se.where(Restrictions.eq("city", "A"));
		// Without groupBy, getValue(null) returns the single total. City A is rows 1 and 2, which
		// gives 2 rows and 3.00.
		Sum s = se.run(Sum.class).getValue(null);
		assertEquals(Long.valueOf(2), s.n);
		assertEquals(new BigDecimal("3.00"), s.total);
	}
}
