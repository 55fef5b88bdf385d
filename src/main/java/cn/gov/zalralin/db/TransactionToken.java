/*
 * The contract for ending a transaction by commit or rollback, with propagation-mode constants.
 */
package cn.gov.zalralin.db;

public interface TransactionToken {
	public final static int NONE = 0;
	public final static int SUPPORT = 1;
	public final static int REQUIRED = 2;
	public final static int REQUIRES_NEW = 3;
	
	public void rollback();
	
	public void commit();
}
