/*
 * Holds one device's stored settings and the network addresses used to reach it, as plain fields
 * with getters and setters. The column name constants and the sql string repeat the Device table
 * layout from newSqlHelper column for column, but name the table after this class. Nothing here
 * runs that statement. The String constructor fills the stored-setting fields with empty or zero
 * values. The address, port and mode fields keep Java defaults until their setters are called.
 */
package common.device;

public  class EyeDeviceInfo extends EntiryBase {
	/**
	 * These values equal the newSqlHelper column names, so cursor columns from that table can be
	 * looked up by these names too.
	 */
	public static final String COL_DEVICENAME = "deviceName";
	public static final String COl_DEVICEIP = "deviceIP";
	public static final String COl_DEVICEPORT = "devicePort";
	public static final String COl_USERNAME = "userName";
	public static final String COl_PASSWORD = "passWord";
	public static final String COl_TOTAL_COUNT = "chanTotal";
	public static final String COl_ALARM_OPEN = "alarmOpen";
	public static final String COl_ALARM_COUNT = "alarmCount";
	public static final String COl_DEVICEINFO= "deviceInfo";
	public static final String COl_VERI= "veri";
	public static final String COl_VERSION= "version";
	public static final String COl_AUTOID= "autoid";
	public static final String COl_UID = "uid";
	public static final String COl_SERVERINDEX = "serverIndex";
/**
 * An instance field, so every object computes the same table name, EyeDeviceInfo.
 */
private final String TABLE_NAME = EyeDeviceInfo.class.getSimpleName();
	
	/**
	 * Same columns and types as the Device table in newSqlHelper; only the table name differs.
	 */
	String sql = "create table if not exists "+ TABLE_NAME+ "(" +
			
		COL_DEVICENAME +" nvarchar(20) primary key," +
				
		COl_DEVICEIP +" nvarchar(20)," +
				
		COl_DEVICEPORT +" integer," +
				
		COl_USERNAME +" nvarchar(20)," +
				
		COl_PASSWORD +" nvarchar(20)," +
				
		COl_TOTAL_COUNT +" integer," +
				
		COl_ALARM_OPEN +" integer," +
				
		COl_ALARM_COUNT +" integer," +
				
		COl_DEVICEINFO +" nvarchar(20)," +
				
		COl_VERI +" integer," +
				
		COl_VERSION +" integer," +
				
		COl_AUTOID +" nvarchar(20)," +
		
		COl_UID +" nvarchar(20)," +
										
		COl_SERVERINDEX +" nvarchar(20)" +
				
				")";
	
	private String   server;
	/**
	 * Protected, unlike most fields, so subclasses can read connMode and the gooLink address and
	 * port directly.
	 */
	protected int       connMode;
	protected String gooLinkIp;
	protected int    gooLinkPort;
	
	private String mDeviceName;
	private String deviceIP;
	private int    devicePort;
	private String userName ;
	private String mPassword ;
	private byte   mDefaultChan;
	/**
	 * Stored as a byte, so the channel count holds -128 to 127; 200 cast to byte reads back as
	 * -56.
	 */
	private byte   mChanTotal;
	private int    mAlarmOpen;
	private int    mAlarmCount;
	private String mDeviceID;
	private int   mVeri;
	private int   mVersion;
	/**
	 * uid and did start as empty strings and status as -1. The no-argument constructor keeps these
	 * initial values, while its other String fields stay null.
	 */
	private String uid = "";
	private int serverIndex;
	private int status = -1;
	private String     did = "";
	
	
		/**
	 * 检索方式hole_mode
    */
	private int holeMode;
	
	private boolean     wlanSearch;
	
	private String udpPacketIp;
	private int    udpPacketPort;
	/*
	 * 本地的外网地址和端口
	 */
	private String localextIp;
	private int localextPort1;
	private int localextPort2; //携带信息的udp端口
	/*
	 * 对端的外网地址和端口
	 */
	private String peerextIp;
	private int peerextPort;
	/*
	 * 对端的内网地址和TCP端口
	 */
	private String peerintIp;
	private int peerintPort;
	/*
	 * 对端的内网UDP端口
	 */
	private int peerintUdpPort;
	
	private String companyId;
	
	private boolean isAdmin;
	
	/**
	 * Leaves the device name, host, user, password and device info null, whereas the String
	 * constructor sets them to empty strings.
	 */
	public EyeDeviceInfo (){
		
	}
	public EyeDeviceInfo(String strName) {
		// Checked only when assertions are enabled. Otherwise a null name reaches new String and
		// throws NullPointerException.
		assert(strName != null) ;
		
		mDeviceName = new String(strName) ;
		deviceIP = new String("") ; 
		devicePort = 0 ;  
		userName = new String("") ;  
		mPassword = new String("") ;
		
		// mDefaultChan is not set here and stays 0.
		mChanTotal = 0 ;
		mAlarmOpen = 0 ;
		mAlarmCount = 0;	
		mDeviceID = new String("") ;
		mVeri = 0 ;
		mVersion = 0 ;
		
		wlanSearch = false ;	
	}
	
	public void setHoleMode(int holeMode){
		this.holeMode = holeMode;
	}
	
	public int getholeMode(){
		return holeMode;
	}
	
	public void setWlanSearch(boolean bWlanSearch){
		wlanSearch = bWlanSearch ;
	}
	public boolean getWlanSearch(){
		return wlanSearch ;
	}
	
	public void setUdpPacketIp(String strIp){
		udpPacketIp = strIp ;
	}
	public String getUdpPacketIp(){
		return udpPacketIp ;
	}

	public void setUdpPacketPort(int port){
		udpPacketPort = port ;
	}
	public int getUdpPacketPort(){
		return udpPacketPort ;
	}
	
