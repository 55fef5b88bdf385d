/*
 * Controls a transaction scoped to the thread: begin leaves the thread's session open so later
 * operations on the thread share its connection, and commit or rollback ends the transaction and
 * closes the session.
 */
package cn.gov.zalralin.db;

public class Transaction {
	public static void begin() {
		Session session = StoreManager.openSession();
		
		session.beginTransaction();
	}
	
	public static void commit() {
		Session session = StoreManager.openSession();
		
		try {
			session.commitTransaction();
		} finally {
			session.close();
		}
	}
	
	public static void rollback() {		
		Session session = StoreManager.openSession();
		
		session.rollbackTransaction();
		session.close();
		
	}	
}
