/*
 * Holds one device's settings in memory: name, address, port, login, channel and alarm counts,
 * identifiers, and several local, peer and relay network endpoints. Most values go through a plain
 * setter and getter with no checks. The host, user, password and device-info setters copy non-null
 * strings and treat null in different ways. The name is set only by the one-argument constructor
 * and has no setter. toString joins the fields of the stored table, plus server, into one line.
 */
package common.db;

import common.device.EntiryBase;

public class EyeDeviceInfo extends EntiryBase{
	private final String TABLE_NAME = EyeDeviceInfo.class.getSimpleName();
	
	/**
	 * Same column list SqlHelper creates, but the table name here is this class's simple name,
	 * EyeDeviceInfo, not SqlHelper's EyeDevice.
	 */
	String sql = "create table if not exists "+TABLE_NAME+"(deviceName nvarchar(20) primary key,deviceIP nvarchar(20),devicePort integer," +
			 	      "userName nvarchar(20),passWord nvarchar(20),chanTotal integer,alarmOpen integer,alarmCount integer," +
			          "deviceInfo nvarchar(20),veri integer,version integer,autoid nvarchar(20)," +
			          "uid nvarchar(20),serverIndex nvarchar(20))";
    	
	private String mDeviceName = null;
	private String deviceIP = null;
	private int devicePort = 0;
	private String userName = null;
	private String mPassword = null;
	/**
	 * No setter in the constructor touches this, so it stays 0 until setChanDefault is called.
	 */
	private byte mDefaultChan = 0;
	private byte mChanTotal = 0;
	private int mAlarmOpen = 0;
	private int mAlarmCount = 0;
	private String mDeviceID = null;
	private int mVeri = 0;
	private int mVersion = 0;
	private String uid = "";
	private int serverIndex = 0;
	private String server;
	/**
	 * Starts at -1, which no other field here uses, so a device whose status was never set can be
	 * told apart from one set to 0.
	 */
	private int status = -1;
	private String companyId;
	/**
	 * Protected so subclasses can read it directly; outside code goes through setConnectMode and
	 * getConnectMode.
	 */
	protected int connMode;
	
	private boolean isAdmin;

	public EyeDeviceInfo() {}
	
	/**
	 * The stored string fields start as empty strings rather than null, so their getters return ""
	 * until set; uid is already "" from its initializer.
	 */
	public EyeDeviceInfo(String deviceName) {
		// Java assertions only run when enabled; with them off a null name gets past this check
		// and new String(null) on the next line throws NullPointerException.
		assert(deviceName != null);
		
		mDeviceName = new String(deviceName);
		deviceIP = new String("");
		devicePort = 0;
		userName = new String("");
		mPassword = new String("");
		mChanTotal = 0;
		mAlarmOpen = 0;
		mAlarmCount = 0;
		mDeviceID = new String("");
		mVeri = 0;
		mVersion = 0;
		// The flag field is declared further down but is still an instance field, so it can be set
		// here.
		wlanSearch = false;
	}
	
	private int holeMode;
	
	public void setHoleMode(int mode){
		holeMode = mode;
	}
	
	public int getholeMode(){
		return holeMode;
	}
	
	/**
	 * 是否局域网搜索
	 */
	private boolean wlanSearch;
	
	public void setWlanSearch(boolean b){
		wlanSearch = b;
	}
	
	public boolean getWlanSearch(){
		return wlanSearch;
	}
	
	private String udpPacketIp;
	private int udpPacketPort;
	public void setUdpPacketIp(String s){
		udpPacketIp = s;
	}
	
	public String getUdpPacketIp(){
		return udpPacketIp;
	}
	
	public void setUdpPacketPort(int pa){
		udpPacketPort = pa;
	}
	
	public int getUdpPacketPort(){
		return udpPacketPort;
	}
	
	private String localextIp;
	private int localextPort1;
	private int localextPort2;
	
	public void setLocalextIp(String s){
		localextIp = s;
	}
	
	public String getLocalextIp(){
		return localextIp;
	}
	
	public void setLocalextPort1(int p){
		localextPort1 = p;
	}
	
	public void setLocalextPort2(int p){
		localextPort2 = p;
	}
	
	public int getLocalextPort1(){
		return localextPort1;
	}
	
	public int getLocalextPort2(){
		return localextPort2;
	}
	
	/**
	 * Remote external and internal addresses, kept apart so a caller can try either one.
	 */
	private String peerextIp,peerintIp;
	//远程外网ip
	public void setPeerextIp(String s){
		peerextIp = s;
	}
	
	public String getPeerextIp(){
		return peerextIp;
	}
	
	//远程内网ip
	public void setPeerintIp(String s){
		peerintIp = s;
	}
	
