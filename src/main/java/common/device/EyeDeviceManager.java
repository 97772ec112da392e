/*
 * Keeps the app's device list in memory and in a SQL store, with a separate "did" preferences file
 * keyed by device name. loadStoreAll fills the list once: it first moves rows from a legacy
 * database through saveStore, then clears the list and rebuilds it from the current store.
 * Lookups, removals and upserts all work on the shared mDevices list and the lazily created
 * mHelper. setContext must be called before any call that builds a SqlHelper or reads preferences,
 * and close drops the context again. Settings helpers copy one device's fields to and from a
 * SharedPreferences editor.
 */
package common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import common.db.SqlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EyeDeviceManager {
	private static final String TAG = EyeDeviceManager.class.getSimpleName();
	/**
	 * Public constant flag that nothing in this class reads.
	 */
	public final static boolean TEST_DB = false;
	/**
	 * Implemented by whoever shows the device list; updataDeviceList below forwards to it.
	 */
	public static interface DeviceManagerCallBack
	{
	    abstract void updataDeviceList();
	}
	
    /**
     * When true, the UID lookups compare only the part of each stored UID before its first "|".
     */
    public static boolean XSJDDNS=false;
	private DeviceManagerCallBack mListener;
	public void setListener(DeviceManagerCallBack listener){
		mListener=listener;
	}
	/**
	 * Does nothing when no listener has been set.
	 */
	public void updataDeviceList(){
		if (mListener!=null){
			mListener.updataDeviceList();
		}
	}
    private static EyeDeviceManager mInstance = null;
    /**
     * In-memory device list in insertion order; lookups scan it linearly and return the first
     * match.
     */
    private LinkedList<EyeDeviceInfo> mDevices = null;
    private SqlHelper mHelper = null;
    /**
     * Set at the start of loadStoreAll so repeated calls skip reloading; failures, removeAll and
     * close reset it so the next load runs again.
     */
    private boolean mLoaded = false;
    private Context mContext;
    
    /**
     * A null context is ignored, so the previous context stays in place.
     */
    public void setContext(Context context) {
    	if (context!=null){
    		mContext = context;
    	}
    }
    
    
    public EyeDeviceManager() {
        mDevices = new LinkedList<EyeDeviceInfo>();
    }
    
    /**
     * Lazily creates one shared instance on first call; the public constructor can still make
     * separate instances.
     */
    public static EyeDeviceManager getInstance() {
        if (mInstance ==null) {
            mInstance = new EyeDeviceManager();
        }
        return mInstance;
    }
    
    /**
     * Returns the live list itself, so a caller's changes alter the manager's state directly.
     */
    public LinkedList<EyeDeviceInfo> findAllAtList() {
        return  mDevices;
     } 
    
    public boolean isEmpty() {
        return mDevices.isEmpty();
    }
    
    public int size() {
        return mDevices.size();
    }
    
    /**
     * Reuses an existing entry with the same name; otherwise appends a new one with status -1. The
     * new entry is only in memory until saveStore is called. A constructor exception yields null
     * and nothing is added.
     */
    public EyeDeviceInfo createDeviceInfo(String record) {
        EyeDeviceInfo info = getDeviceInfo(record);
        if (info == null) {
            try {
                info = new EyeDeviceInfo(record);
                info.setStatus(-1);
                mDevices.add(info);
            }catch (Exception e) {
                info = null;
            }
        }
        return info;
    }
    
    /**
     * Case-insensitive match on UID. With XSJDDNS on, a stored "AB12|9" is cut to "AB12" before
     * comparing, so a query for "ab12" matches.
     */
    public boolean findByUID(String uid) {
        boolean re = false;
        for (int i=0; i<mDevices.size(); i++) {
            String dUid = mDevices.get(i).getUID();
            if(XSJDDNS)
            {
            	int indextemp=dUid.indexOf("|");
            	if(indextemp!=-1)
            	{
            		dUid=dUid.substring(0, indextemp);
            	}
            }
            if (dUid.equalsIgnoreCase(uid)) {
                re = true;
                break;
            }
        }
        return re;
    }
    
    /**
     * Same matching as findByUID, but returns the first matching device or null.
     */
    public EyeDeviceInfo findDeviceByUID(String uid) {
        EyeDeviceInfo info  = null;
        for (int i=0; i<mDevices.size(); i++) {
            String dUid = mDevices.get(i).getUID();
            if(XSJDDNS)
            {
            	int indextemp=dUid.indexOf("|");
            	if(indextemp!=-1)
            	{
            		dUid=dUid.substring(0, indextemp);
            	}
            }
            if (dUid.equalsIgnoreCase(uid)) {
                info = mDevices.get(i);
                break;
            }
        }
        return info;
    }
    
    /**
     * After this, mContext is null, so setContext must be called again before loading or saving.
     */
    public void close() {
        if (mHelper != null) {
            mHelper.close();
        }
        mHelper = null;
        mLoaded = false;
        mContext = null;
    }
    
    // Doubles embedded double quotes so a name can sit safely inside a "..." literal of a where clause.
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }
    
    /**
     * Removes the device from memory and deletes its row by exact name; an unknown or empty name
     * changes nothing.
     */
    public void removeDeviceInfo(String record) {
        EyeDeviceInfo info = getDeviceInfo(record);
        if (info != null) {
            mDevices.remove(info);
            if (mHelper ==null) {
                mHelper = new SqlHelper(mContext);
            }
            mHelper.delete(String.format("deviceName=\"%s\"", escapeQuotes(record)));
        }
    }
    /**
     * Deletes each device's row by name, closes the helper, clears the list and resets mLoaded so
     * the next loadStoreAll reads the store again. If an exception is thrown partway, it is
     * printed and the list is left uncleared.
     */
    public void removeAll(int mode) {
        int i;
        EyeDeviceInfo info;
        String deviceNmae;
        if (mHelper ==null) {
            mHelper = new SqlHelper(mContext);
        }
        try
        {
        	final int devSize = mDevices.size();
            Log.d(TAG, "removeAll start deveve size "+devSize);
	        for (i=0; i<devSize; i++) {
	            info = mDevices.get(i);
	            deviceNmae = info.getDeviceName();
	            Log.i(TAG, "removeAll "+deviceNmae);
	            // getDeviceName has already been called on info before this check.
	            if (info != null) {
	                Log.i(TAG, "removeAll db "+deviceNmae);
	                mHelper.delete(String.format("deviceName=\"%s\"", escapeQuotes(deviceNmae)));
	            }
	        }
	        mHelper.close();
	        mHelper = null;
	        mDevices.clear();
	        mLoaded = false;
            Log.d(TAG, "removeAll in last deveve size "+mDevices.size());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * Exact, case-sensitive name match; null or empty names return null without scanning.
     */
    public EyeDeviceInfo getDeviceInfo(String recordName) {
        EyeDeviceInfo info;
        int count;
        int i;
        if (recordName == null || recordName.length() == 0) {
            return null;
        }
        
        count = mDevices.size();
        for (i=0; i<count; i++) {
            info = mDevices.get(i);
            if (info.getDeviceName().equals(recordName)) {
                return info;
            } 
        }
        
        return null;
    }

    /**
     * Turns off the alarm on every other device whose deviceInfo equals the given one and whose
     * alarm is 1, saving each change. Returns false in every case.
     */
    public boolean isSameAlarm(String record, String deviceInfo) {
    	EyeDeviceInfo info;
    	int count;
    	int i;
    	EyeDeviceManager deviceMgr ;
    	if (record == null || record.length() == 0 || deviceInfo == null || deviceInfo.length() == 0) {
    		return false;
    	}
    	
    	count = mDevices.size();
    	for (i=0; i<count; i++) {
    		info = mDevices.get(i);
    		if ((info.getDeviceInfo().equals(deviceInfo)) && (info.getAlarmOpen() == 1) && (!info.getDeviceName().equals(record))) {
    			info.setAlarmOpen(0);
    			deviceMgr =  getInstance();
    			deviceMgr.saveStore(info.getDeviceName());
    			Log.e("EyeDeviceManager", info.getDeviceName()+"close alarm");
    		} 
    	}
    	return false;
    }
    
    /**
     * True only when some device whose name differs from both record and lastRecord has the same
     * host and port and an empty UID; a null or empty record gives false.
     */
    public boolean isSameDevice(String lastRecord, String record, String host, int port) {
    	EyeDeviceInfo info;
    	int i;
    	
    	if (record == null || record.length() == 0) {
    		return false;
    	}
    	
    	for (i=0; i<mDevices.size(); i++) {
    		info = mDevices.get(i);
    		if (info != null) {
    			if ((info.getHost().equals(host)) && (info.getPort() == port)) {
    				if ((!info.getDeviceName().equals(record)) && (!info.getDeviceName().equals(lastRecord))) {
                        if (info.getUID().equals("")) {
                            return true;
                        }
    				}
    			}
    		}
    	}
    	
    	
    	return false;
    }
    
    public boolean isLoaded() {
        return mLoaded;
    }
    /**
     * Cached lazily by saveStore; loadStoreAll fetches its own preferences instead.
     */
    private SharedPreferences prefs = null;
    // Moves devices from the legacy database into the current store, then removes the legacy database.
    private void shiftDataBase() {
    	EyeDeviceInfo info = null;
    	// The list is cleared here and again by loadStoreAll after migration, so migrated devices
    	// end up loaded from the new store.
    	mDevices.clear();
    	
        SqlHelper oldSqlHelper = new SqlHelper();
        SQLiteDatabase oldDB = oldSqlHelper.openOldDatabase();
        // No legacy database means there is nothing to migrate.
        if (oldDB == null) {
            Log.e("", "not shift daatabase");
            return;
        }
        else {
            Log.e("", "shift database");
        }
        mLoaded = false;
        
        String[] GSERVER_IP = new String[] {"S31.goolink.org", "a07.goolink.org"};
        
        String tableName = "EyeDevice";
        Cursor cursor;
        String record;
        String host;
        int port;
        String user;
        String password;
        byte chanTotal;
        int alarmOpen;
        int alarmCount;
        String deviceInfo;
        int verision;
        String UID;
        int index;
        // Reads every column of every row. The column order is positional: 0 name, 1 host, 2 port,
        // 3 user, 4 password, 5 channel total, 6 alarm flag, 7 alarm count, 8 device info, 10
        // version, 12 UID, 13 server index.
        cursor = oldDB.query(tableName, null, null, null, null, null, null, null);
        // An empty table still removes the legacy database.
        if (cursor.moveToFirst() == false) {
            cursor.close();
            if (oldDB.isOpen()) {
                oldDB.close();
            }
            oldSqlHelper.removeOldDatabase(mContext);
            return;
        }
        for(;;){
        	record = cursor.getString(0);
            host = cursor.getString(1);
            port = cursor.getInt(2);
            user = cursor.getString(3);
            password = cursor.getString(4);
            chanTotal = (byte)cursor.getInt(5);
            alarmOpen = cursor.getInt(6);
            alarmCount = cursor.getInt(7);
            deviceInfo = cursor.getString(8);
            // Column 9 is read and its value discarded; column 11 is not read.
            cursor.getInt(9);
            verision = cursor.getInt(10);
            UID = cursor.getString(12);
            index = cursor.getInt(13);
            
            try {
            	info = new EyeDeviceInfo(record);
                info.setUser(user);
                info.setPassword(password);
                info.setHost(host);
                info.setPort(port);
                info.setChanTotal(chanTotal);
                info.setAlarmOpen(alarmOpen);
            	info.setAlarmCount(alarmCount);
            	info.setDeviceInfo(deviceInfo);
            	info.setVersion(verision);
            	info.setUID(UID);
            	info.setServerIndex(index);
            	// Index 0 means no server; index 1 or 2 selects GSERVER_IP entry index-1, so index
            	// 2 gives the second entry. Other values throw, which ends the migration.
            	if (index == 0) {
            		info.setServer("");
            	}
            	else {
            		info.setServer(GSERVER_IP[index-1]);
            	}
                mDevices.add(info);
                // Each migrated device is written to the current store as it is read.
                saveStore(record);
                Log.e(TAG, "from old db = " + info.toString());
            }
            catch(Exception e)
            {
                cursor.close();
                if (oldDB.isOpen()) {
                    oldDB.close();
                }
                oldSqlHelper.removeOldDatabase(mContext);
                return;
            }

            if (cursor.moveToNext() == false) {
                break;
            }
        }
        cursor.close();
        if (oldDB.isOpen()) {
            oldDB.close();
        }
        oldSqlHelper.removeOldDatabase(mContext);
    }
    
    public void loadStoreAll() {
        if (!mLoaded) {
            // Set before loading so a re-entrant call does not start a second load.
            mLoaded = true;
            
            shiftDataBase();
            mDevices.clear();
            
            // Called by SqlHelper.iterate once per stored row; column positions match those used
            // by shiftDataBase, except that column 13 holds a server string.
            SqlHelper.IterateCallBack callBack = new SqlHelper.IterateCallBack() {

				@Override
				public void onIterate(Cursor cursor) {
					String record = cursor.getString(0);
		            String host = cursor.getString(1);
		            int port = cursor.getInt(2);
		            String user = cursor.getString(3);
		            String password = cursor.getString(4);
		            byte chanTotal = (byte)cursor.getInt(5);
		            int alarmOpen = cursor.getInt(6);
		            int alarmCount = cursor.getInt(7);
		            String deviceInfo = cursor.getString(8);
		            cursor.getInt(9);
		            int verision = cursor.getInt(10);
		            String UID = cursor.getString(12);
		            String server = "";
		            // A failed read of column 13 leaves the server as an empty string.
		            try{
		            	server = cursor.getString(13);
		            }
		            catch(Exception e){
		            	Log.d(TAG, "server is null");
		            }
		            String did = null;
		            // The did comes from the "did" preferences under the device name and defaults
		            // to "" when none was saved.
		            if (mContext!=null){
		            	SharedPreferences prefs = mContext.getSharedPreferences("did", Context.MODE_PRIVATE);
		            	if (prefs!=null)
		            		did = prefs.getString(record, "");
		            }
		            EyeDeviceInfo info = null;
		            try {
		            	info = new EyeDeviceInfo(record);
		                info.setUser(user);
		                info.setPassword(password);
		                info.setHost(host);
		                info.setPort(port);
		                info.setStatus(-1);
		                info.setChanTotal(chanTotal);
		                info.setAlarmOpen(alarmOpen);
		            	info.setAlarmCount(alarmCount);
		            	info.setDeviceInfo(deviceInfo);
		            	info.setVersion(verision);
		            	info.setUID(UID);
		            	info.setServer(server);
		            	if (did!=null)
		            		info.setDid(did);
		            }catch(Exception e) {
		            	e.printStackTrace();
		                mLoaded = false;
		                return;
		            }

		            mDevices.add(info);
				}
            	
            };
            
            try {
                if (mHelper ==null) {
                    mHelper = new SqlHelper(mContext);
                }
                mHelper.iterate(callBack);
            
            }
            catch(Exception e) {
            	e.printStackTrace();
                mLoaded = false;
            }
        }
    }
    
    /**
     * Upserts a device already in memory: updates its row if the name exists in the store,
     * otherwise inserts one. Then it writes the did to preferences. Returns false if the name is
     * unknown or the helper cannot be created.
     */
    public boolean saveStore(final String record) {
        EyeDeviceInfo info = getDeviceInfo(record);            
        if (info == null) {
            return false;
        }
        
        try {
            if (mHelper == null) {
                mHelper = new SqlHelper(mContext);
            }
        }
        catch(Exception e){
        	e.printStackTrace();
            return false;
        }
        
        if (mHelper.query(record)) {
            // The where clause matches the name inside double quotes, so quotes in the name are
            // doubled first.
            mHelper.update(String.format("deviceName=\"%s\"", escapeQuotes(record)), record, info.getUser(), 
            		info.getPassword(), info.getHost(), info.getPort(), info.getChanTotal(), 
            		info.getAlarmOpen(), info.getAlarmCount(), info.getDeviceInfo(),
            		info.getVeri(), info.getVersion(), info.getUID(), info.getServer());
        }
        else {
            mHelper.insert(record, info.getUser(), info.getPassword(), info.getHost(), 
            		info.getPort(), info.getChanTotal(), info.getAlarmOpen(), info.getAlarmCount(), 
            		info.getDeviceInfo(), info.getVeri(), info.getVersion(), info.getUID(),
            		info.getServer());
        }
        
        // Needs mContext to be set, since the preferences are fetched from it here.
        if(prefs==null)
        {
        	prefs = mContext.getSharedPreferences("did", Context.MODE_PRIVATE);
        }
        // commit writes synchronously, so the did is stored before this method returns.
        prefs.edit().putString(record, info.getDid()).commit();
        
        return true;
    }
    
    /**
     * Appends one entry per device to name, chan, groupData and childData, in list order, so the
     * four lists stay index-aligned.
     */
    public void genListData(List<Map<String, String>> groupData, List<List<Map<String, String>>> childData, 
    		List<String> name, List<Integer> chan, Context context, boolean showChannel) {
        int j;
        String record;
        String host;
        int channelCount;
        Map<String, String> curGroupMap;
        List<Map<String, String>> children;
        Map<String, String> curChildMap;
        
        for (EyeDeviceInfo info : mDevices) {
            record = info.getDeviceName();
            host = info.getHost();
            channelCount = info.getChanTotal();
            name.add(record);
            chan.add(channelCount);
            curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);
            curGroupMap.put("g_text", record + "[" + host + "]");
            
            children = new ArrayList<Map<String, String>>();
            // With showChannel false, an empty child list is still added so childData keeps one
            // entry per group.
            if (showChannel) {
                for (j=0; j<channelCount; j++) {
                    curChildMap = new HashMap<String, String>();
                    children.add(curChildMap);
                    String str = "";
                    // Child labels number channels from 1: with 3 channels and a non-null context
                    // they read test1, test2, test3; with a null context they read 1, 2, 3.
                    if (context != null) str = "test";
                    curChildMap.put("c_text1", str + (j+1));
                }
            }
            childData.add(children);
        }
    }
    
    /**
     * Copies the named device's fields into settings and commits; returns false without writing if
     * the device is not found.
     */
    public static boolean setToSettings(SharedPreferences settings, String record) {
        EyeDeviceInfo info = EyeDeviceManager.getInstance().getDeviceInfo(record);
        SharedPreferences.Editor editor;

        if (info == null) {
            return false;
        }

        editor = settings.edit();
        editor.putString("deviceName", record);
        editor.putString("userName", info.getUser());
        editor.putString("passWord", info.getPassword());
        editor.putString("deviceIP", info.getHost());
        editor.putInt("devicePort", info.getPort());
        editor.putInt("chanTotal", info.getChanTotal());
        editor.putInt("alarmOpen", info.getAlarmOpen());
        editor.putInt("alarmCount", info.getAlarmCount());
        editor.putInt("veri", info.getVeri());
        editor.putInt("version", info.getVersion());
        editor.putString("uid", info.getUID());
        // The key "serverIndex" stores the server string, not a number.
        editor.putString("serverIndex", info.getServer());
        editor.commit();

        return true;
    }

    /**
     * Reads back only user, password, host, port, UID and server, defaulting to "" or 0 for
     * missing keys. Channel, alarm, veri and version values written by setToSettings are not
     * restored.
     */
    public static void getFromSettings(SharedPreferences settings, EyeDeviceInfo info) {
        String user = settings.getString("userName", "");
        String pass = settings.getString("passWord", "");
        String host = settings.getString("deviceIP", "");
        int portNum = settings.getInt("devicePort", 0);
        String UID = settings.getString("uid", "");
        String server = settings.getString("serverIndex", "");

		info.setUser(user);
		info.setPassword(pass);
		info.setHost(host);
		info.setPort(portNum);
		info.setUID(UID);
		info.setServer(server);
    }
}
