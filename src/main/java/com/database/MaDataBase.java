/*
 * Keeps a local SQLite cache of area trees, devices, shared device IDs and already-seen alarm IDs.
 * Each bulk insert drops and recreates its table, then writes every row inside one transaction.
 * Fetch methods return all rows as string maps, or an empty list when the table is absent.
 * Per-device getters and updates pick the sub-device or device table from
 * SharedPreferencesUtil.getUserType() and match rows by DevId. The helper's onCreate is empty, so
 * tables appear only when first written, and reads before that return defaults.
 */
package com.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.MaApplication;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every instance shares one DatabaseHelper and holds its own writable handle, opened in the
 * constructor and used by every method below.
 */
public class MaDataBase {
    private static final String DB_NAME = "sql.db";
    /**
     * Passed to the helper when the file is opened; onUpgrade is empty, so raising this number
     * runs no migration.
     */
    private static int DB_VERSION = 1; //数据库版本
    /**
     * Every table built by getTableCreateString gets this as an INTEGER PRIMARY KEY, but it is not
     * in any key array, so fetches never return it.
     */
    private final String KEY_ID = "_id";

    private final String TABLE_AREA = "TableArea";  //客户树
    private final String TABLE_SUB_AREA = "TableSubArea";  //子客户树
    private final String KEY_AREA_DEPTH = "Depth";
    private final String KEY_AREA_PARENT_ID = "ParentId";
    private final String KEY_AREA_NODE_ID = "NodeId";
    private final String KEY_AREA_NODE_NAME = "NodeName";
    /**
     * This one order drives table creation, insert copying and fetch reading, and both area tables
     * are built from it.
     */
    private final String[] TABLE_AREA_KEY_ARRAY =
            {KEY_AREA_DEPTH, KEY_AREA_PARENT_ID, KEY_AREA_NODE_ID, KEY_AREA_NODE_NAME};

    private final String TABLE_DEVICE = "TableDevice";  //设备
    private final String TABLE_SUB_DEVICE = "TableSubDevice";  //子客户设备
    private final String KEY_DEVICE_PARENT_ID = "ParentId";
    private final String KEY_DEVICE_NODE_ID = "NodeId";
    private final String KEY_DEVICE_DEV_ID = "DevId";
    private final String KEY_DEVICE_DEV_ALIAS = "DevAlias";
    private final String KEY_DEVICE_CHANNEL_INFO = "ChannelInfo";
    private final String KEY_DEVICE_CHANNELS = "Channels";
    private final String KEY_DEVICE_DEV_TYPE = "DevType";
    private final String KEY_DEVICE_OPERATE_AUTH = "OperateAuth";
    private final String KEY_DEVICE_P2P_ID = "P2pId";
    private final String KEY_DEVICE_P2P_USER_PWD = "P2pUserPwd";
    private final String KEY_DEVICE_STATE = "DevState";
    private final String KEY_DEVICE_ALARM_STATE = "AlarmState";
    private final String KEY_DEVICE_CHN_STATUS = "ChnStatus";
    private final String KEY_DEVICE_SOURCE_TYPE = "SourceType";
    private final String KEY_DEVICE_BUSINESS_TYPE = "BusinessType";
    private final String KEY_DEVICE_PRIVACY = "Privacy";
    /**
     * Both device tables share these columns, all declared TEXT; the update methods still put ints
     * and longs into them, and the getters read them back with getInt or getLong.
     */
    private final String[] TABLE_DEVICE_KEY_ARRAY =
            {KEY_DEVICE_PARENT_ID, KEY_DEVICE_NODE_ID, KEY_DEVICE_DEV_ID, KEY_DEVICE_DEV_ALIAS,
                    KEY_DEVICE_CHANNEL_INFO, KEY_DEVICE_CHANNELS, KEY_DEVICE_DEV_TYPE,
                    KEY_DEVICE_OPERATE_AUTH, KEY_DEVICE_P2P_ID, KEY_DEVICE_P2P_USER_PWD,
                    KEY_DEVICE_STATE, KEY_DEVICE_ALARM_STATE, KEY_DEVICE_CHN_STATUS,
                    KEY_DEVICE_SOURCE_TYPE, KEY_DEVICE_BUSINESS_TYPE, KEY_DEVICE_PRIVACY};

    private final String TABLE_SHARE_DEVICE = "TableShareDevice";
    private final String KEY_SHARE_DEVICE_DEV_ID = "DevId";
    /**
     * One column per row; insertShareDeviceId stores each list string here as it is.
     */
    private final String[] TABLE_SHARE_DEVICE_KEY_ARRAY = {KEY_SHARE_DEVICE_DEV_ID};

