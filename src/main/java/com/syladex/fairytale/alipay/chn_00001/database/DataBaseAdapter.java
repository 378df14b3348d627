/*
 * Keeps one local SQLite table in which each row holds a title, a pay code, a cost and two
 * download sizes for a video and sub-video pair. Callers build the adapter with a Context, call
 * open() to create the helper and get a writable database, then use the query, check, update and
 * delete methods, and finally close(). Most methods pick rows by the (videoid, subvideoid) pair. A
 * row counts as free when its pcode equals MD5(IMEI), and as paid when its pcode equals MD5 of
 * IMEI followed by both ids. Every method catches exceptions and prints them, so a failure shows
 * up only as the default return value or as no change.
 */
package com.syladex.fairytale.alipay.chn_00001.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syladex.fairytale.alipay.chn_00001.util.Util;

public class DataBaseAdapter {

	/*
	 * dataBase name
	 * 
	 * FairyTaleAliPayCHN00001.db
	 * 
	 * table

	CREATE TABLE FairyTaleAliPayCHN00001_TABLE (
		
		videoid INTEGER，  
		subvideoid INTEGER,
		title text, 
		pcode text, 
		cost text, 
		videonowsize text, 
		videoallsize text );
		
	 */
	
	private Context mContext = null;
	/**
	 * Stays null until open() runs, and every query and update goes through it, so open() must be
	 * called first.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;
	private DataBaseHelper dh = null;
	
	private static final String  DB_NAME = "FairyTaleAliPayCHN00001.db";            //数据库名称
    private static final String  TABLE_NAME = "FairyTaleAliPayCHN00001_TABLE";      //表名称
    private static final int     DB_VERSION = 1;                                    //数据库版本
    
	//videoid
    public final String VIDEOID = "videoid";
    public final String SUBVIDEOID = "subvideoid";
    //title
    public final String TITLE = "title";
    //pcode
    public final String PCODE = "pcode";
    //cost
    public final String COST = "cost";
    //videonowsize
    public final String VIDEONOWSIZE = "videonowsize";
    //videoallsize
    public final String VIDEOALLSIZE = "videoallsize";
    
    
    
    /**
     * Built from the column constants and handed to the helper in open() together with the table
     * name. There is no primary key or unique constraint, so nothing at this level stops two rows
     * with the same pair.
     */
    private final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + 
    		" (" + VIDEOID + " INTEGER" + ", "
    		+ SUBVIDEOID + " INTEGER" + ", "
    		+ TITLE + " text" + ", "
    		+ PCODE + " text" + ", "
    		+ COST + " text" + ", "
    		+ VIDEONOWSIZE + " text" + ", "
    		+ VIDEOALLSIZE + " text"   
            + " );";
    
    
	public DataBaseAdapter(Context context){
		mContext = context;
	}
	
	public void open() {
        // DB_VERSION is fixed at 1, and a new helper is made on every call.
        dh = new DataBaseHelper(mContext, DB_NAME, null, DB_VERSION, CREATE_TABLE, TABLE_NAME);
        mSQLiteDatabase = dh.getWritableDatabase();
    }
	
	public void close() {
        dh.close();
    }
	
