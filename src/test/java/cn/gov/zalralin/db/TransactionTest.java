/*
 * Checks Transaction begin, commit and rollback, nesting, a commit that the database rejects, and
 * the SessionContext rules for each transaction token.
 */
package cn.gov.zalralin.db;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;

public class TransactionTest extends DbTestBase {
	/**
	 * Reads all stored ids ascending, or "" when the table is empty.
	 */
	private static String stored() {
		return ids(TableClass.query(Book.class, null, Order.asc("id")).list());
	}

	@Test
	public void rollbackDropsAndCommitKeeps() {
		Transaction.begin();
		TableClass.insert(new Book(1, "a", "A", "1.00"));
		Transaction.rollback();
		assertEquals("", stored());
		Transaction.begin();
		TableClass.insert(new Book(2, "b", "A", "1.00"));
		Transaction.commit();
		assertEquals("2", stored());
	}

	@Test
	public void nestedRollbackKeepsOuterRows() {
		Transaction.begin();
		TableClass.insert(new Book(1, "a", "A", "1.00"));
		Transaction.begin();
		TableClass.insert(new Book(2, "b", "A", "1.00"));
		// The inner rollback drops only row 2, and the outer commit keeps row 1.
		Transaction.rollback();
		Transaction.commit();
		assertEquals("1", stored());
	}

	@Test
	public void rejectedCommitThrows() {
		Transaction.begin();
		// The test expects openConnection to return the transaction's connection, so this XA START
		// makes the later commit fail. It then expects nothing to be stored.
		new SQLQuery(TableClass.openConnection(), "XA START 'rejected'").executeUpdate();
		TableClass.insert(new Book(1, "a", "A", "1.00"));
		try {
			Transaction.commit();
			fail("a commit the database rejects must throw");
		} catch (RuntimeException expected) {
		}
		assertEquals("", stored());
	}

	@Test
	public void createTransactionRules() {
		// REQUIRED with no transaction open and REQUIRES_NEW or NONE inside one each throw
		// IllegalStateException, and an unknown type throws IllegalArgumentException.
		Connection con = TableClass.openConnection();
		SessionContext sc = new SessionContext(con);
		try {
			sc.createTransaction(TransactionToken.REQUIRED);
			fail("REQUIRED needs a transaction");
		} catch (IllegalStateException expected) {
		}
		TransactionToken t = sc.createTransaction(TransactionToken.REQUIRES_NEW);
		try {
			sc.createTransaction(TransactionToken.REQUIRES_NEW);
			fail("REQUIRES_NEW inside a transaction");
		} catch (IllegalStateException expected) {
		}
		try {
			sc.createTransaction(TransactionToken.NONE);
			fail("NONE inside a transaction");
		} catch (IllegalStateException expected) {
		}
		try {
			sc.createTransaction(9);
			fail("unknown type");
		} catch (IllegalArgumentException expected) {
		}
		// REQUIRED inside an open transaction returns the same token, and the rollback ends it
		// before the connection closes.
		assertSame(t, sc.createTransaction(TransactionToken.REQUIRED));
		sc.rollbackTransaction();
		JRecored.closeConnection(con);
	}
}