	public void setLocalextIp(String strIp){
		localextIp = strIp ;
	}
	public String getLocalextIp(){
		return localextIp ;
	}
	
	public void setLocalextPort1(int port){
		localextPort1 = port ;
	}
	
	public void setLocalextPort2(int port){
		localextPort2 = port ;
	}
	
	public int getLocalextPort1(){
		return localextPort1 ;
	}
	
	public int getLocalextPort2(){
		return localextPort2 ;
	}
	
	public void setPeerextIp(String strIp){
		peerextIp = strIp ;
	}
	public String getPeerextIp(){
		return peerextIp ;
	}
	
	public void setPeerintIp(String strIp){
		peerintIp = strIp ;
	}
	public String getPeerintIp(){
		return peerintIp ;
	}
	
	public void setPeerextPort(int port){
		peerextPort = port ;
	}
	public int getPeerextPort(){
		return peerextPort ;
	}
	
	public void setPeerintPort(int port){
		peerintPort= port ;
	}
	public int getPeerintPort(){
		return peerintPort ;
	}
	
	public void setPeerintUdpPort(int port){
		peerintUdpPort = port ;
	}
	public int getPeerintUdpPort(){
		return peerintUdpPort ;
	}
	
	public void setGooLinkIP(String strIp){
		gooLinkIp = strIp ;
	}
	public String getGooLinkIp(){
		return gooLinkIp ;
	}
	
	public void setGooLinkPort(int port){
		gooLinkPort = port ;
	}
	public int getGooLinkPort(){
		return gooLinkPort ;
	}
	public String getUID(){
		return uid;
	}
	/**
	 * Stores the given value as is, null included, unlike setHost.
	 */
	public void setUID(String mUid){
		uid = mUid;
	}
	public int getStatus(){
		return status;
	}
	
	public void setStatus(int mStatus){
		status = mStatus;
	}
	
	public int getServerIndex(){
		return serverIndex;
	}
	
	public void setServerIndex(int mServerIndex){
		serverIndex = mServerIndex;
	}
	
	public String getServer(){
		return server;
	}
	
	public void setServer(String mServer){
		server = mServer;
	}
	
	public void setConnectMode(int mode){
		connMode = mode;
	}
	public int getConnectMode(){
		return connMode;
	}
	
	public String getDeviceName(){
		return mDeviceName;
	}
	
	public void  setDeviceName(final String strName){
		mDeviceName = strName;
	}
	
	/**
	 * getHost2 returns the same field as getHost.
	 */
	public String getHost(){
		return deviceIP;
	}
	
	public String getHost2(){
		return deviceIP;
	}
	
	/**
	 * A null host is stored as an empty string, so getHost does not return null after this call.
	 */
	public void setHost(final String val){
		if(val != null){
			deviceIP = new String(val);
		}else{
			deviceIP = "";
		}
	}
	
	public int getPort(){
		return devicePort;		
	}
	
	public void setPort(int val){
		devicePort = val;
	}
	
	public String getUser(){
		return userName;
	}
	
	/**
	 * Same null handling as setHost.
	 */
	public void setUser(final String val){
		if(val != null){
			userName = new String(val);
		}else{
			userName = "";
		}
	}
	
	public String getPassword(){
		return mPassword;
	}
	
	/**
	 * Unlike setHost and setUser, a null password is kept as null, so getPassword can return null.
	 */
	public void setPassword(final String val){
		if(val != null){
			mPassword = new String(val);
		}else{
			mPassword = null;
		}
	}
	
    public byte getChanDefault(){
    	return mDefaultChan ;
    }
    
    public void setChanDefault(byte cdef){
		 mDefaultChan = cdef;
    }

    public byte getChanTotal(){
    	return mChanTotal ;
    }
    
    public void setChanTotal(byte ctotal){
    	mChanTotal = ctotal ;
    }
    
	public int getAlarmOpen(){
		return mAlarmOpen;		
	}
	
	public void setAlarmOpen(int val){
		mAlarmOpen = val;
	}
    
	public int getAlarmCount(){
		return mAlarmCount;		
	}
	
	public void setAlarmCount(int val){
		mAlarmCount = val;
	}
	
	public String getDeviceInfo() {
		return mDeviceID;
	}

	/**
	 * A null value is kept as null, as in setPassword.
	 */
	public void setDeviceInfo(final String val) {
		if (val != null) {
			mDeviceID = new String(val);
		}else{
			mDeviceID = null;
		}
	}
	public void setVeri(int val){
		mVeri = val ;
	}
	
	public int getVeri(){
		return mVeri ;
	}
	
	public void setVersion(int val){
		mVersion = val ;
	}
	public int getVersion(){
		return mVersion ;
	}
	
	public void setCompanyID(String companyID) {
		companyId = companyID;
	}
	
	public String getCompanyID(){
		return companyId;
	}

	
	/**
	 * Includes only the stored-setting fields plus uid and server. The address, status and did
	 * fields are left out, and a null field prints as "null".
	 */
	@Override
	public String toString(){
		return "deviceName = " + getDeviceName() 
				+"-deviceIp= " + getHost() 
				+"-devicePort= " + getPort() 
				+"-username= " + getUser() +
				"-password= " + getPassword()
				+ "-chanTotal= " + getChanTotal()
				+ "-alarmCount= " + getAlarmCount()
				+"-alarmOpen= " + getAlarmOpen() 
				+"-deviceInfo = " + getDeviceInfo() 
				+ "-veri = " + getVeri() 
				+ "-version = " + getVersion() 
				+"-uid = " + getUID() 
				+"-server = " + getServer()+"-.";
	}
	/**
	 * @return the did
	 */
	public String getDid() {
		return did;
	}
	/**
	 * @param did the did to set
	 */
	public void setDid(String did) {
		this.did = did;
	}
	
	
}
