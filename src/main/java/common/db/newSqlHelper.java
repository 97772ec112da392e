/*
 * Stores device records in one SQLite table named Device, in a database file under
 * FileValues.PROJECT_PATH, and offers inserts, updates, deletes and scans over that table. The
 * Context constructor opens or creates the file, picking one of two file names from the static
 * hasLogin flag, and makes sure the table exists. Every data method then uses that one connection
 * in db until close or finalize shuts it. Most lookups read every row and compare values in Java
 * by column position, so they depend on the column order set in the create statement. A separate
 * older file can be opened or deleted on its own.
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
import java.util.List;

public class newSqlHelper {

	/**
	 * Column name constants. The code here never writes AUTOID, so that column stays null in rows
	 * this class inserts.
	 */
	public static final String AUTOID = "autoid";
	public static final String DEVICEID = "deviceInfo";
	public static final String RECORD_NAME = "deviceName";
	public static final String IPADDRESS = "deviceIP";
	public static final String PORT = "devicePort";
	public static final String USERNAME = "userName";
	public static final String PASSWORD = "passWord";
	public static final String ALARM_OPEN = "alarmOpen";
	public static final String ALARM_COUNT = "alarmCount";
	public static final String TOTAL_COUNT = "chanTotal";
	public static final String VERIFICATION = "veri";
	public static final String VERSION = "version";
	public static final String GOOUID = "uid";
	public static final String SERVERINDEX = "serverIndex";
	/**
	 * Connection shared by every data method. It is null after the no-argument constructor, and
	 * then only close, openOldDatabase and removeOldDatabase can be used.
	 */
	private SQLiteDatabase db;

	private static final String tableName = "Device";
	private static final String TAG = newSqlHelper.class.getSimpleName();
	/**
	 * Read only when the Context constructor runs, so setting it later changes which file new
	 * instances open, not existing ones.
	 */
	public static boolean hasLogin = false;

	public newSqlHelper(Context context) {
		String dbPath;
		// The two states use separate files, so rows stored in one are not visible in the other.
		if (!hasLogin) {
			dbPath = FileValues.PROJECT_PATH + "/goolink_database20140328.db";
		} else {
			dbPath = FileValues.PROJECT_PATH + "/goolink_database201401201_login.db";
		}

		Log.e(TAG, "dbPath:" + dbPath);
		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		// deviceName is the primary key. The column order here sets the indexes the lookups read:
		// index 0 is deviceName and index 12 is uid.
		String sql = "create table if not exists " + tableName + "(" +

		newSqlHelper.RECORD_NAME + " nvarchar(20) primary key," +

		newSqlHelper.IPADDRESS + " nvarchar(20)," +

		newSqlHelper.PORT + " integer," +

		newSqlHelper.USERNAME + " nvarchar(20)," +

		newSqlHelper.PASSWORD + " nvarchar(20)," +

		newSqlHelper.TOTAL_COUNT + " integer," +

		newSqlHelper.ALARM_OPEN + " integer," +

		newSqlHelper.ALARM_COUNT + " integer," +

		newSqlHelper.DEVICEID + " nvarchar(20)," +

		newSqlHelper.VERIFICATION + " integer," +

		newSqlHelper.VERSION + " integer," +

		newSqlHelper.AUTOID + " nvarchar(20)," +
		newSqlHelper.GOOUID + " nvarchar(20)," +
		newSqlHelper.SERVERINDEX + " nvarchar(20)" +

		")";

		// With create table if not exists, an existing table and its rows are left as they are, so
		// running this on every construction keeps stored data.
		db.execSQL(sql);
	}
	
	/**
	 * Leaves db null; see the db field.
	 */
	public newSqlHelper(){
		
	}
	/**
	 * Returns a handle to the older database file, or null when that file is absent or opening it
	 * throws. The handle is a local, not db, so the caller owns it and close here does not touch
	 * it.
	 */
	public SQLiteDatabase openOldDatabase(){
		String dbPath;
		dbPath = FileValues.PROJECT_PATH + "/goolink_database20130814.db";
		File file = new File(dbPath);
		SQLiteDatabase db = null;
		if(file.exists()){
			String sql = null;
			try{
				db = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.OPEN_READWRITE);

				// Creates a Device table in the old file only if it has none, so an existing old
				// table keeps its own columns.
				sql = "create table if not exists " + tableName + "(" +

				newSqlHelper.RECORD_NAME + " nvarchar(20) primary key," +

				newSqlHelper.IPADDRESS + " nvarchar(20)," +

				newSqlHelper.PORT + " integer," +

				newSqlHelper.USERNAME + " nvarchar(20)," +

				newSqlHelper.PASSWORD + " nvarchar(20)," +

				newSqlHelper.TOTAL_COUNT + " integer," +

				newSqlHelper.ALARM_OPEN + " integer," +

				newSqlHelper.ALARM_COUNT + " integer," +

				newSqlHelper.DEVICEID + " nvarchar(20)," +

				newSqlHelper.VERIFICATION + " integer," +

				newSqlHelper.VERSION + " integer," +

				newSqlHelper.AUTOID + " nvarchar(20)," +
				newSqlHelper.GOOUID + " nvarchar(20)," +
				newSqlHelper.SERVERINDEX + " integer" +

				")";

				if (db != null)
					db.execSQL(sql);
			}catch(SQLiteException e){
				// Both catch blocks log and fall through. If openDatabase itself failed, db stays
				// null. If only execSQL failed, the opened handle is still returned.
				Log.e(TAG, "openOldDatabase SQLiteException");
			}catch(Exception e){
				Log.e(TAG, "openOldDatabase SQLiteException");
			}
		}
		return db;
	}
	
	/**
	 * Passes the same full path that openOldDatabase uses to Context.deleteDatabase.
	 */
	public void removeOldDatabase(Context context){
		String dbPath;
		dbPath = FileValues.PROJECT_PATH + "/goolink_database20130814.db";
		context.deleteDatabase(dbPath);
	}

	/**
	 * Closes db when the object is collected. close ignores a null or already closed handle, so an
	 * earlier explicit close does no harm.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}

	/**
	 * Fills every column except autoid; a null string is stored as SQL NULL.
	 */
	private ContentValues MakeContentValues(String recordname, String username,
			String passwrold, String ipadress, int port, int total_count,
			int alarm_open, int alarm_count, String deviceId, int verification,
			int version, String gooUID, String serverIndex) {
		ContentValues values = new ContentValues();
		values.put(newSqlHelper.RECORD_NAME, recordname);
		values.put(newSqlHelper.USERNAME, username);
		values.put(newSqlHelper.PASSWORD, passwrold);
		values.put(newSqlHelper.IPADDRESS, ipadress);
		values.put(newSqlHelper.PORT, port);
		values.put(newSqlHelper.TOTAL_COUNT, total_count);
		values.put(newSqlHelper.ALARM_OPEN, alarm_open);
		values.put(newSqlHelper.ALARM_COUNT, alarm_count);
		values.put(newSqlHelper.DEVICEID, deviceId);
		values.put(newSqlHelper.VERIFICATION, verification);
		values.put(newSqlHelper.VERSION, version);
		values.put(newSqlHelper.GOOUID, gooUID);
		values.put(newSqlHelper.SERVERINDEX, serverIndex);
		return values;
	}

	public void insert(String recordname, String username, String passwrold,
			String ipadress, int port, int total_count, int alarm_open,
			int alarm_count, String deviceId, int veri, int version,
			String gooUID, String serverIndex) {
		ContentValues values = MakeContentValues(recordname, username,
				passwrold, ipadress, port, total_count, alarm_open,
				alarm_count, deviceId, veri, version, gooUID, serverIndex);
		// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be stored, for
		// example when the deviceName already exists. The result is dropped here, so a duplicate
		// name leaves the old row unchanged.
		db.insert(tableName, null, values);

	}

	public void update(String whereClause, String recordname, String username,
			String passwrold, String ipadress, int port, int total_count,
			int alarm_open, int alarm_count, String deviceId, int veri,
			int version, String gooUID, String serverIndex) {
		ContentValues values = MakeContentValues(recordname, username,
				passwrold, ipadress, port, total_count, alarm_open,
				alarm_count, deviceId, veri, version, gooUID, serverIndex);
		// whereClause is raw SQL with no bound arguments, and a null clause updates every row.
		db.update(tableName, values, whereClause, null);
	}

	/**
	 * Writes only the first six columns; the other columns of matching rows keep their values.
	 */
	public void update2(String whereClause, String recordname, String username,
			String passwrold, String ipadress, int port, int total_count) {
		ContentValues values = MakeContentValues(recordname, username,
				passwrold, ipadress, port, total_count);
		db.update(tableName, values, whereClause, null);
	}

	private ContentValues MakeContentValues(String recordname, String username,
			String passwrold, String ipadress, int port, int total_count) {
		ContentValues values = new ContentValues();
		values.put(newSqlHelper.RECORD_NAME, recordname);
		values.put(newSqlHelper.USERNAME, username);
		values.put(newSqlHelper.PASSWORD, passwrold);
		values.put(newSqlHelper.IPADDRESS, ipadress);
		values.put(newSqlHelper.PORT, port);
		values.put(newSqlHelper.TOTAL_COUNT, total_count);
		return values;
	}

	/**
	 * Columns not given here, such as uid, version and serverIndex, are left null in the new row.
	 */
	public void insert2(String recordname, String username, String passwrold,
			String ipadress, int port, int total_count) {
		ContentValues values = MakeContentValues(recordname, username,
				passwrold, ipadress, port, total_count);
		db.insert(tableName, null, values);

	}

	public void delete(String whereClause) {
		// A null whereClause deletes all rows.
		db.delete(tableName, whereClause, null);
	}

	/**
	 * Scans every row and compares column 0, deviceName, with selection. It returns true on the
	 * first match and false for an empty table.
	 */
	public boolean query(String selection) {
		Cursor cX = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cX.moveToFirst()) {
			do {
				String name = cX.getString(0);
				if (name.equals(selection)) {
					cX.close();
					return true;
				}
			} while (cX.moveToNext());
		}
		cX.close();
		return false;
	}
	
	/**
	 * Column 12 is uid in the Device column order. Rows with a null uid are skipped, so a null
	 * selection never matches.
	 */
	public boolean queryByUID(String selection) {
		Cursor cX = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cX.moveToFirst()) {
			do {
				String uid = cX.getString(12);
				if (uid != null && uid.equals(selection)) {
					cX.close();
					return true;
				}
			} while (cX.moveToNext());
		}
		cX.close();
		return false;
	}
	
	/**
	 * Returns the deviceName of the first row whose uid equals selection, or null if no row does.
	 */
	public String queryRecordNameByUID(String selection) {
		Cursor cX = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cX.moveToFirst()) {
			do {
				String uid = cX.getString(12);
				if (uid != null && uid.equals(selection)) {
					String recordName = cX.getString(0);
					cX.close();
					return recordName ;
				}
			} while (cX.moveToNext());
		}
		cX.close();
		return null;
	}

	/**
	 * 返回名称对应的索引
	 * 
	 * @param selection= RECORD_NAME
	 * @return
	 */
	public int queryIndex(String selection) {
		// Counts rows in scan order. With rows A, B and C, selection C returns 2. A match on the
		// first row and no match both return 0.
		int i = 0;
		Cursor cX = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cX.moveToFirst()) {
			do {
				String name = cX.getString(0);
				if (name.equals(selection)) {
					cX.close();
					return i;
				}
				i++;
			} while (cX.moveToNext());
		}
		cX.close();
		return 0;
	}

	/**
	 * The caller owns the returned cursor and must close it. selection is a raw WHERE clause, and
	 * null returns all rows.
	 */
	public Cursor getCurosr(String selection) {
		return db.query(tableName, null, selection, null, null, null, null,
				null);
	}

	/**
	 * Returns each row's deviceName in scan order, so rows A and B give {"A","B"}. An empty table
	 * gives null rather than an empty array. i always equals the list size, so the copy takes
	 * every entry.
	 */
	public String[] getList() {
		int i = 0;
		String str[] = null;
		Cursor cX = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cX.moveToFirst()) {
			List<String> list = new ArrayList<String>();
			do {
				list.add(cX.getString(0));
				i++;
			} while (cX.moveToNext());
			if (i!=0) {
			str = new String[i];
			for (int j = 0; j < i; j++) {
				str[j] = list.get(j);
			}
			cX.close();
			return str;
			}
			cX.close();
		}else{
			cX.close();
		}
		return str;

	}

	/**
	 * Guarded so that repeated calls, including the one from finalize, do nothing after the first.
	 */
	public void close() {
		if (db!=null&&db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Calls back once per row, with the cursor already moved to that row. The cursor is closed
	 * after the loop, so the callback must read what it needs during the call. A null callback
	 * runs no query.
	 */
	public void iterate(IterateCallBack callBack) {
		if (callBack != null) {
			Cursor cursor = db.query(tableName, null, null, null, null, null,
					null, null);
			if (cursor.moveToFirst() == false) {
				cursor.close();
			} else {
				do {
					callBack.onIterate(cursor);
				} while (cursor.moveToNext());
				cursor.close();
			}
		}
	}

	/**
	 * Receives the shared cursor one row at a time; see iterate.
	 */
	public static interface IterateCallBack {
		void onIterate(Cursor cursor);
	}
}
