/*
 * Keeps nested transaction tokens on a stack for one connection, and closes the connection only
 * when no token remains. createTransaction pushes a token chosen by type. commitTransaction and
 * rollbackTransaction pop the top token and act on it, so begin and end calls pair in last-in,
 * first-out order.
 */
package cn.gov.zalralin.db;

import cn.gov.zalralin.wh.log.Log;
import cn.gov.zalralin.wh.log.LogFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Stack;

public class SessionContext {
	private final static Log log = LogFactory.getLog(SessionContext.class);

	private Connection conn;
	
	private Stack<TransactionToken> transtack = new Stack<TransactionToken>();
	
	public SessionContext(Connection _conn) {
		conn = _conn;
	}
	
	public Connection getConnection() {
		return conn;
	}

	/**
	 * 关闭连接(如果事务不存在)
	 */
	public void close() {
		// While any transaction is open, close leaves the connection open so later work in that
		// transaction can still use it.
		if (conn != null && !existTransaction()) {
			try {
				if (!conn.isClosed()) {
					conn.close();
				}				
			} catch (SQLException e) {
				log.error("Close connection error!",e);
			}
		}
	}

	/**
	 * 创建事务
	 * @param transType 事务类型
	 * @return 事务令牌
	 */
	public TransactionToken createTransaction(int transType) {
		TransactionToken trans = null;
		// REQUIRES_NEW needs an empty stack. REQUIRED pushes the current token again, so it needs
		// its own commit or rollback. SUPPORT always pushes a new token. NONE needs an empty stack
		// and pushes nothing.
		if (TransactionToken.REQUIRES_NEW == transType) {
			if(existTransaction()) {
				throw new IllegalStateException("Transaction already opend!");
			}else {
				trans = new TransactionTokenImpl(this,transType);
			}
		} else if (TransactionToken.REQUIRED == transType) {
			if(!existTransaction()) {
				throw new IllegalStateException("A transaction context must provide!");
			}else {
				trans = currentTransaction();
			}
		} else if (TransactionToken.SUPPORT == transType) {
			trans = new TransactionTokenImpl(this,transType);
		} else if (TransactionToken.NONE == transType) {
			if(existTransaction()) {
				throw new IllegalStateException("Transaction exist!");
			}else {
				return null;
			}
		} else {
			throw new IllegalArgumentException("Transaction type unknow!");
		}
		transtack.push(trans);
		return trans;
	}
	
	/**
	 * 获取当前事务
	 */
	public TransactionToken currentTransaction() {
		if(transtack.isEmpty()) {
			return null;
		}else {
			return transtack.peek();
		}
	}
	
	/**
	 * 是否存在事务
	 */
	public boolean existTransaction() {
		return !transtack.isEmpty();
	}
	
	/**
	 * 提交事务
	 */
	public void commitTransaction() {
		if(existTransaction()) {
			// Popping first means the token leaves the stack even if commit throws.
			TransactionToken t = transtack.pop();
			t.commit();	
		}else {
			// A commit or rollback with no open transaction only logs a warning.
			log.warn("Transaction not exist!!!");
		}
	}
	
	/**
	 * 回滚事务
	 */
	public void rollbackTransaction() {
		if(existTransaction()) {
			TransactionToken t = transtack.pop();
			t.rollback();
		}else {
			log.warn("Transaction not exist!!!");
		}
	}
}