    private final String TABLE_ALARM_ID = "TableAlarmId";
    private final String KEY_ALARM_ID = "AlarmId";
    /**
     * The alarm-ID table is created on first use by isInsertAlarmId and is never dropped by this
     * class, so recorded IDs accumulate.
     */
    private final String[] TABLE_ALARM_ID_KEY_ARRAY = {KEY_ALARM_ID};

    private DatabaseHelper m_databaseHelper;
    private SQLiteDatabase m_sqLiteDatabase;

    /**
     * Singleton open helper; onCreate and onUpgrade do nothing, because MaDataBase creates and
     * drops its tables itself.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static DatabaseHelper m_instance;

        DatabaseHelper() {
            super(MaApplication.getContext(), DB_NAME, null, DB_VERSION);
        }

        /**
         * Removes the whole database file through the application context; the result is true only
         * if a file was deleted.
         */
        boolean deleteDatabase() {
            return MaApplication.getContext().deleteDatabase(DB_NAME);
        }

        /**
         * Synchronized so that concurrent first calls still build a single helper.
         */
        static synchronized DatabaseHelper getInstance() {
            if (m_instance == null) {
                m_instance = new DatabaseHelper();
            }
            return m_instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * getWritableDatabase opens or creates the file, so the handle is ready before any other
     * method runs.
     */
    public MaDataBase() {
        m_databaseHelper = DatabaseHelper.getInstance();
        m_sqLiteDatabase = m_databaseHelper.getWritableDatabase();
    }

    public boolean deleteDatabase() {
        return m_databaseHelper.deleteDatabase();
    }

    /**
     * Builds the CREATE TABLE text from the key array; for TABLE_AREA it gives "CREATE TABLE
     * TableArea (_id INTEGER PRIMARY KEY,Depth TEXT,ParentId TEXT,NodeId TEXT,NodeName TEXT)".
     */
    private String getTableCreateString(String tableName, String[] tableArray) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(tableName).append(" (").append(KEY_ID)
                .append(" INTEGER PRIMARY KEY,");
        for(int i = 0; i < tableArray.length; i++) {
            sb.append(tableArray[i]);
            // Every column but the last is followed by a comma; the last one closes the
            // parenthesis.
            if (i < tableArray.length - 1) {
                sb.append(" TEXT,");
            }
            else {
                sb.append(" TEXT)");
            }
        }
        return sb.toString();
    }

    /**
     * 获取数据库版本号
     *
     * @return 数据库版本号
     */
    public int getVersion() {
        // Reads the version stored in the open file; once the helper has opened it, this is
        // DB_VERSION.
        return m_sqLiteDatabase.getVersion();
    }

    private void createTable(String tableSqlString) {
        m_sqLiteDatabase.execSQL(tableSqlString);
    }

    private void deleteTable(String table) {
        // Plain DROP TABLE fails if the table is missing, which is why each caller checks
        // isTableExist first.
        m_sqLiteDatabase.execSQL("DROP TABLE " + table);
    }

