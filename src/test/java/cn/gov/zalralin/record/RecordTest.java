/*
 * Checks an active-record class that saves and deletes itself, then reads the result through
 * StoreManager.
 */
package cn.gov.zalralin.record;

import static org.junit.Assert.*;

import cn.gov.zalralin.db.DbTestBase;
import cn.gov.zalralin.db.JRecored;
import cn.gov.zalralin.db.StoreManager;
import cn.gov.zalralin.db.annotation.Column;
import cn.gov.zalralin.db.annotation.Id;
import cn.gov.zalralin.db.annotation.Table;

import org.junit.Test;

public class RecordTest {
	@Table(name = "t_note")
	public static class Note extends JRecored {
		@Id
		@Column(name = "id")
		public Integer id;
		@Column(name = "body")
		public String body;

		public Note() {
			// The class passes itself to the JRecored constructor.
			super(Note.class);
		}
	}

	@Test
	public void recordSavesAndDeletesItself() {
		// This class does not extend DbTestBase, so it creates t_note itself and drops it in
		// finally.
		DbTestBase.exec("create table t_note(id int primary key, body varchar(20))");
		try {
			Note n = new Note();
			n.id = 1;
			n.body = "hi";
			n.save();
			assertEquals("hi", StoreManager.open(Note.class).find_by_id(1).body);
			// delete is expected to report one row and leave the table empty.
			assertEquals(1, n.delete());
			assertTrue(StoreManager.open(Note.class).find_all().isEmpty());
		} finally {
			DbTestBase.exec("drop table t_note");
		}
	}
}
