/*
 * Runs one pass over a fruit table: it creates the table, inserts three rows, reads the red ones
 * by price, changes one price by id, sums count and price per color, and then empties the table.
 * Static TableClass helpers and a StoreManager handle share the same mapped classes. Fruit maps
 * whole rows. ColorSum maps aggregate columns of the same table for the summary.
 */
import cn.gov.zalralin.db.Demension;
import cn.gov.zalralin.db.JRecored;
import cn.gov.zalralin.db.Order;
import cn.gov.zalralin.db.Restrictions;
import cn.gov.zalralin.db.SQLQuery;
import cn.gov.zalralin.db.StoreManager;
import cn.gov.zalralin.db.SummaryResult;
import cn.gov.zalralin.db.SummuryExecutor;
import cn.gov.zalralin.db.TableClass;
import cn.gov.zalralin.db.annotation.Column;
import cn.gov.zalralin.db.annotation.Id;
import cn.gov.zalralin.db.annotation.Table;

import java.math.BigDecimal;
import java.sql.Connection;

/**
 * Creates a table in the database of config.properties, inserts, queries, updates, summarizes
 * and deletes its rows, printing each result.
 */
public class Example {
	@Table(name = "example_fruit")
	public static class Fruit {
		@Id
		@Column(name = "id")
		public Integer id;
		@Column(name = "name")
		public String name;
		@Column(name = "color")
		public String color;
		@Column(name = "price")
		public BigDecimal price;

		public Fruit() {
		}

		/**
		 * Price is passed as text so that new BigDecimal keeps the exact written scale, for
		 * example 1.20 rather than a binary approximation.
		 */
		Fruit(int id, String name, String color, String price) {
			this.id = id;
			this.name = name;
			this.color = color;
			this.price = new BigDecimal(price);
		}

		public String toString() {
			return id + " " + name + " " + color + " " + price;
		}
	}

	@Table(name = "example_fruit")
	public static class ColorSum {
		/**
		 * The column names are SQL aggregate expressions, so each grouped result row fills count
		 * with the row count and total with the price sum of its group.
		 */
		@Column(name = "count(*)")
		public Long count;
		@Column(name = "sum(price)")
		public BigDecimal total;
	}

	public static void main(String[] args) {
		Connection con = TableClass.openConnection();
		new SQLQuery(con, "create table if not exists example_fruit(id int primary key, name varchar(20), color varchar(10), price decimal(6,2))").executeUpdate();
		// The connection is needed only for the create statement, so it is closed before the
		// static helpers run.
		JRecored.closeConnection(con);

		TableClass.insert(new Object[] { new Fruit(1, "apple", "red", "1.20"), new Fruit(2, "cherry", "red", "4.50"),
				new Fruit(3, "banana", "yellow", "0.80") });
		// Sorting by price descending lists cherry at 4.50 before apple at 1.20.
		for (Fruit f : TableClass.query(Fruit.class, Restrictions.eq("color", "red"), Order.desc("price")).list())
			System.out.println("red, dearest first: " + f);

		TableClass<Fruit> fruits = StoreManager.open(Fruit.class);
		Fruit banana = fruits.find_by_id(3);
		banana.price = new BigDecimal("0.95");
		System.out.println("updated rows: " + TableClass.update(banana) + ", now " + fruits.find_by_id(3));

		SummuryExecutor summary = new SummuryExecutor();
		summary.groupBy(new String[] { "color" });
		SummaryResult<ColorSum> result = summary.run(ColorSum.class);
		for (Demension color : result.getDemension("color")) {
			ColorSum s = result.getValue(new Demension[] { color });
			System.out.println(color.getValue() + ": " + s.count + " fruit, " + s.total + " in all");
		}

		// Every row matches, because id is the primary key and cannot be null. Emptying the table
		// lets the next run insert ids 1 to 3 again.
		System.out.println("deleted rows: " + fruits.delete(Restrictions.isNotNull("id")));
	}
}