	public String getPeerintIp(){
		return peerintIp;
	}
	
	private int peerextPort,peerintPort,peerintUdpPort;
	
	public void setPeerextPort(int p){
		peerextPort = p;
	}
	
	public int getPeerextPort(){
		return peerextPort;
	}
	
	public void setPeerintPort(int p){
		peerintPort = p;
	}
	
	public int getPeerintPort(){
		return peerintPort;
	}
	
	public void setPeerintUdpPort(int p){
		peerintUdpPort = p;
	}
	public int getPeerintUdpPort(){
		return peerintUdpPort;
	}
	
	protected String gooLinkIp;
	protected int gooLinkPort;
	
	public void setGooLinkIP(String ip) {
		gooLinkIp = ip;
	}
	
	public String getGooLinkIp() {
		return gooLinkIp;
	}
	
	public void setGooLinkPort(int port) {
		gooLinkPort = port;
	}
	
	public int getGooLinkPort() {
		return gooLinkPort;
	}
	
	public String getUID() {
		return uid;
	}
	
	public void setUID(String value) {
		uid = value;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getServerIndex() {
		return serverIndex;
	}
	
	public void setServerIndex(int serverIndex) {
		this.serverIndex = serverIndex;
	}
	
	public String getServer() {
		return this.server;
	}
	
	public void setServer(String server) {
		this.server = server;
	}
	
	public void setConnectMode(int mode) {
		this.connMode = mode;
	}
	
	public int getConnectMode() {
		return this.connMode;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public String getHost() {
		return deviceIP;
	}
	
	/**
	 * Returns the same deviceIP value as getHost.
	 */
	public String getHost2() {
		return deviceIP;
	}

	/**
	 * A null host is stored as "", so getHost never returns null after this call.
	 */
	public void setHost(String val) {
		if (val != null) {
			deviceIP = new String(val);
		} else {
			deviceIP = "";
		}
	}

	public int getPort() {
		return devicePort;
	}

	public void setPort(int val) {
		devicePort = val;
	}

	public String getUser() {
		return userName;
	}

	/**
	 * Null becomes "", as in setHost.
	 */
	public void setUser(String val) {
		if (val != null) {
			userName = new String(val);
		} else {
			userName = "";
		}
	}

	public String getPassword() {
		return mPassword;
	}

	/**
	 * Unlike setHost and setUser, null is kept as null, so getPassword can return null once this
	 * has been called with null.
	 */
	public void setPassword(String val) {
		if (val != null) {
			mPassword = new String(val);
		} else {
			mPassword = null;
		}
	}
	
	public byte getChanDefault() {
		return mDefaultChan;
	}

	public void setChanDefault(byte val) {
		mDefaultChan = val;
	}
		
	public byte getChanTotal() {
		return mChanTotal;
	}

	public void setChanTotal(byte val) {
		mChanTotal = val;
	}
	
	public int getAlarmOpen() {
		return mAlarmOpen;
	}

	public void setAlarmOpen(int val) {
		mAlarmOpen = val;
	}
	
	public int getAlarmCount() {
		return mAlarmCount;
	}

	public void setAlarmCount(int val) {
		mAlarmCount = val;
	}

	/**
	 * Reads mDeviceID; the deviceInfo name here, in toString and in the table column all refer to
	 * that field.
	 */
	public String getDeviceInfo() {
		return mDeviceID;
	}

	/**
	 * Null is kept as null here, as in setPassword.
	 */
	public void setDeviceInfo(String val) {
		if (val != null) {
			mDeviceID = new String(val);
		} else {
			mDeviceID = null;
		}
	}
	
	public void setVeri(int val) {
		mVeri = val;
	}
	
	public int getVeri() {
		return mVeri;
	}
	
	public void setVersion(int val) {
		mVersion = val;
	}
	
	public int getVersion() {
		return mVersion;
	}
	
	public void setCompanyID(String companyID) {
		this.companyId = companyID;
	}
	
	public String getCompanyID() {
		return companyId;
	}
	
	/**
	 * Lists only the table columns and server; default channel, status, connection mode, company
	 * and the network endpoint fields are left out.
	 */
	public String toString() {
		
		return "deviceName = " + getDeviceName() + 
				"-deviceIp= " + getHost() +
				"-devicePort= " + getPort() +
				"-username= " + getUser() + 
				"-password= " + getPassword() +
				"-chanTotal= " + getChanTotal() +
				"-alarmCount= " + getAlarmCount() +
				"-alarmOpen= " + getAlarmOpen() +
				"-deviceInfo = " + getDeviceInfo() +
				"-veri = " + getVeri() + 
				"-version = " + getVersion() +
				"-uid = " + getUID() +
				"-server = " + getServer() + "-.";
	}
}