	public boolean isEmpty(){
		// Starts as true, so a failed query also reports the table as empty.
		boolean value = true;
		Cursor cursor = null;
		try{
			String sql = "SELECT * FROM " + TABLE_NAME + 
							"  ORDER BY " + VIDEOID + " ASC ";
			cursor = mSQLiteDatabase.rawQuery(sql, null);
			if(cursor.getCount() != 0){
				value = false;
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return value;
	}
	//查询所有的记录,按照videoid 升序
	public Cursor selectAllByVideoIdAsc(){
		Cursor cursor = null;
		try{
			String sql = "SELECT * FROM " + TABLE_NAME + 
							"  ORDER BY " + VIDEOID + " ASC ";
			cursor = mSQLiteDatabase.rawQuery(sql, null);
			// Returns a cursor already on its first row, or null when there are no rows, so
			// callers must null-check before reading and must close a non-null cursor themselves.
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
			}else{
				cursor.close();
				cursor = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return cursor;
	}
	
	/**
	 * Only videoid is matched, so the cursor can hold several sub-video rows, and it starts on the
	 * first of them.
	 */
	public Cursor selectByVideoId(int videoid){
		Cursor cursor = null;
		
		try{
			String sql = "SELECT * FROM " + TABLE_NAME + 
							" WHERE " + VIDEOID + " = " + videoid ;
			cursor = mSQLiteDatabase.rawQuery(sql, null);
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
			}else{
				cursor.close();
				cursor = null;
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return cursor;
	}
	
	public Cursor selectByVideoIdAndSubVideoId(int videoid,int subvideoid){
		Cursor cursor = null;
		try{
			String sql = "SELECT * FROM " + TABLE_NAME + 
							" WHERE " + VIDEOID + " = " + videoid +
							" AND " + SUBVIDEOID + " = " + subvideoid;
			cursor = mSQLiteDatabase.rawQuery(sql, null);
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
			}else{
				cursor.close();
				cursor = null;
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return cursor;
	}
	
	public boolean checkIsHaveRecordByVideoId(int videoid,int  subvideoid){
		boolean value = false;
		try{
			String sql = "SELECT * FROM " + TABLE_NAME + 
							" WHERE " + VIDEOID + " = " + videoid +
							" AND " + SUBVIDEOID + " = " + subvideoid;
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			
			// The result depends only on whether a row exists. Moving the cursor does not change
			// it.
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				value = true;
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return value;
	}
	
	//判断是否为试看的视频
	public boolean checkFreeStatusByVideoId(int videoid,int subvideoid){
		boolean value = false;
		try{
			//根据PCODE是否相等判断
			String sql = "SELECT * FROM " + TABLE_NAME + 
							" WHERE " + PCODE + " = '" + Util.MD5(Util.IMEI) + "' " +
							" AND " + VIDEOID + " = " + videoid +
							" AND " + SUBVIDEOID + " = " + subvideoid;
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			int count = cursor.getCount();
			cursor.close();
			if(count > 0){
				value = true;
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return value;
	}
	
	//判断是否已经成功支付
	public boolean checkPayStatus(int videoid,int subvideoid){
		boolean value = false;
		try{
			//根据PCODE是否相等判断
			//PCODE为MD5(IMEI + videoid + subvideoid)
			String sql = "SELECT * FROM " + TABLE_NAME + 
							" WHERE " + PCODE + " = '" + Util.MD5(Util.IMEI + videoid + subvideoid) + "' " +
							" AND " + VIDEOID + " = " + videoid +
							" AND " + SUBVIDEOID + " = " + subvideoid;
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			int count = cursor.getCount();
			cursor.close();
			if(count > 0){
				value = true;
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return value;
	}
	
	//第六个参数不写入数据库
	public void insert(int videoid,int subvideoid,String title,String pcode,
						String cost,String videonowsize1,String videoallsize,String videonowsize){
		try{
			ContentValues cv = new ContentValues();
			cv.put(VIDEOID, videoid);
			cv.put(SUBVIDEOID,subvideoid);
			cv.put(TITLE, title);
			cv.put(PCODE, pcode);
			cv.put(COST, cost);
			// The column gets the last argument, videonowsize, and not videonowsize1.
			cv.put(VIDEONOWSIZE, videonowsize);
			cv.put(VIDEOALLSIZE, videoallsize);
			mSQLiteDatabase.insert(TABLE_NAME, null, cv);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	//根据videoid和subvideoid更新title和cost
	public void updateAllByVideoId(int videoid,int  subvideoid,String title,String cost){
		try{
			String sql;
			Object[] args;
			//cost为空时表示免费视频,同时把pcode置为MD5(IMEI)
			if(cost.trim().equals("")){
				sql = "UPDATE " + TABLE_NAME + 
						" SET " + TITLE + " = ?, " + PCODE + " = ?, " + COST + " = ?" +
						"  WHERE " + VIDEOID + " = " + videoid + 
						" AND " + SUBVIDEOID + " = " + subvideoid;
				args = new Object[]{title, Util.MD5(Util.IMEI), cost};
			}
			else{
				sql = "UPDATE " + TABLE_NAME + 
						" SET " + TITLE + " = ?, " + COST + " = ? " +
						" WHERE " + VIDEOID + " = " + videoid + 
						" AND " + SUBVIDEOID + " = " + subvideoid;
				args = new Object[]{title, cost};
			}
			// The title, pcode and cost go through bound arguments, while the ids are written
			// straight into the SQL text.
			mSQLiteDatabase.execSQL(sql, args);
		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}
	
	public void updateVideoAllSizeByVideoId(int videoid,int subvideoid,int index,String videoallsize){
		try{
			String sql = "UPDATE " + TABLE_NAME + 
							" SET " + VIDEOALLSIZE + " = ?" +
							" WHERE " + VIDEOID + " = " + videoid + 
							" AND " + SUBVIDEOID + " = " + subvideoid;
			// Sizes are stored as text, so callers turn them into numbers themselves.
			mSQLiteDatabase.execSQL(sql, new Object[]{videoallsize});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void updateVideoNowSizeByVideoId(int videoid,int subvideoid,int index,String videonowsize){
		try{
			String sql = "UPDATE " + TABLE_NAME + 
							" SET " + VIDEONOWSIZE + " = ?" +
							" WHERE " + VIDEOID + " = " + videoid + 
							" AND " + SUBVIDEOID + " = " + subvideoid;
			mSQLiteDatabase.execSQL(sql, new Object[]{videonowsize});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	

	
	//更新数据库中的pcode
	public void updateVideoPayedByVideoId(int videoid,int subvideoid,String pcode){
		try{

			// checkPayStatus returns true later only if the pcode stored here equals MD5 of IMEI
			// followed by videoid and subvideoid.
			String sql = "UPDATE " + TABLE_NAME + 
							" SET " + PCODE + " = ?" +
							" WHERE " + VIDEOID + " = " + videoid + 
							" AND " + SUBVIDEOID + " = " + subvideoid;
			mSQLiteDatabase.execSQL(sql, new Object[]{pcode});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void deleteByVidoeId(int videoid,int subvideoid){
		try{
			// Removes every row that has this pair, including any duplicates.
			mSQLiteDatabase.delete(TABLE_NAME, " " + VIDEOID + " = " + videoid +
											" AND " + SUBVIDEOID + " = " + subvideoid, null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Removes all rows but keeps the table, so the adapter can keep being used without reopening.
	 */
	public void deleteTable(){
		try{
			//删除表记录
			mSQLiteDatabase.delete(TABLE_NAME, null, null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	

}
