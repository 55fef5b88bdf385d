/*
 * Marks one transaction on a SessionContext's shared connection. The outermost token turns off
 * auto-commit and later commits or rolls back the whole connection. A token created while a
 * transaction already exists holds a savepoint instead, so its rollback undoes only the work done
 * after that point. Each token ends once, and the closed flag turns repeated calls into warnings.
 */
package cn.gov.zalralin.db;

import cn.gov.zalralin.wh.log.Log;
import cn.gov.zalralin.wh.log.LogFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

public class TransactionTokenImpl implements TransactionToken {
	private final static Log log = LogFactory.getLog(TransactionTokenImpl.class);
	private int transType = NONE;
	private SessionContext context;
	private boolean closed = false;
	/**
	 * Non-null only for nested tokens; it decides which path commit and rollback take.
	 */
	private Savepoint sp = null;
	
	public TransactionTokenImpl(SessionContext _sc,int _transType) {
		this.transType = _transType;
		this.context = _sc;
		
		Connection con = _sc.getConnection();
		
		try{
		// nested transactions use a savepoint on the shared connection
		if(context.existTransaction())
			sp = con.setSavepoint();
		else
			if(con.getAutoCommit() )
				con.setAutoCommit(false);
		}catch(SQLException e)
		{
			log.error("Create transaction error!",e);
			throw new RuntimeException("Create transaction error!",e);
		}
	}
	
	public void commit() {
		if(this.closed)
		{
			log.warn("Transaction already finished!");
			return;
		}
		
		try{
		
			// A nested commit does nothing on the connection; its work is kept until the outermost
			// token commits.
			if(this.sp == null)
			{
				Connection conn = context.getConnection();
				conn.commit();
			}
		}catch(SQLException e)
		{
			// A failed commit is thrown and leaves the token open for rollback.
			log.error("Commit transaction error!",e);
			throw new RuntimeException("Commit transaction error!",e);
		}
	
		if(log.isDebugEnabled())
			log.debug("commit transaction. sp:" + sp);
		
		closed=true;
	}
	
	public void rollback() {
		if(this.closed)
		{
			log.warn("Transaction already finished!");
			return;
		}
		Connection conn = context.getConnection();
		try{
			if(sp != null)
			conn.rollback(sp);
			else
				conn.rollback();
			if(log.isDebugEnabled())
				log.debug("Transaction rollback sp!" + sp);
		}catch(SQLException e)
		{
			// Rollback errors are only logged, so the token still ends.
			log.error("Rollback savepoint error!",e);
		}
		
		// After a rollback or a successful commit, further calls only log a warning.
		closed= true;
	}
	
	public boolean isClosed() {
		return this.closed;
	}
	
}
