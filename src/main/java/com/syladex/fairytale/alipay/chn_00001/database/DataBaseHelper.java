/*
 * Opens the named database through SQLiteOpenHelper. The first open runs the create SQL it was
 * given, and a version change drops tableName and runs that SQL again, so an upgrade discards
 * every stored row, sizes and pay codes included.
 */
package com.syladex.fairytale.alipay.chn_00001.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that DataBaseAdapter names and creates its one table with the given SQL.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private String createTable;
	private String tableName;

	public DataBaseHelper(Context context, String name, CursorFactory factory, int version,
			String createTable, String tableName) {
		super(context, name, factory, version);
		this.createTable = createTable;
		this.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
	}
}
