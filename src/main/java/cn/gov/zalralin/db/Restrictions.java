/*
 * Builds WHERE-clause fragments as Criteria. The comparison builders put each value inside single
 * quotes after doubling any embedded quote, so O'Brien becomes 'O''Brien'. Column names, sqlExp
 * text and both in variants are inserted as given, and and/or join two Criteria through
 * CriteriaAndOr.
 */
package cn.gov.zalralin.db;

public class Restrictions {

	/**
	 * Doubling quotes keeps the value inside its SQL string literal. A null passes through, and
	 * StringBuffer.append then writes the text null, so eq("a", null) yields a='null'.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * like 表达式
	 */
	public static Criteria like(String propertyName, String value) {
		// Pattern characters are kept, so like("name", "ab%") yields name like 'ab%'.
		StringBuffer sb = new StringBuffer();
		sb.append(propertyName);
		sb.append(" like '");
		sb.append(quote(value));
		sb.append("'");
		return new CriteriaSimple(sb.toString());
	}

	/**
	 * not like 表达式
	 */
	public static Criteria notlike(String propertyName, String value) {
		StringBuffer sb = new StringBuffer();
		sb.append(propertyName);
		sb.append(" not like '");
		sb.append(quote(value));
		sb.append("'");
		return new CriteriaSimple(sb.toString());
	}

	/**
	 * 小于表达式
	 */
	public static Criteria lt(String propertyName, String value) {
		StringBuffer sb = new StringBuffer();
		sb.append(propertyName);
		// The value is always a quoted string, so lt("age", "30") yields age<'30' and the database
		// decides how to compare it.
		sb.append("<'");
		sb.append(quote(value));
		sb.append("'");
		return new CriteriaSimple(sb.toString());
	}

	/**
	 * 大于表达式
	 */
	public static Criteria gt(String propertyName, String value) {
		StringBuffer sb = new StringBuffer();
		sb.append(propertyName);
		sb.append(">'");
		sb.append(quote(value));
		sb.append("'");
		return new CriteriaSimple(sb.toString());
	}

	/**
	 * 等于表达式
	 */
	public static Criteria eq(String propertyName, String value) {
		StringBuffer sb = new StringBuffer();
		sb.append(propertyName);
		sb.append("='");
		sb.append(quote(value));
		sb.append("'");
		return new CriteriaSimple(sb.toString());
	}
	
	public static Criteria sqlExp(String sql) {
		return new CriteriaSimple(sql);
	}

	/**
	 * 不等于表达式
	 */
	public static Criteria notEquals(String propertyName, String value) {
		StringBuffer sb = new StringBuffer();
		sb.append(propertyName);
		sb.append("!='");
		sb.append(quote(value));
		sb.append("'");
		return new CriteriaSimple(sb.toString());
	}

	/**
	 * between 表达式
	 */
	public static Criteria between(String propertyName, String min, String max) {
		StringBuffer sb = new StringBuffer();
		sb.append(propertyName);
		// Quotes each bound separately, so between("d", "1", "9") yields d between '1' and '9'.
		sb.append(" between '");
		sb.append(quote(min));
		sb.append("' and '");
		sb.append(quote(max));
		sb.append("'");
		return new CriteriaSimple(sb.toString());
	}

	/**
	 * 表达式之间的or
	 */
	public static Criteria or(Criteria first, Criteria second) {
		return new CriteriaAndOr("or", first, second);
	}
	
	/**
	 * 表达式之间的and
	 */
	public static Criteria and(Criteria first, Criteria second) {
		return new CriteriaAndOr("and", first, second);
	}
	
	/**
	 * isNotNull表达式
	 */
	public static Criteria isNotNull(String propertyName) {
		StringBuffer sb = new StringBuffer();
		sb.append(propertyName);
		sb.append(" is not null");
		return new CriteriaSimple(sb.toString());
	}
	
	/**
	 * isNull表达式 
	 */
	public static Criteria isNull(String propertyName) {
		StringBuffer sb = new StringBuffer();
		sb.append(propertyName);
		sb.append(" is null");
		return new CriteriaSimple(sb.toString());
	}
	
	/**
	 * Elements are appended unquoted, so in("id", {"1","2"}) yields "id in(1,2) ". An empty array
	 * yields id in(), and a null array throws NullPointerException.
	 */
	public static Criteria in(String propertyName,String[] value) {
		StringBuffer sb = new StringBuffer();
		sb.append(propertyName);
		sb.append(" in(");
		for(int i=0;i<value.length;i++) {
			// Only the last element, where i+1 equals length, gets no trailing comma.
			sb.append(i+1==value.length?value[i]:(value[i]+","));
		}
		sb.append(") ");
		return new CriteriaSimple(sb.toString());
	}
	
	public static Criteria in(String propertyName,String sql) {
		StringBuffer sb = new StringBuffer();
		sb.append(propertyName);
		sb.append(" in(");
		sb.append(sql);
		sb.append(") ");
		return new CriteriaSimple(sb.toString());
	}
}