    /**
     * Counts matching entries in sqlite_master; a null name, an empty cursor or any exception
     * (printed, not thrown) all give false.
     */
    private boolean isTableExist(String tableName) {
        if (tableName == null) {
            return false;
        }

        boolean result = false;

        Cursor cursor = null;

        try {
            final String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + tableName + "' ";
            cursor = m_sqLiteDatabase.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Replaces the whole area table with the given list. For each map only the four known keys are
     * copied; for example {Depth:"1", NodeId:"5", Extra:"x"} becomes a row with Depth 1, NodeId 5,
     * ParentId and NodeName NULL, and Extra is dropped.
     */
    public void insertAreaInfo(List<HashMap<String,Object>> data) {
        if (isTableExist(TABLE_AREA)) {
            deleteTable(TABLE_AREA);
        }

        // The table is recreated on every call, so rows from earlier calls never survive; an empty
        // list leaves an empty table.
        createTable(getTableCreateString(TABLE_AREA, TABLE_AREA_KEY_ARRAY));

        // Grouping the inserts in one transaction commits them together instead of once per row.
        largeDataWriteBegin();
        for(int i = 0; i < data.size(); i++){
            HashMap<String, Object> item = data.get(i);
            ContentValues cv = new ContentValues();
            for(int j = 0; j < TABLE_AREA_KEY_ARRAY.length; j++) {
                String key = TABLE_AREA_KEY_ARRAY[j];
                if (item.containsKey(key)) {
                    // Values are cast to String, so every map value for these keys must be a
                    // String or null.
                    cv.put(key, (String) item.get(key));
                }
            }

            // The insert's row id, or -1 on failure, is not checked.
            m_sqLiteDatabase.insert(TABLE_AREA, null, cv);
        }
        largeDataWriteEnd();
    }

    /**
     * Same replace-and-copy steps as insertAreaInfo, using the same four columns but writing to
     * the sub-area table.
     */
    public void insertSubAreaInfo(List<HashMap<String,Object>> data) {
        if (isTableExist(TABLE_SUB_AREA)) {
            deleteTable(TABLE_SUB_AREA);
        }

        createTable(getTableCreateString(TABLE_SUB_AREA, TABLE_AREA_KEY_ARRAY));

        largeDataWriteBegin();
        for(int i = 0; i < data.size(); i++){
            HashMap<String, Object> item = data.get(i);
            ContentValues cv = new ContentValues();
            for(int j = 0; j < TABLE_AREA_KEY_ARRAY.length; j++) {
                String key = TABLE_AREA_KEY_ARRAY[j];
                if (item.containsKey(key)) {
                    cv.put(key, (String) item.get(key));
                }
            }

            m_sqLiteDatabase.insert(TABLE_SUB_AREA, null, cv);
        }
        largeDataWriteEnd();
    }

    /**
     * Returns one map per row with all four keys present; NULL columns give null values. No
     * ordering clause is passed, so row order is whatever SQLite returns.
     */
    public List<HashMap<String,Object>> fetchAreaAllData() {
        if (!isTableExist(TABLE_AREA)) {
            return new ArrayList<HashMap<String,Object>>();
        }

        List<HashMap<String,Object>> tempData = new ArrayList<>();

        // Only the key-array columns are selected, so _id is left out of the maps.
        Cursor cursor = m_sqLiteDatabase.query(TABLE_AREA, TABLE_AREA_KEY_ARRAY, null, null, null, null, null);
        while (cursor.moveToNext()) {
            HashMap<String, Object> map = new HashMap<>();
            for(int i = 0; i < TABLE_AREA_KEY_ARRAY.length; i++) {
                String key = TABLE_AREA_KEY_ARRAY[i];
                map.put(key, cursor.getString(cursor.getColumnIndex(key)));
            }
            tempData.add(map);
        }
        cursor.close();

        return tempData;
    }

    /**
     * Same as fetchAreaAllData but reads the sub-area table; an absent table gives an empty list.
     */
    public List<HashMap<String,Object>> fetchSubAreaAllData() {
        if (!isTableExist(TABLE_SUB_AREA)) {
            return new ArrayList<HashMap<String,Object>>();
        }

        List<HashMap<String,Object>> tempData = new ArrayList<>();

        Cursor cursor = m_sqLiteDatabase.query(TABLE_SUB_AREA, TABLE_AREA_KEY_ARRAY, null, null, null, null, null);
        while (cursor.moveToNext()) {
            HashMap<String, Object> map = new HashMap<>();
            for(int i = 0; i < TABLE_AREA_KEY_ARRAY.length; i++) {
                String key = TABLE_AREA_KEY_ARRAY[i];
                map.put(key, cursor.getString(cursor.getColumnIndex(key)));
            }
            tempData.add(map);
        }
        cursor.close();

        return tempData;
    }

    /**
     * Replaces the device table with the list, copying only the sixteen device keys from each map;
     * missing keys become NULL.
     */
    public void insertDeviceInfo(List<HashMap<String,Object>> data) {
        if (isTableExist(TABLE_DEVICE)) {
            deleteTable(TABLE_DEVICE);
        }

        createTable(getTableCreateString(TABLE_DEVICE, TABLE_DEVICE_KEY_ARRAY));

        largeDataWriteBegin();
        for(int i = 0; i < data.size(); i++){
            HashMap<String, Object> item = data.get(i);
            ContentValues cv = new ContentValues();
            for(int j = 0; j < TABLE_DEVICE_KEY_ARRAY.length; j++) {
                String key = TABLE_DEVICE_KEY_ARRAY[j];
                if (item.containsKey(key)) {
                    cv.put(key, (String) item.get(key));
                }
            }

            m_sqLiteDatabase.insert(TABLE_DEVICE, null, cv);
        }
        largeDataWriteEnd();
    }

    /**
     * Same as insertDeviceInfo but for the sub-device table, which the per-device methods use when
     * the user type is 8.
     */
    public void insertSubDeviceInfo(List<HashMap<String,Object>> data) {
        if (isTableExist(TABLE_SUB_DEVICE)) {
            deleteTable(TABLE_SUB_DEVICE);
        }

        createTable(getTableCreateString(TABLE_SUB_DEVICE, TABLE_DEVICE_KEY_ARRAY));

        largeDataWriteBegin();
        for(int i = 0; i < data.size(); i++){
            HashMap<String, Object> item = data.get(i);
            ContentValues cv = new ContentValues();
            for(int j = 0; j < TABLE_DEVICE_KEY_ARRAY.length; j++) {
                String key = TABLE_DEVICE_KEY_ARRAY[j];
                if (item.containsKey(key)) {
                    cv.put(key, (String) item.get(key));
                }
            }

            m_sqLiteDatabase.insert(TABLE_SUB_DEVICE, null, cv);
        }
        largeDataWriteEnd();
    }

    /**
     * Returns every device row as a map of the sixteen columns, or an empty list when the table is
     * absent.
     */
    public List<HashMap<String,Object>> fetchDeviceAllData() {
        if (!isTableExist(TABLE_DEVICE)) {
            return new ArrayList<HashMap<String,Object>>();
        }

        List<HashMap<String,Object>> tempData = new ArrayList<>();

        Cursor cursor = m_sqLiteDatabase.query(TABLE_DEVICE, TABLE_DEVICE_KEY_ARRAY, null, null, null, null, null);
        while (cursor.moveToNext()) {
            HashMap<String, Object> map = new HashMap<>();
            for(int i = 0; i < TABLE_DEVICE_KEY_ARRAY.length; i++) {
                String key = TABLE_DEVICE_KEY_ARRAY[i];
                map.put(key, cursor.getString(cursor.getColumnIndex(key)));
            }
            tempData.add(map);
        }
        cursor.close();

        return tempData;
    }

    /**
     * Same as fetchDeviceAllData but reads the sub-device table.
     */
    public List<HashMap<String,Object>> fetchSubDeviceAllData() {
        if (!isTableExist(TABLE_SUB_DEVICE)) {
            return new ArrayList<HashMap<String,Object>>();
        }

        List<HashMap<String,Object>> tempData = new ArrayList<>();

        Cursor cursor = m_sqLiteDatabase.query(TABLE_SUB_DEVICE, TABLE_DEVICE_KEY_ARRAY, null, null, null, null, null);
        while (cursor.moveToNext()) {
            HashMap<String,Object> map = new HashMap<>();
            for(int i = 0; i < TABLE_DEVICE_KEY_ARRAY.length; i++) {
                String key = TABLE_DEVICE_KEY_ARRAY[i];
                map.put(key, cursor.getString(cursor.getColumnIndex(key)));
            }
            tempData.add(map);
        }
        cursor.close();

        return tempData;
    }

    /**
     * Replaces the shared-ID table with one row per list element; duplicates are stored as
     * separate rows.
     */
    public void insertShareDeviceId(List<String> data) {
        if (isTableExist(TABLE_SHARE_DEVICE)) {
            deleteTable(TABLE_SHARE_DEVICE);
        }

        createTable(getTableCreateString(TABLE_SHARE_DEVICE, TABLE_SHARE_DEVICE_KEY_ARRAY));

        largeDataWriteBegin();
        for(int i = 0; i < data.size(); i++){
            ContentValues cv = new ContentValues();
            // The array holds one key, so this loop writes the same string into the only column
            // once.
            for(int j = 0; j < TABLE_SHARE_DEVICE_KEY_ARRAY.length; j++) {
                String key = TABLE_SHARE_DEVICE_KEY_ARRAY[j];
                cv.put(key, data.get(i));
            }
            m_sqLiteDatabase.insert(TABLE_SHARE_DEVICE, null, cv);
        }
        largeDataWriteEnd();
    }

    /**
     * Returns the stored IDs in query order, or an empty list when the table is absent.
     */
    public List<String> fetchShareDeviceId() {
        if (!isTableExist(TABLE_SHARE_DEVICE)) {
            return new ArrayList<String>();
        }

        List<String> tempData = new ArrayList<>();

        Cursor cursor = m_sqLiteDatabase.query(TABLE_SHARE_DEVICE, TABLE_SHARE_DEVICE_KEY_ARRAY, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // The table has a single column, so the loop leaves that column's value in strDevId.
            String strDevId = "";
            for(int i = 0; i < TABLE_SHARE_DEVICE_KEY_ARRAY.length; i++) {
                String key = TABLE_SHARE_DEVICE_KEY_ARRAY[i];
                strDevId = cursor.getString(cursor.getColumnIndex(key));
            }
            tempData.add(strDevId);
        }
        cursor.close();

        return tempData;
    }

    /**
     * Looks for an exact DevId match through a bound selection argument; an empty ID or a missing
     * table gives false.
     */
    public boolean isExistShareDevId(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return false;
        }

        if (!isTableExist(TABLE_SHARE_DEVICE)) {
            return false;
        }

        boolean result = false;
        if (isTableExist(TABLE_SHARE_DEVICE)) {
            String selection = KEY_SHARE_DEVICE_DEV_ID + "=?";
            // The lookup value is passed as a selection argument, so devId is never spliced into
            // the SQL text.
            Cursor cursor = m_sqLiteDatabase.query(TABLE_SHARE_DEVICE, new String[]{KEY_SHARE_DEVICE_DEV_ID}, selection, new String[]{devId}, null, null, null, null);
            result = cursor.moveToNext();
            cursor.close();
        }

        return result;
    }

    /**
     * Scans every row and returns the P2pId of the first whose DevId equals devId. An empty ID or
     * a missing table gives "", but an existing table with no matching row gives null.
     */
    public String getDevP2pId(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return "";
        }

        // User type 8 selects the sub-device table; any other value selects the main device table.
        // The getters and updates below make the same choice.
        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return "";
        }

