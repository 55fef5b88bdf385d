/*
 * Holds an ORDER BY fragment made of a column plus asc or desc, and it can be created only through
 * asc and desc.
 */
package cn.gov.zalralin.db;

public class Order {
	public String sql = null;

	private Order(String column, String upDown) {
		sql = column + " " + upDown;
	}

	public static Order asc(String column) {
		return new Order(column, "asc");
	}

	public static Order desc(String column) {
		return new Order(column, "desc");
	}

	@Override
	public String toString() {
		return sql;
	}
}
