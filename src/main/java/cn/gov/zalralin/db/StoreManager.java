/*
 * Supplies JDBC connections from one lazily built static DataSource and keeps one Session per
 * thread. The DataSource comes from a JNDI lookup when a name is configured, or else from a driver
 * data-source class built by reflection from a colon-separated connection string. openSession
 * gives every call on a thread the same Session until that Session's connection closes, while
 * queryList takes a connection of its own.
 */
package cn.gov.zalralin.db;

import cn.gov.zalralin.wh.log.Log;
import cn.gov.zalralin.wh.log.LogFactory;
import cn.gov.zalralin.wh.util.Config;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class StoreManager {
	private final static Log log = LogFactory.getLog(StoreManager.class);
	private static ThreadLocal<Session> sessionLocal = new ThreadLocal<Session>();
	/**
	 * Stays null until init succeeds; openSession and queryList call init again each time they
	 * find it null.
	 */
	private static DataSource ds = null;
	private static void init() {
		String jndi_name = Config.getConfig("jndi.datasource.name");

		if(jndi_name != null && jndi_name.length() != 0) {
		    try{
			Context cntxt = new InitialContext();
		    
			/* Lookup a data source
			 *    */
			ds = (DataSource)cntxt.lookup(jndi_name);
		    }catch(NamingException e) {
			if(log.isErrorEnabled())
			    log.error("Can't initial datasource",e);
			ds = null;
		    }

		}else{
			// The expected layout is type:server:port:database:user:password, so a colon inside
			// any field changes the count and the string is rejected below.
			String dc = Config.getConfig("database.connection");
			String[] db = dc.split(":");
			
			// Any count other than exactly six fields is rejected, leaving ds null.
			if(db.length != 6) {
				if(log.isErrorEnabled())
					log.error("Database connection error! config parameter is not 5");
				return;
			}
			
			if(log.isDebugEnabled())
				log.debug("ServerName="+db[1]+",portNumber="+db[2]+",database="+db[3]+",user="+db[4]+",password=******");
			
			// Only the two type values tested here build a DataSource; any other first field
			// leaves ds null without a log entry.
			if("mysql".equals(db[0])) {
				// Use reflect to load driver
				try {
					// Loading by name avoids a compile-time dependency on the driver. A missing
					// class, a missing setter or a non-numeric port throws and is caught below, so
					// ds is set only after every setter has run.
					Class<?> clazz = Class.forName("com.mysql.jdbc.jdbc2.optional.MysqlConnectionPoolDataSource");
					Object mysqlds = clazz.newInstance();

					Method m = clazz.getMethod("setServerName", String.class);
					if(m != null)
						m.invoke(mysqlds,db[1]);

					m = clazz.getMethod("setPort", int.class);
					if(m != null)
						m.invoke(mysqlds,Integer.parseInt(db[2]));

					m = clazz.getMethod("setDatabaseName", String.class);
					if(m != null)
						m.invoke(mysqlds,db[3]);

					m = clazz.getMethod("setUser", String.class);
					if(m != null)
						m.invoke(mysqlds,db[4]);

					m = clazz.getMethod("setPassword", String.class);
					if(m != null)
						m.invoke(mysqlds,db[5]);

					ds = (DataSource)mysqlds;
				} catch(Exception e) {
					if(log.isErrorEnabled())
						log.error("Database connection error!",e);
				}
			} else if("db2".equals(db[0])){
				// Use reflect to load driver
				try {
					Class<?> clazz = Class.forName("com.ibm.db2.jcc.DB2DataSource");
					Object db2ds = clazz.newInstance();
					
					Method m = clazz.getMethod("setServerName", String.class);
					if(m != null)
						m.invoke(db2ds,db[1]);
					
					m = clazz.getMethod("setPortNumber", int.class);
					if(m != null)
						m.invoke(db2ds,Integer.parseInt(db[2]));
					
					m = clazz.getMethod("setDatabaseName", String.class);
					if(m != null)
						m.invoke(db2ds,db[3]);
					
					m = clazz.getMethod("setUser", String.class);
					if(m != null)
						m.invoke(db2ds,db[4]);
					
					m = clazz.getMethod("setPassword", String.class);
					if(m != null)
						m.invoke(db2ds,db[5]);
					
					m = clazz.getMethod("setDriverType", int.class);
					if(m != null)
						m.invoke(db2ds,4);

					ds = (DataSource)db2ds;
				} catch(Exception e) {
					if(log.isErrorEnabled())
						log.error("Database connection error!",e);
				}
			}
		}
	}

	public static Session openSession() {
		if(ds == null) {
		    try{
			init();
		    }
		    catch(Exception e)
		    {
			log.error("Can't initial datasource",e);
		    }
		}

		Session session = null;
		try {
			// Reusing the ThreadLocal session lets Transaction.begin and later calls on the same
			// thread share one connection.
			session = sessionLocal.get();
			
			if(session == null) {
				session = new Session(ds.getConnection());				
				sessionLocal.set(session);
			}else if(session.connection().isClosed()){
				session = new Session(ds.getConnection());				
				sessionLocal.set(session);				
			}
		}catch(SQLException e) {
			log.error("Open session error!",e);
		}

		return session;
	}
	
	public static void closeSession(Session session) {
		if(session != null) {
			session.close();
		}
	}
	
	public static ResultSet queryList(String sql)
	{
		Connection conn = null;
		
		try 
		{
			if(ds == null)
				init();
			conn=ds.getConnection();
			conn.setTransactionIsolation( Connection.TRANSACTION_READ_COMMITTED ) ;
			// Neither the statement nor the connection is closed here; the caller owns them
			// through the returned ResultSet, and a SQLException yields null.
			PreparedStatement stmt=conn.prepareStatement(sql);
			return stmt.executeQuery();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		return null;	
	}
	
	public static void main(String[] args) {
		openSession();
	}
	
	public static <T>  TableClass<T> open(Class<T> clazz) {
		return new TableClass<T>(clazz);
	}
}
