/*
 * Checks three insert routes, the table name used for a class without @Table, and that a failed
 * insert both throws and logs an error.
 */
package cn.gov.zalralin.db;

import static org.junit.Assert.*;

import cn.gov.zalralin.db.annotation.Column;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class InsertTest extends DbTestBase {
	public static class Plain {
		@Column(name = "name")
		public String name = "n";
	}

	@Test
	public void insertsObjectArrayAndSaved() {
		TableClass.insert(new Book(1, "a", "A", "1.00"));
		TableClass.insert(new Object[] { new Book(2, "b", "A", "2.00"), new Book(3, "c", "B", "3.00") });
		StoreManager.open(Book.class).save(new Book(4, "d", "B", "4.00"));
		// Ascending order makes the four rows from the three routes read "1,2,3,4".
		assertEquals("1,2,3,4", ids(TableClass.query(Book.class, null, Order.asc("id")).list()));
	}

	@Test
	public void classWithoutTableUsesSimpleNamePlusS() {
		// The test creates and drops Plains itself, because the fixture builds only t_book.
		exec("create table Plains(name varchar(20))");
		try {
			TableClass.insert(new Plain());
			assertEquals("n", StoreManager.open(Plain.class).find_all().get(0).name);
		} finally {
			exec("drop table Plains");
		}
	}

	@Test
	public void insertIntoMissingTableThrowsAndLogs() {
		final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
		// This in-memory appender on the root logger records every event so the logged error can
		// be inspected.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				events.add(e);
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getRootLogger().addAppender(appender);
		try {
			TableClass.insert(new Plain());
			fail("insert into a missing table must throw");
		} catch (RuntimeException expected) {
		} finally {
			// Removing the appender in finally keeps it from collecting events in later tests.
			Logger.getRootLogger().removeAppender(appender);
		}
		// The first event should be an ERROR whose exception message names the missing table.
		assertEquals(Level.ERROR, events.get(0).getLevel());
		assertTrue(events.get(0).getThrowableInformation().getThrowable().getMessage().contains("Plains"));
	}
}
