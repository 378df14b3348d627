/*
 * Checks DataBaseAdapter against a real SQLite file under Robolectric: first the row lifecycle
 * from insert through size updates, selects and deletes, then the free and pay flags. Util.IMEI is
 * set before each open because the pay check hashes it, and each test closes the adapter
 * afterwards.
 */
package com.syladex.fairytale.alipay.chn_00001.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.syladex.fairytale.alipay.chn_00001.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseAdapterTest {
	private Context context;
	private DataBaseAdapter db;

	@Before
	public void open() {
		context = RuntimeEnvironment.getApplication();
		Util.IMEI = "860000000000001";
		db = new DataBaseAdapter(context);
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	private static String column(Cursor cursor, String name) {
		return cursor.getString(cursor.getColumnIndex(name));
	}

	@Test
	public void recordsVideosFromInsertToDeleteTable() {
		assertTrue(context.getDatabasePath("FairyTaleAliPayCHN00001.db").exists());
		assertTrue(db.isEmpty());
		// An empty table gives null, not an empty cursor. selectByVideoId(3) below does the same
		// for a missing id.
		assertNull(db.selectAllByVideoIdAsc());

		// The sixth argument is not stored: videonowsize takes the eighth.
		db.insert(2, 1, "B", "", "6", "99", "0", "0");
		// Inserted out of id order, so the ascending select below must sort: videoid 1 comes first
		// and B last.
		db.insert(1, 1, "A1", "", "", "99", "0", "0");
		db.insert(1, 2, "A2", "", "", "99", "0", "0");
		assertFalse(db.isEmpty());

		Cursor all = db.selectAllByVideoIdAsc();
		assertEquals(3, all.getCount());
		// Read without moveToFirst, so the adapter hands back cursors already on their first row.
		assertEquals(1, all.getInt(all.getColumnIndex("videoid")));
		all.moveToLast();
		assertEquals("B", column(all, "title"));
		all.close();

		assertEquals(2, db.selectByVideoId(1).getCount());
		assertNull(db.selectByVideoId(3));
		assertTrue(db.checkIsHaveRecordByVideoId(1, 2));
		assertFalse(db.checkIsHaveRecordByVideoId(2, 2));

		db.updateVideoAllSizeByVideoId(1, 2, 0, "500");
		db.updateVideoNowSizeByVideoId(1, 2, 0, "250");
		Cursor row = db.selectByVideoIdAndSubVideoId(1, 2);
		assertEquals("A2", column(row, "title"));
		assertEquals("250", column(row, "videonowsize"));
		assertEquals("500", column(row, "videoallsize"));
		row.close();
		// The untouched sibling row keeps its inserted "0".
		assertEquals("0", column(db.selectByVideoIdAndSubVideoId(1, 1), "videonowsize"));

		// Removes only the 1/2 pair; 1/1 stays.
		db.deleteByVidoeId(1, 2);
		assertNull(db.selectByVideoIdAndSubVideoId(1, 2));
		assertTrue(db.checkIsHaveRecordByVideoId(1, 1));

		db.deleteTable();
		assertTrue(db.isEmpty());
	}

	@Test
	public void onlyAnEmptyCostMarksFreeAndOnlyTheStoredPayCodeMarksPaid() {
		db.insert(1, 1, "free", "", "", "0", "0", "0");
		db.insert(2, 1, "paid", "", "", "0", "0", "0");
		// A single space also reads as free, so the free check goes by a blank cost, not only an
		// exactly empty one.
		db.updateAllByVideoId(1, 1, "free", " ");
		db.updateAllByVideoId(2, 1, "paid", "6");

		assertTrue(db.checkFreeStatusByVideoId(1, 1));
		assertFalse(db.checkPayStatus(1, 1));
		assertFalse(db.checkFreeStatusByVideoId(2, 1));
		assertFalse(db.checkPayStatus(2, 1));
		assertEquals("6", column(db.selectByVideoIdAndSubVideoId(2, 1), "cost"));

		// This code is built for 1/1: the string is the IMEI followed by "11", while video 2/1
		// needs the IMEI followed by "21".
		db.updateVideoPayedByVideoId(2, 1, Util.MD5(Util.IMEI + 1 + 1));
		assertFalse(db.checkPayStatus(2, 1));

		// The IMEI followed by "21" matches 2/1, and paying still leaves the video not free.
		db.updateVideoPayedByVideoId(2, 1, Util.MD5(Util.IMEI + 2 + 1));
		assertTrue(db.checkPayStatus(2, 1));
		assertFalse(db.checkFreeStatusByVideoId(2, 1));

		// Another phone's code does not count.
		Util.IMEI = "860000000000002";
		assertFalse(db.checkPayStatus(2, 1));
		// The free check depends on Util.IMEI too: under another id, even the blank-cost video 1/1
		// no longer reads as free.
		assertFalse(db.checkFreeStatusByVideoId(1, 1));
	}
}
