/*
 * Keeps a SQLite table of locally stored pictures: file path, list position, size, optional
 * thumbnail path, source url and an is_shown flag. The flag carries state between calls. setHidden
 * clears it on every shown row, Has_imported sets it again for a url whose file still exists, and
 * Insert_Row adds rows that are shown by default. DeleteOlderPhoto deletes the file and the row of
 * every row still hidden. getCount and getEXIFinfo read only shown rows, the latter by position in
 * pic_index order, with retries while the database cannot be opened.
 */
package com.bramerel.business.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bramerel.business.tools.FileManagement;

import java.io.File;
import java.util.HashMap;

public class MyAlbumDatabase extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "picture_bsq.db"; //用于记录 广告图片 在数据库中的路径，以及对应排序
	private static final String TABLE_NAME = "my_pic"; 
	
	private Context mContext;
	
	/**
	 * Version 2 is the schema with thumb_path; onUpgrade adds it to a version 1 database, and a
	 * fresh install gets it from onCreate.
	 */
	private static final int DATABASE_VERSION = 2;
	private int state = 0;
	private int rank_mode = 0;
	private boolean is_intell = false;

	public MyAlbumDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 数据库结构
		// 图片id，图片路径，图片在列表中的排序，宽，高，缩略图路径，来源url，图片是否显示
		String myp_list = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "pic_path varchar(100) not null,"
				+ "pic_index INTEGER not null," + "width INTEGER not null,"
				+ "height INTEGER not null," + "thumb_path text,"
				+ "source_url text not null,"
				+ "is_shown boolean default '1')";

		db.execSQL(myp_list);
	}

	// 获得数据库item的个数
	public int getCount() {
		SQLiteDatabase db = getReadableDatabase();
		// count(*) yields one row, so the loop reads a single value.
		String sql = "select count(*) from " + TABLE_NAME
				+ " where is_shown='1'";
		Cursor cursor = db.rawQuery(sql, null);
		int total = 0;
		while (cursor.moveToNext()) {
			total = cursor.getInt(0);
			Log.e("total", "" + total);
		}
		cursor.close();
		return total;
	}

	// 将所有数据库图片设置为不显示
	public void setHidden() {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		// The boolean is stored as 0, which DeleteOlderPhoto later selects with is_shown='0'.
		values.put("is_shown", false);
		String whereClause = "is_shown=?";
		String[] whereArgs = { "1" };

		database.update(TABLE_NAME, values, whereClause, whereArgs);
		database.close();
	}

	// 更新图片索引
	public void UpdateIndex(String url, int index) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("pic_index", index);
		// Every row with this source url gets the new index; if none match, nothing changes.
		String whereClause = "source_url=?";
		String[] whereArgs = { url };

		database.update(TABLE_NAME, values, whereClause, whereArgs);
		database.close();
	}

	// 删除所有不需要显示的图片
	public void DeleteOlderPhoto() {
		SQLiteDatabase database = getReadableDatabase();
		String sql = "select * from " + TABLE_NAME.trim()
				+ " where is_shown='0'";
		Cursor myalbum_cursor = database.rawQuery(sql, null);

		// The picture file is deleted before its row; rows are deleted by pic_path, so all rows
		// sharing a path go at once.
		if (myalbum_cursor.moveToFirst()) {
			do {
				String pic_path = myalbum_cursor.getString(myalbum_cursor
						.getColumnIndex("pic_path"));

				FileManagement file = new FileManagement(mContext);
				file.DeleteFile(pic_path);

				SQLiteDatabase db = getWritableDatabase();
				String where = "pic_path=?";
				String[] whereValue = { pic_path };
				db.delete(TABLE_NAME, where, whereValue);

			} while (myalbum_cursor.moveToNext());
		}
		myalbum_cursor.close();
		database.close();
	}

	// 删除所有图片及其记录
	public void ClearAllList()
	{
		// Same steps as DeleteOlderPhoto without the is_shown filter, so every file and every row
		// is removed.
		SQLiteDatabase database = getReadableDatabase();
		String sql = "select * from " + TABLE_NAME.trim();
		Cursor myalbum_cursor = database.rawQuery(sql, null);

		if (myalbum_cursor.moveToFirst()) {
			do {
				String pic_path = myalbum_cursor.getString(myalbum_cursor
						.getColumnIndex("pic_path"));

				FileManagement file = new FileManagement(mContext);
				file.DeleteFile(pic_path);

				SQLiteDatabase db = getWritableDatabase();
				String where = "pic_path=?";
				String[] whereValue = { pic_path };
				db.delete(TABLE_NAME, where, whereValue);

			} while (myalbum_cursor.moveToNext());
		}
		myalbum_cursor.close();
		database.close();
	}
	// 通过判断pic_url对应的对应的图片是否存在
	public boolean Has_imported(String pic_url) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try 
		{
			database = getReadableDatabase();
			String sql = "select * from " + TABLE_NAME.trim()
					+ " where source_url=?";

			cursor = database.rawQuery(sql, new String[] { pic_url });
			int count = cursor.getCount();
			// Only the first matching row is checked. If its file exists, the row is marked shown
			// again so DeleteOlderPhoto keeps it, and true is returned. If the file is gone, the
			// row is left as it is and false is returned.
			if(count > 0) {
				Log.e("count", "" + count);
	
				cursor.moveToFirst();
	
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String pic_path = cursor.getString(cursor
						.getColumnIndex("pic_path"));
				File f = new File(pic_path);
				if(f.exists()) {
					SQLiteDatabase db = getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("is_shown", true);
					String where = "_id=?";
					String[] whereValue = { id };
					db.update(TABLE_NAME, values, where, whereValue);
					cursor.close();
					db.close();
					return true;
				}
				else {
					cursor.close();
					database.close();
					return false;
				}
			}
		} catch (Exception e) {

		}
		// Any exception ends up here and gives false, the same answer as no matching row.
		if (cursor != null)
			cursor.close();
		if (database != null)
			database.close();
		return false;
	}
	// 将item的数据插入数据库
	public void Insert_Row(String pic_path, String source_url, int index,
			int width, int height,String thumb_path) {
		
		Log.e("insert",index+source_url);
		SQLiteDatabase database = getWritableDatabase();

		// 键值对放在ContentValues中
		ContentValues values = new ContentValues();
		// is_shown is not set, so the column default '1' makes the new row shown.
		values.put("pic_path", pic_path);
		values.put("thumb_path", thumb_path);
		values.put("source_url", source_url);
		values.put("pic_index", index);
		values.put("width", width);
		values.put("height", height);
		database.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * Calls ReadItem again only when it throws, up to five attempts, then returns null. A null
	 * that ReadItem returns for a missing row comes back at once.
	 */
	public HashMap<String, Object> getEXIFinfo(int index) {
		HashMap<String, Object> hmap = null;
		int j=0;//设置尝试再次读取数据库的最大次数
		while(true)
		{
			try {
				//返回本次pic的EXIF信息
				hmap = ReadItem(index);
				//返回EXIF信息后，跳出循环返回
				break;
			}
			catch(Exception e) {
				j++;
				if(j>=5)
				{
					hmap = null;
					break;
				}
			}
		
	}
	return hmap;
	}

	private HashMap<String, Object> ReadItem(int cur_index) {

		HashMap<String, Object> hmap = null;
		SQLiteDatabase database = null;
		//设置尝试再次读取数据库的最大次数
		int i=0;
		// Up to 20 attempts to open the database with a 10 ms sleep after each failure, roughly
		// 200 ms, before the exception goes back to getEXIFinfo.
		while(true)
		{
			try {
				database = getReadableDatabase();
				Log.e("dblock", "db is not locked by other threads!");
				break;
			}
			catch(Exception e) {
				Log.e("dblock", "db is locked by other threads!");
				try {
					Thread.sleep(10);
					i++;
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if(i >= 20)
				{
					// 交给调用者重试
					throw e;
				}
			}
			
		}
		// Only shown rows, ordered by pic_index, so the position passed in is a rank in the shown
		// list, not a pic_index value.
		String sql = "select * from " + TABLE_NAME.trim()
					+ " where Is_shown='1' ORDER BY pic_index ASC";
		Cursor myalbum_cursor = database.rawQuery(sql, null);

		if (myalbum_cursor.moveToFirst()) {
			// Moves to the 0-based position cur_index, so 3 gives the fourth row. An empty result
			// or an index past the end leaves no current row, and the reads below throw; the
			// cursor is closed and null is returned.
			myalbum_cursor.move(cur_index);
		}

		hmap = new HashMap<String, Object>();
		try 
		{
			hmap.put("_id", myalbum_cursor.getLong(myalbum_cursor
				.getColumnIndex("_id")));
			String pic_path = myalbum_cursor.getString(myalbum_cursor
					.getColumnIndex("pic_path"));
			hmap.put("pic_path", pic_path);
			
			String thumb_path = myalbum_cursor.getString(myalbum_cursor
					.getColumnIndex("thumb_path"));
			// A null thumb_path, as in rows carried over from version 1, becomes an empty string.
			if(thumb_path == null)
				hmap.put("thumb_path", ""); 
			else
				hmap.put("thumb_path", thumb_path);
			
			hmap.put("width",
					myalbum_cursor.getInt(myalbum_cursor.getColumnIndex("width")));
			hmap.put("height",
					myalbum_cursor.getInt(myalbum_cursor.getColumnIndex("height")));
			myalbum_cursor.close();
			database.close();

		} 
		catch (SQLiteException | CursorIndexOutOfBoundsException e) 
		{
			myalbum_cursor.close();
			database.close();
			hmap = null;
		}
		return hmap;
	}

	private void upgradeDatabaseToVersion2(SQLiteDatabase db) {
		String alterDataBaseVersion1="ALTER TABLE my_pic ADD COLUMN thumb_path text"; 
		db.execSQL(alterDataBaseVersion1);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		
		// Only a version 1 database is changed. If the ALTER throws, the transaction is never
		// marked successful, so endTransaction rolls it back and the error is only logged.
		if (oldVersion == 1) {
			db.beginTransaction();	
			try {	
					upgradeDatabaseToVersion2(db);					
					db.setTransactionSuccessful();				
			} catch (Throwable ex) {				
					Log.e("Upgrading", ex.getMessage(), ex);			
				}	
					db.endTransaction();					
		} 
	}
 

}