        String p2pId = null;
        Cursor cursor = m_sqLiteDatabase.query(tableName,new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_P2P_ID}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String did = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
            if (devId.equals(did)) {
                p2pId = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_P2P_ID));
                break;
            }
        }
        cursor.close();
        return p2pId;
    }

    /**
     * Same first-match scan as getDevP2pId but returns P2pUserPwd: "" for an empty ID or a missing
     * table, null for no match.
     */
    public String getDevP2pPsw(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return "";
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return "";
        }

        String p2pUserPwd = null;
        Cursor cursor = m_sqLiteDatabase.query(tableName,new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_P2P_USER_PWD}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String did = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
            if (devId.equals(did)) {
                p2pUserPwd = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_P2P_USER_PWD));
                break;
            }
        }
        cursor.close();

        return p2pUserPwd;
    }

    /**
     * Returns the DevAlias of the first row whose DevId matches, "" for an empty ID or a missing
     * table, and null when no row matches.
     */
    public String getDevAlias(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return "";
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return "";
        }

        String Alias = null;
        Cursor cursor = m_sqLiteDatabase.query(tableName,new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_DEV_ALIAS}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String did = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
            if (devId.equals(did)) {
                Alias = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ALIAS));
                break;
            }
        }
        cursor.close();

        return Alias;
    }

    /**
     * Returns DevType read as a long from the first matching row; 0 covers an empty ID, a missing
     * table and no match alike.
     */
    public long getDevType(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return 0;
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return 0;
        }

        long type = 0;
        Cursor cursor = m_sqLiteDatabase.query(tableName,new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_DEV_TYPE}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String did = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
            if (devId.equals(did)) {
                type = cursor.getLong(cursor.getColumnIndex(KEY_DEVICE_DEV_TYPE));
                break;
            }
        }
        cursor.close();

        return type;
    }

    /**
     * Returns AlarmState read as an int from the first matching row; 0 also covers an empty ID, a
     * missing table and no match.
     */
    public int getDevAlarmStatus(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return 0;
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return 0;
        }

        int AlarmState = 0;
        Cursor cursor = m_sqLiteDatabase.query(tableName,new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_ALARM_STATE}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String did = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
            if (devId.equals(did)) {
                AlarmState = cursor.getInt(cursor.getColumnIndex(KEY_DEVICE_ALARM_STATE));
                break;
            }
        }
        cursor.close();

        return AlarmState;
    }

    /**
     * Writes the privacy value to every row whose DevId equals devId; when no row matches, nothing
     * changes.
     */
    public void updateDevPrivacy(String devId, String enable) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(KEY_DEVICE_PRIVACY, enable);
        m_sqLiteDatabase.update(tableName, cv, "DevId = ?",new String[]{devId});
    }

    /**
     * Overwrites AlarmState on all rows with this DevId; isDevPrivacy and getDevAlarmStatus read
     * the stored values back.
     */
    public void updateDevAlarmState(String devId, int AlarmState) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(KEY_DEVICE_ALARM_STATE, AlarmState);
        m_sqLiteDatabase.update(tableName, cv, "DevId = ?",new String[]{devId});
    }

    /**
     * Sets DevAlias on all rows matching devId; a null Alias stores NULL, which getDevAlias then
     * returns as null.
     */
    public void updateDevAlias(String devId, String Alias) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(KEY_DEVICE_DEV_ALIAS, Alias);
        m_sqLiteDatabase.update(tableName, cv, "DevId = ?",new String[]{devId});
    }

    /**
     * Updates alarm and online state together. A devType of 0 means the type is left as it is:
     * (id, 1, 2, 0) sets AlarmState 1 and DevState 2 but keeps DevType.
     */
    public void updateDevState(String devId, int AlarmState, int DevState, long devType) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(KEY_DEVICE_ALARM_STATE, AlarmState);
        cv.put(KEY_DEVICE_STATE, DevState);
        if (0 != devType) {
            cv.put(KEY_DEVICE_DEV_TYPE, devType);
        }

        m_sqLiteDatabase.update(tableName, cv, "DevId = ?",new String[]{devId});
    }

    /**
     * Unlike the four-argument overload, this one always writes devType, even 0, along with
     * SourceType.
     */
    public void updateDevState(String devId, long devType, int sourceType) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(KEY_DEVICE_DEV_TYPE, devType);
        cv.put(KEY_DEVICE_SOURCE_TYPE, sourceType);

        m_sqLiteDatabase.update(tableName, cv, "DevId = ?",new String[]{devId});
    }

    /**
     * The given string is stored in the ChannelInfo column of every row with this DevId.
     */
    public void updateDevChannelInfo(String devId, String ChnStatus) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(KEY_DEVICE_CHANNEL_INFO, ChnStatus);
        m_sqLiteDatabase.update(tableName, cv, "DevId = ?",new String[]{devId});
    }

    // 设备是否隐私
    public boolean isDevPrivacy(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return false;
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return false;
        }

        boolean privacy = false;
        Cursor cursor = m_sqLiteDatabase.query(tableName,new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_PRIVACY}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String did = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
            if (devId.equals(did)) {
                privacy = XmlDevice.changeStrToS32(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_PRIVACY))) != 0;
                break;
            }
        }
        cursor.close();

        return privacy;
    }

    // 判断是否存在设备
    public boolean isExistDevId(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return false;
        }

        String tableName = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if (!isTableExist(tableName)) {
            return false;
        }

        boolean result = false;
        String selection = KEY_DEVICE_DEV_ID + "=?";
        Cursor cursor = m_sqLiteDatabase.query(tableName, new String[]{KEY_DEVICE_DEV_ID}, selection, new String[]{devId}, null, null, null, null);
        try {
            result = cursor.moveToNext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();

        return result;
    }

    /**
     * Must be paired with largeDataWriteEnd; the insert methods call Begin after the table is
     * recreated and End after the last row.
     */
    private void largeDataWriteBegin() {
        m_sqLiteDatabase.beginTransaction();
    }

    private void largeDataWriteEnd() {
        // The transaction is marked successful before it ends, so every write made since
        // largeDataWriteBegin is committed.
        m_sqLiteDatabase.setTransactionSuccessful();
        m_sqLiteDatabase.endTransaction();
    }

    /**
     * Records alarmId the first time it is seen and returns true; later calls with the same ID
     * find the row and return false without inserting. For example, "A1" gives true on the first
     * call and false on the second.
     */
    public boolean isInsertAlarmId(String alarmId) {
        if (!isTableExist(TABLE_ALARM_ID)) {
            // The table is created here on first use, because the helper's onCreate builds no
            // tables.
            createTable(getTableCreateString(TABLE_ALARM_ID, TABLE_ALARM_ID_KEY_ARRAY));
        }

        String selection = KEY_ALARM_ID + "=?";
        Cursor cursor = m_sqLiteDatabase.query(TABLE_ALARM_ID, new String[]{KEY_ALARM_ID}, selection, new String[]{alarmId}, null, null, null, null);
        boolean result = cursor.moveToNext();
        cursor.close();
        // A matching row means the ID was already recorded, so nothing is inserted.
        if (result) {
            return false;
        }else {
            ContentValues value = new ContentValues();
            value.put(KEY_ALARM_ID, alarmId);
            m_sqLiteDatabase.insert(TABLE_ALARM_ID, null, value);
            return true;
        }
    }
}
