/*
 * Stores device records in a single SQLite table, EyeDevice, keyed by deviceName. The constructor
 * picks one of two database files from the static hasLogin flag, opens or creates it and makes
 * sure the table exists. Every data method then uses that one handle until close. Lookups by name
 * or uid read the whole table and compare in Java, while update and delete take a raw SQL WHERE
 * clause. openOldDatabase and removeOldDatabase work on a separate older file and leave the
 * instance's handle alone.
 */
package common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import common.file.FileValues;

import java.io.File;
import java.util.ArrayList;

public class SqlHelper {
	private static final String tableName = "EyeDevice";
	private SQLiteDatabase db;
	private static final String TAG = SqlHelper.class.getSimpleName();

	/**设备一个记录名称*/
	public static final String RECORD_NAME = "deviceName";
	public static final String IPADDRESS = "deviceIP";
	public static final String PORT = "devicePort";
	public static final String USERNAME = "userName";
	public static final String PASSWORD = "passWord";
	public static final String TOTAL_COUNT = "chanTotal";
	public static final String ALARM_COUNT = "alarmCount";
	public static final String ALARM_OPEN = "alarmOpen";
	public static final String VERIFICATION = "veri";
	public static final String VERSION = "version";
	public static final String DEVICEID = "deviceInfo";
	public static final String AUTOID = "autoid";
	public static final String GOOUID = "uid";
	public static final String SERVERINDEX = "serverIndex";
	/**
	 * Static and read only in the constructor, so changing it affects only helpers built
	 * afterwards, not ones already open.
	 */
	public static boolean hasLogin = false;
	public SqlHelper(Context context) {
		String dbPath = "";
		if(!hasLogin)
			dbPath = FileValues.PROJECT_PATH + "/goolink_database20140328" + ".db";
		else
			dbPath = FileValues.PROJECT_PATH + "/goolink_database201401201_login" + ".db";
		Log.e(TAG, "dbPath:"+dbPath);
		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		// Column order matters: the lookups below read deviceName at index 0 and uid at index 12
		// by position.
		String sql = "create table if not exists "+tableName+"(deviceName nvarchar(20) primary key,deviceIP nvarchar(20),devicePort integer," +
			 	      "userName nvarchar(20),passWord nvarchar(20),chanTotal integer,alarmOpen integer,alarmCount integer," +
			          "deviceInfo nvarchar(20),veri integer,version integer,autoid nvarchar(20)," +
			          "uid nvarchar(20),serverIndex nvarchar(20))";
    	db.execSQL(sql);
    	
	}
	
	/**
	 * Leaves db null, so every method except close, openOldDatabase and removeOldDatabase throws
	 * NullPointerException on this instance.
	 */
	public SqlHelper(){
		
	}
	
	/**
	 * Returns null when the old file does not exist or opening it throws. Its table declares
	 * serverIndex as integer, unlike the text column in the constructor. The caller owns the
	 * returned handle and must close it.
	 */
	public SQLiteDatabase openOldDatabase() {
		SQLiteDatabase db = null;
		String dbPath = FileValues.PROJECT_PATH + "/goolink_database20130814" + ".db";
		File file = new File(dbPath);
		if(file.exists()){
			try {
				db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
				String sql = "create table if not exists "+tableName+"(deviceName nvarchar(20) primary key,deviceIP nvarchar(20),devicePort integer," +
			 	      "userName nvarchar(20),passWord nvarchar(20),chanTotal integer,alarmOpen integer,alarmCount integer," +
			          "deviceInfo nvarchar(20),veri integer,version integer,autoid nvarchar(20)," +
			          "uid nvarchar(20),serverIndex integer)";
				if (db != null) {
					db.execSQL(sql);
				}
			} catch (SQLiteException e) {
				Log.e(TAG, "openOldDatabase SQLiteException");
			} catch (Exception e) {
				Log.e(TAG, "openOldDatabase SQLiteException");
			}
		}
		
		return db;
	}
	
	/**
	 * Builds the same old-file path as openOldDatabase and asks Context to delete that database.
	 */
	public void removeOldDatabase(Context context) {
		String dbPath = FileValues.PROJECT_PATH + "/goolink_database20130814" + ".db";
		context.deleteDatabase(dbPath);
	}

	/**
	 * Closes the handle when the object is collected, as a fallback if close was never called.
	 */
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	/**
	 * Puts all fourteen columns except autoid; the six-argument overload below fills only the
	 * first six.
	 */
	private ContentValues MakeContentValues(String recordname, String username,
			String passwrold, String ipadress, int port, int total_count,
			int alarm_open, int alarm_count, String deviceId, int verification,
			int version, String gooUID, String serverIndex) {
		ContentValues values = new ContentValues();
		values.put(RECORD_NAME, recordname);
		values.put(USERNAME, username);
		values.put(PASSWORD, passwrold);
		values.put(IPADDRESS, ipadress);
		values.put(PORT, port);
		values.put(TOTAL_COUNT, total_count);
		values.put(ALARM_OPEN, alarm_open);
		values.put(ALARM_COUNT, alarm_count);
		values.put(DEVICEID, deviceId);
		values.put(VERIFICATION, verification);
		values.put(VERSION, version);
		values.put(GOOUID, gooUID);
		values.put(SERVERINDEX, serverIndex);
		return values;
	}
	
