/*
 * Keeps two SQLite tables in SmsSql.db: alarm devices, each with SMS command texts built at insert
 * time, and a log of sent and received messages. DatabaseHelper.getInstance shares one
 * SQLiteOpenHelper across the process. Each MaMsmDataBase opens the writable database while its
 * fields are set up, using MaApplication's context. The helper's onCreate and onUpgrade are empty,
 * so tables exist only after initDeviceTable or initLogTable has run. Those two methods check
 * sqlite_master first, and must run before any insert or query on their table. Rows are addressed
 * by _id, and the fetch methods hand back open cursors for the caller to close.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.MaApplication;
import com.sdspyalarmv2.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MaMsmDataBase {
	private static String DB_NAME = "SmsSql.db";
	/**
	 * Because onUpgrade is empty, raising this number leaves existing tables and rows unchanged.
	 */
	private static int DB_VERSION = 1;// 数据库版本

	// 报警设备列表
	public static String TABLE_DEVICE = "table_device"; // 表名
	/**
	 * Primary key column shared by both tables and used by every rowId-based delete, update and
	 * fetch.
	 */
	public static String KEY_ID = "_id";
	public static String KEY_ALARM_NAME = "alarm_name";
	public static String KEY_ALARM_TEL = "alarm_tel";
	public static String KEY_ALARM_ARM = "alarm_arm";
	public static String KEY_ALARM_DISARM = "alarm_disarm";
	public static String KEY_ALARM_STAY = "alarm_stay";
	public static String KEY_ALARM_STATUS = "alarm_status";
	public static String KEY_ALARM_CLEAR = "alarm_clear";
	public static String KEY_ALARM_CUSTOM = "alarm_custom";

	public static String KEY_ALARM_SWITCH_ON = "alarm_switch_on";
	public static String KEY_ALARM_SWITCH_OFF = "alarm_switch_off";

	// 发送或接收短信日志
	public static String TABLE_LOG = "table_log"; // 表名
	public static String KEY_LOG_NAME = "log_name";
	public static String KEY_LOG_TEL = "log_tel";
	public static String KEY_LOG_CONTENT = "log_content";
	public static String KEY_LOG_TIME = "log_time";
	/**
	 * Holds LOG_SEND or LOG_RECV.
	 */
	public static String KEY_LOG_TYPE = "log_type"; // 1发送，0接收

	public static String TABLE_CONTENT = "table_content"; // 表名

	public static int LOG_RECV = 0; // 接收
	public static int LOG_SEND = 1; // 发送

	private DatabaseHelper m_databaseHelper = DatabaseHelper
			.getInstance(MaApplication.getContext());
	/**
	 * Built in field initializers, so creating an instance opens or creates the database file
	 * right away.
	 */
	private SQLiteDatabase m_sqliteDatabase = m_databaseHelper.getWritableDatabase();

	/*
	 * 取得数据库版本
	 */
	public int getVersion() {
		return m_sqliteDatabase.getVersion();
	}

	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 */
	public void createTable(String sql) {
		// Runs any SQL it is given, not only CREATE statements.
		m_sqliteDatabase.execSQL(sql);
	}

	/**
	 * 删除数据库
	 * 
	 * @param context
	 * @return
	 */
	public boolean deleteDatabase(Context context) {
		// Removes the database file through Context.deleteDatabase and returns false if nothing
		// was deleted.
		return m_databaseHelper.deleteDatabase(context);
	}

	/**
	 * 删除表格中的一行数据
	 * 
	 * @param rowId
	 * @return
	 */
	public boolean deleteData(String tableName, long rowId) {
		// The numeric rowId is joined into the WHERE clause; returns false when no row matched.
		return m_sqliteDatabase.delete(tableName, KEY_ID + "=" + rowId, null) > 0;
	}

	/**
	 * 删除表格
	 * 
	 * @param tableName
	 *            表名
	 */
	public void deleteTable(String tableName) {
		// Without IF EXISTS, this throws SQLException for a missing table, so check it with
		// tabIsExist first.
		m_sqliteDatabase.execSQL("DROP TABLE " + tableName);
	}

	/**
	 * 检查数据表是否存在
	 * 
	 * @param tabName
	 *            表名
	 * @return
	 */
	public boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}

		try {
			// Counts table entries in sqlite_master with the trimmed name; any exception is logged
			// and the method returns false.
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			Cursor cursor = m_sqliteDatabase.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 设备相关函数
	public void initDeviceTable() {
		if (!tabIsExist(TABLE_DEVICE)) {
			// _id is INTEGER PRIMARY KEY, so SQLite assigns it when insertDeviceData leaves it
			// out.
			String sql = "CREATE TABLE " + TABLE_DEVICE + " (" + KEY_ID + " INTEGER PRIMARY KEY,"
					+ KEY_ALARM_NAME + " TEXT," + KEY_ALARM_TEL + " TEXT," + KEY_ALARM_ARM
					+ " TEXT," + KEY_ALARM_DISARM + " TEXT," + KEY_ALARM_STAY + " TEXT,"
					+ KEY_ALARM_STATUS + " TEXT," + KEY_ALARM_CLEAR + " TEXT," + KEY_ALARM_CUSTOM
					+ " TEXT," + KEY_ALARM_SWITCH_ON + " TEXT," + KEY_ALARM_SWITCH_OFF + " TEXT"
					+ ")";
			createTable(sql);
		}
	}

	/**
	 * 向设备数据表中插入一行数据
	 * 
	 * @param name
	 *            名称
	 * @param password
	 *            密码
	 * @return
	 */
	public long insertDeviceData(String name, String password, String tel) {
		// Entry 0 is written before the password, and entries 1 to 8 each end one command column,
		// so the resource array needs at least nine entries. Each column holds entry 0 + password
		// + newline + its own entry.
		String[] sms_content = MaApplication.getContext().getResources()
				.getStringArray(R.array.SmsContent);
		ContentValues values = new ContentValues();
		values.put(KEY_ALARM_NAME, name);
		values.put(KEY_ALARM_TEL, tel);
		values.put(KEY_ALARM_ARM, sms_content[0] + password + "\n" + sms_content[1]);
		values.put(KEY_ALARM_DISARM, sms_content[0] + password + "\n" + sms_content[2]);
		values.put(KEY_ALARM_STAY, sms_content[0] + password + "\n" + sms_content[3]);
		values.put(KEY_ALARM_STATUS, sms_content[0] + password + "\n" + sms_content[4]);
		values.put(KEY_ALARM_CLEAR, sms_content[0] + password + "\n" + sms_content[5]);
		values.put(KEY_ALARM_CUSTOM, sms_content[0] + password + "\n" + sms_content[6]);
		values.put(KEY_ALARM_SWITCH_ON, sms_content[0] + password + "\n" + sms_content[7]);
		values.put(KEY_ALARM_SWITCH_OFF, sms_content[0] + password + "\n" + sms_content[8]);
		// Returns the new row id, or -1 if the insert failed.
		return m_sqliteDatabase.insert(TABLE_DEVICE, KEY_ID, values);
	}

	/**
	 * 查看是否存在当前设备名
	 * 
	 * @param name
	 *            设备名
	 * @return
	 * @throws SQLException
	 */
	public boolean isExistDeviceName(String name) throws SQLException {
		if (name == null) {
			return false;
		}
		// Exact match on the name; any matching row means the name is taken.
		Cursor cursor = m_sqliteDatabase.query(true, TABLE_DEVICE, new String[] { KEY_ALARM_NAME },
				KEY_ALARM_NAME + "= ?", new String[] { name }, null, null, null, null);
		// 查到任意一行即表示设备名已存在
		boolean exist = cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * 更新行数据内容
	 * 
	 * @param rowId
	 *            行号
	 * @param key
	 *            列名
	 * @param content
	 *            新内容
	 * @return
	 */
	public boolean updateDeviceData(long rowId, String key, String content) {
		ContentValues values = new ContentValues();
		values.put(key, content);
		// key must be a device column name; returns false if no row has that rowId.
		return m_sqliteDatabase.update(TABLE_DEVICE, values, KEY_ID + "= " + rowId, null) > 0;
	}

	/**
	 * 删除一行设备数据
	 * 
	 * @param rowId
	 *            行号
	 * @return
	 */
	public boolean deleteDeviceData(long rowId) {
		return deleteData(TABLE_DEVICE, rowId);
	}

	/**
	 * 从设备数据表中查找数据
	 * 
	 * @return
	 */
	public Cursor fetchDeviceAllData() {
		// Returns every device row; callers read the columns in the order listed here.
		return m_sqliteDatabase.query(TABLE_DEVICE, new String[] { KEY_ID, KEY_ALARM_NAME,
				KEY_ALARM_TEL, KEY_ALARM_ARM, KEY_ALARM_DISARM, KEY_ALARM_STAY, KEY_ALARM_STATUS,
				KEY_ALARM_CLEAR, KEY_ALARM_CUSTOM, KEY_ALARM_SWITCH_ON, KEY_ALARM_SWITCH_OFF }, null,
				null, null, null, null);
	}

	/**
	 * 从数据表中查找指定行数据
	 * 
	 * @param rowId
	 *            行号
	 * @return
	 * @throws SQLException
	 */
	public Cursor fetchDeviceData(long rowId) throws SQLException {
		Cursor cursor = m_sqliteDatabase.query(true, TABLE_DEVICE, new String[] { KEY_ID,
				KEY_ALARM_NAME, KEY_ALARM_TEL, KEY_ALARM_ARM, KEY_ALARM_DISARM, KEY_ALARM_STAY,
				KEY_ALARM_STATUS, KEY_ALARM_CLEAR, KEY_ALARM_CUSTOM, KEY_ALARM_SWITCH_ON,
				KEY_ALARM_SWITCH_OFF }, KEY_ID + "= " + rowId, null, null, null, null, null);
		// If rowId matches nothing, the returned cursor has no rows, so callers must check it
		// before reading.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	// 短信记录相关函数
	public void initLogTable() {
		if (!tabIsExist(TABLE_LOG)) {
			String sql = "CREATE TABLE " + TABLE_LOG + " (" + KEY_ID + " INTEGER PRIMARY KEY,"
					+ KEY_LOG_NAME + " TEXT," + KEY_LOG_TEL + " TEXT," + KEY_LOG_CONTENT + " TEXT,"
					+ KEY_LOG_TIME + " TEXT," + KEY_LOG_TYPE + " INTERGER" + ")";
			createTable(sql);
		}
	}

	/**
	 * 向短信记录数据表中插入一行数据
	 * 
	 * @param name
	 *            名称
	 * @param tel
	 *            电话号码
	 * @param content
	 *            短信内容
	 * @param logType
	 *            短信类型 0接收，1发送
	 * @return
	 */
	public long insertLogData(String name, String tel, String content, int logType) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		Date curTime = new Date(System.currentTimeMillis());
		// Zero-padded fixed-width fields, so the stored text sorts in time order. The format uses
		// the device's default time zone.
		String time = dateFormat.format(curTime);
		ContentValues values = new ContentValues();
		values.put(KEY_LOG_NAME, name);
		values.put(KEY_LOG_TEL, tel);
		values.put(KEY_LOG_CONTENT, content);
		values.put(KEY_LOG_TIME, time);
		values.put(KEY_LOG_TYPE, logType);
		return m_sqliteDatabase.insert(TABLE_LOG, KEY_ID, values);
	}

	/**
	 * 从短信记录数据表中查找数据
	 * 
	 * @return
	 */
	public Cursor fetchLogAllData() {
		return m_sqliteDatabase.query(TABLE_LOG, new String[] { KEY_ID, KEY_LOG_NAME, KEY_LOG_TEL,
				KEY_LOG_CONTENT, KEY_LOG_TIME, KEY_LOG_TYPE }, null, null, null, null, null);
	}

	public boolean DeleteLog(String name) {
		// Removes every log row with exactly this name; returns true if at least one was removed.
		return m_sqliteDatabase.delete(TABLE_LOG, KEY_LOG_NAME + "= ?", new String[] { name }) > 0;
	}

	/**
	 * Only opens the file and tracks its version; it never creates tables.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		private static DatabaseHelper m_instance = null;

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		public boolean deleteDatabase(Context context) {
			return context.deleteDatabase(DB_NAME);
		}

		/**
		 * Synchronized, so concurrent first calls still share one helper; the context from the
		 * first call is kept.
		 */
		static synchronized DatabaseHelper getInstance(Context context) {
			if (m_instance == null) {
				m_instance = new DatabaseHelper(context);
			}
			return m_instance;
		}

		/**
		 * Empty on purpose: the outer class creates tables on demand through its init methods.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
