/*
 * Opens a connection from the configured settings, checks that it is live and reports the expected
 * database product, then checks that closeConnection really closes it.
 */
package cn.gov.zalralin.db;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;

public class ConnectTest {
	@Test
	public void opensAndClosesConfiguredConnection() throws Exception {
		Connection con = TableClass.openConnection();
		assertFalse(con.isClosed());
		assertTrue(con.getMetaData().getDatabaseProductVersion().contains("MariaDB"));
		JRecored.closeConnection(con);
		assertTrue(con.isClosed());
	}
}