	/** 插入数据 */
	public void insert(String recordname, String username,
			String passwrold, String ipadress, int port, int total_count,
			int alarm_open, int alarm_count, String deviceId, int veri,
			int version, String gooUID, String serverIndex) {
		ContentValues values = MakeContentValues(recordname, username,
				passwrold, ipadress, port, total_count, alarm_open,
				alarm_count, deviceId, veri, version, gooUID, serverIndex);
		// A duplicate deviceName breaks the primary key; SQLiteDatabase.insert logs that and
		// returns -1 rather than throwing, so the old row stays as it was.
		db.insert(tableName, null, values);
	}
	
	/** 更新数据 */
	public void update(String whereClause,String recordname, String username,
			String passwrold, String ipadress, int port, int total_count,
			int alarm_open, int alarm_count, String deviceId, int veri,
			int version, String gooUID, String serverIndex) {
		ContentValues values = MakeContentValues(recordname, username,
				passwrold, ipadress, port, total_count, alarm_open,
				alarm_count, deviceId, veri, version, gooUID, serverIndex);
		// whereClause goes in as raw SQL with no bound arguments; a null clause updates every row.
		db.update(tableName, values, whereClause, null);
	}
	
	/** 修改数据 */
	public void update2(String whereClause,String recordname, String username,
			String passwrold, String ipadress, int port, int total_count){
			ContentValues values = MakeContentValues(recordname, username,
				passwrold, ipadress, port, total_count);
		// Writes only the six columns in the short ContentValues; alarm, version, uid and the rest
		// keep their current values.
		db.update(tableName, values, whereClause, null);
	}
	
	private ContentValues MakeContentValues(String recordname, String username,
			String passwrold, String ipadress, int port, int total_count){
		ContentValues values = new ContentValues();
		values.put(RECORD_NAME, recordname);
		values.put(USERNAME, username);
		values.put(PASSWORD, passwrold);
		values.put(IPADDRESS, ipadress);
		values.put(PORT, port);
		values.put(TOTAL_COUNT, total_count);
		return values;
	}
	
	/** 插入数据 */
	public void insert2(String recordname, String username,
			String passwrold, String ipadress, int port, int total_count){
		
		ContentValues values = MakeContentValues(recordname, username, passwrold, ipadress, port, total_count);
		// Columns not given here stay null in the new row, which is why the uid lookups check for
		// null.
		db.insert(tableName, null, values);
	}
	
	
	
	
	/** 删除数据 */
	public void delete(String whereClause) {
		// A null whereClause deletes every row.
		db.delete(tableName, whereClause, null);
	}

	/**
	 * 查询table中的数据
	 * @param selection    搜索条件
	 * @return             存在:true,不存在:false
	 */
	public boolean query(String selection) {
		// Reads every row and compares deviceName in Java; selection is the exact name, not a
		// WHERE clause.
		Cursor cursor = db.query(tableName, null, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				String recordName = cursor.getString(0);
				if (recordName.equals(selection)) {
					cursor.close();
					return true;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return false;
	}
	
	public boolean queryByUID(String selection){
		Cursor cursor = db.query(tableName, null, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				String uid = cursor.getString(12);
				// rows written by insert2 have no uid
				if (uid != null && uid.equals(selection)) {
					cursor.close();
					return true;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return false;
	}
	
	public String queryRecordNameByUID(String selection){
		Cursor cursor = db.query(tableName, null, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				String uid = cursor.getString(12);
				if (uid != null && uid.equals(selection)) {
					String recordName = cursor.getString(0);
					cursor.close();
					return recordName;
				}
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		return null;
	}
	
	/**
	 * Returns the row's position in cursor order, for example 2 for the third row; a missing name
	 * also returns 0, so it cannot be told apart from the first row.
	 */
	public int queryIndex(String selection) {
		int count = 0;
		Cursor cursor = db.query(tableName, null, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				String recordName = cursor.getString(0);
				if (recordName.equals(selection)) {
					cursor.close();
					return count;
				}
				count++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return 0;
	}
	
	/** 
	 * 根据查询条件获取数据库数据
	 * @param selection       查询条件
	 * @return 				  数据库查询结果
	 */
	public Cursor getCurosr(String selection){
		// Here selection is a raw WHERE clause; the caller owns the returned cursor and must close
		// it.
		return db.query(tableName, null, selection, null, null, null, null, null);
	}

	/**
	 * 获取全部设备名称
	 * @return 							 全部设备名称
	 */
	public String[] getList() {
		// Stays null when the table is empty, so callers get null rather than an empty array.
		String[] result = null;
		int len = 0;
		Cursor cursor = db.query(tableName, null, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			ArrayList<String> list = new ArrayList<String>();
			do {
				list.add(cursor.getString(0));
				len++;
			} while (cursor.moveToNext());
			if (len != 0) {
				result = new String[len];
				for (int i = 0; i < len; i++) {
					result[i] = list.get(i);
				}
			}
			cursor.close();
		} else {
			cursor.close();
		}
		return result;
	}

	/** 关闭数据库 */
	public void close() {
		// Checks null and isOpen so it can run on the no-argument instance and again from finalize
		// after an explicit close.
		if (db != null && db.isOpen())
			db.close();
	}

	/**
	 * Called once per row with the shared cursor already moved to that row.
	 */
	public interface IterateCallBack {
		void onIterate(Cursor cursor);
	}
	/**
	 * A null callback skips the query. The cursor is closed after the last row, so the callback
	 * must not keep it or move it, or rows are skipped.
	 */
	public void iterate(IterateCallBack callback) {
		if (callback != null) {
			Cursor cursor = db.query(tableName, null, null, null, null, null,
					null, null);
			if (cursor.moveToFirst()) {
				do {
					callback.onIterate(cursor);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}
}
