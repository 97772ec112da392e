/*
 * Wraps one native connection channel to a remote device; the constructor registers itself with
 * native code, and most methods forward straight to a native call. Callers set the target with
 * setMetaData (by GID) or setMetaData2 (by host and port) and adjust the connect mode, reconnect,
 * mode-change and auth options. They then call start, and later stop and release. While connected,
 * the same channel carries PTZ, talk, audio, raw data and keepalive requests, plus remote
 * recording search and playback control. getDeviceInfo turns the native JSON device description
 * into a map.
 */
package glnk.client;

import android.util.Log;

import glnk.io.GlnkServiceProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataChannel extends GlnkServiceProvider {
	
	private final static String TAG = "DataChannel-Java";

	/**
	 * The connection modes are distinct powers of two from 2 to 1024, with 0 meaning unknown;
	 * setConnectMode hands exactly one of them to native code.
	 */
	static final int MODE_UNKNOW = 0;
	static final int MODE_LAN_UDP = 2; // LAN UDP
	static final int MODE_LAN_TCP = 4; // LAN TCP
	static final int MODE_SAME_EXTIP = 8; // WLAN|LAN TCP
	static final int MODE_WLAN_RVS = 32; // 反向TCP
	static final int MODE_WLAN_TCP = 16; // WLAN服务器TCP
	static final int MODE_PUNCH_FWD = 64; // WLAN P2P TCP(打洞)
	static final int MODE_PUNCH_RVS = 128; 
	static final int MODE_FWD_TCP = 256; // 广域网(中转)TCP
	static final int MODE_FWD_UDP = 512; // 广域网(中转)UDP
	static final int MODE_DS_TCP = 1024;
	
	/**
	 * No Java code here assigns this field, so it stays 0 unless the native side sets it;
	 * getChannelContext returns whatever it holds.
	 */
	private long mNativeContext = 0;
	/**
	 * Holds the proto value given to the constructor; start refuses to run unless it equals
	 * 608714.
	 */
	private int mUser = 0;

	/**
	 * Event codes 0 to 9 cover channel state, and the VOD_ codes from 41 to 60 cover remote
	 * recording responses. No method in this class reads them.
	 */
	public final static int CHANNEL_NOP = 0;
	public final static int CHANNEL_ONCONNECTING = 1;
	public final static int CHANNEL_ONCONNECTED = 2;
	public final static int CHANNEL_ONDISCONNECTED = 3;
	public final static int CHANNEL_ONMODECHANGED = 4;
	public final static int CHANNEL_ONAUTH = 5;
	public final static int CHANNEL_ONDATARATE = 6;
	public final static int CHANNEL_ONRECONNECTING = 7;
	public final static int CHANNEL_KEEPLIVE = 8;
	public final static int CHANNEL_ONTALK_RESP = 9;

	public final static int VOD_ONSEARCH_RESP = 41;
	public final static int VOD_ONSEARCH_RESP2 = 42;
	public final static int VOD_ONREMOTEFILE_RESP = 51;
	public final static int VOD_ONREMOTEFILE_CTRL_RESP = 52;
	public final static int VOD_ONREMOTEFILE_CTRL_RESP2 = 53;
	public final static int VOD_ONENDOFFILE_CTRL_REQ = 54;
	public final static int VOD_ONSEEK_COMPLETE = 55;
	public final static int VOD_ONREMOTEFILE_EOF = 59;
	public final static int VOD_GET_DEV_REC_RSP = 60;
	
	public DataChannel(GlnkClient c, int proto) {
		this.mUser = proto;
		// Native code receives only a weak reference, so that reference alone does not keep this
		// channel reachable. The provider handle comes from GlnkServiceProvider.provide for the
		// same proto.
		WeakReference<DataChannel> tag = new WeakReference<DataChannel>(this);
		native_setup(tag, provide(proto, c.getGlnkService()));
	}
	
	long getChannelContext() {
		return mNativeContext;
	}
	
	public int setMetaData(byte[] gid, byte[] uname, byte[] passwd,
			int channelNO, int streamType, int dataType) {
		return native_setMetaData(gid, uname, passwd, channelNO, streamType, dataType);
	}

	/**
	 * @param dataType
	 *            0: video 1: debug
	 */
	public int setMetaData2(String host, int port, byte[] uname,
			byte[] passwd, int channelNO, int streamType, int dataType) {
		return native_setMetaData2(host, port, uname, passwd, channelNO,
				streamType, dataType);
	}

	public void setConnectMode(int mode) {
		// Maps the public mode numbers 1 to 9 to the bit constants; 0 and every other value become
		// MODE_UNKNOW. For example, 7 sends 256 (MODE_FWD_TCP). Both 3 and 4 select MODE_WLAN_TCP,
		// and no input selects MODE_SAME_EXTIP or MODE_WLAN_RVS.
		int m = 0;
		switch (mode) {
		case 1:
			m = MODE_LAN_UDP;
			break;
		case 2:
			m = MODE_LAN_TCP;
			break;
		case 3:
			m = MODE_WLAN_TCP;
			break;
		case 4:
			m = MODE_WLAN_TCP;
			break;
		case 5:
			m = MODE_PUNCH_FWD;
			break;
		case 6:
			m = MODE_PUNCH_RVS;
			break;
		case 7:
			m = MODE_FWD_TCP;
			break;
		case 8:
			m = MODE_FWD_UDP;
			break;
		case 9:
			m = MODE_DS_TCP;
			break;
		case 0:
			m = MODE_UNKNOW;
			break;
		default:
			m = MODE_UNKNOW;
			break;
		}
		native_setConnectMode(m);
	}

	/**
	 * 设置连接中断后，是否重连
	 * 
	 * @param reconn
	 *            true为重连，false不重连。
	 */
	public void setReconnectable(boolean reconn) {
		native_setReconnectable(reconn);
	}

	/**
	 * 设置是否允许在连接过程中改变连接方式。
	 * 
	 * @param chg
	 *            true为允许，false不允许。
	 */
	public void setModeChangeable(boolean chg) {
		native_setModeChangeable(chg);
	}

	
	/**
	 * 设置认证方式
	 */
	public void setAuthMode(int mode) {
		native_setAuthMode(mode);
	}
	
	/**
	 * 启动连接
	 * 
	 * @return -2: Unknow Proto
	 */
	public int start() {
		// Returns -2 without touching native code when the channel was built with any proto other
		// than 608714, which is the value GlnkChannel's own constructor passes.
		if (608714 != mUser) {
			return -2;
		}

		return native_start();
	}

	/**
	 * 停止连接
	 */
	public void stop() {
		native_stop();
	}

	/*
	 * @return 获取设备信息。
	 */
	public HashMap<String, Object> getDeviceInfo() {
		// These defaults are what the map holds for any field the JSON could not supply.
		int channels = 0;
		String comid = "";
		String goosvr = "";
		HashMap<String, Object> devMap = new HashMap<String, Object>(2);
		String info = native_getDeviceInfo();
		// Keys are read in the order channels, comid, goosvr, and an exception keeps the values
		// already read. {"channels":"4","comid":"x"} gives 4, "x" and "". A channels value that is
		// not a decimal integer stops parsing before comid is read.
		try {
			JSONObject jsonObject = new JSONObject(info);
			channels = Integer.parseInt(jsonObject.getString("channels"));
			comid = jsonObject.getString("comid");
			goosvr = jsonObject.getString("goosvr");
			Log.e("DataChannel", "channels = " + channels);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// After a caught parse error, all three keys are still put, holding their defaults.
		devMap.put("channels", channels);
		devMap.put("comid", comid);
		devMap.put("goosvr", goosvr);
		return devMap;
	}
	
	public int sendPTZCmd(int cmd, int arg) {
		return native_sendPTZCmd(cmd, arg);
	}
	public int sendTalkCmd(int cmd){
		return native_sendTalkCmd(cmd);
	}
	/**
	 * 发送请求给服务端，由服务端下发。
	 */
	public int sendData(byte[] owsp) {
		return native_sendData(owsp);
	}

	public int sendData(int type, byte[] data) {
		return native_sendData2(type, data);
	}


	/*
	 * 发送心跳包，客户端负责维持
	 */
	public int keepliveReq() {
		return native_sendAliveReq();
	}

	/**
	 * 自义定云台控制(暂用)
	 */
	public int sendManuData(byte[] owsp) {
		return native_sendManuData(owsp);
	}
	
	/**
	 * 传远程音频数据
	 * 
	 * @return
	 * int:	<0, 失败
	 * 		>=0,	发送数据的大小
	 */
	public int sendAudioData(int time_ms,byte[] data) {
		return native_sendAudioData(time_ms, data);
	}
	
	/**
	 * 传远程音频数据(手动传入帧头信息)
	 * 
	 * @return
	 * int:	<0, 失败
	 * 		>=0,	发送数据的大小
	 */
	public int sendAudioDataByManu(byte[] frameInfo, byte[] data) {
		return native_sendAudioDataByManu(frameInfo, data);
	}

	/**
	 * 搜索远程录像文件
	 * 
	 * @param channelMask
	 * 	     通道掩码
	 * @param typeMask
	 * 	     录像类型
	 * @param startYear  
	 * 		       开始时间（年）
	 * @param startMonth
	 *            开始时间（月）
	 * @param startDay
	 *            开始时间（日）
	 * @param startHour
	 *            开始时间（小时）
	 * @param startMintue
	 *            开始时间（分）
	 * @param startSecond
	 *            开始时间（秒）
	 * @param endYear
	 *            结束时间（年）
	 * @param endMonth
	 *            结束时间（月）
	 * @param endDay
	 *            结束时间（日）
	 * @param endHour
	 *            结束时间（小时）
	 * @param endMintue
	 *            结束时间（分）
	 * @param endSecond
	 *            结束时间（秒）
	 * 
	 * @return 状态码
	 */
	public int searchRemoteFile(long channelMask, int typeMask, 
			int startYear, int startMonth, int startDay,
			int startHour, int startMintue, int startSecond, int endYear,
			int endMonth, int endDay, int endHour, int endMintue, int endSecond) {
		return native_searchRemoteFile(channelMask, typeMask, startYear,
				startMonth, startDay, startHour, startMintue, startSecond,
				endYear, endMonth, endDay, endHour, endMintue, endSecond);
	}
	public int searchRemoteFile2(long channelMask, int typeMask, int startYear,
			int startMonth, int startDay, int startHour, int startMintue,
			int startSecond, int endYear, int endMonth, int endDay, int endHour,
			int endMintue, int endSecond) {
		return native_searchRemoteFile2(channelMask, typeMask, startYear,
				startMonth, startDay, startHour, startMintue, startSecond,
				endYear, endMonth, endDay, endHour, endMintue, endSecond);
	}
	/**
	 * 请求远程录像文件
	 * 
	 * @return 状态码
	 */
	public int remoteFileRequest(String filename) {
		return native_remoteFileRequest(filename);
	}
	
	/**
	 * Calls the same native request as remoteFileRequest, so the two behave identically.
	 */
	public int remoteFileRequest2(String filename){
		return native_remoteFileRequest(filename);
	}
	
	/**
	 * 根据时间点播放远程录像
	 * 
	 * @param ctrlCmd
	 *            cmd
	 * @param cmdValue
	 *            cmd参数
	 * @param reqStartime
	 *            指定开始播放时间点
	 * @param reqEndtime
	 *            指定播放的结束时间点
	 * @return 状态码
	 */
	public int remoteFileCtrlRequest(int ctrlCmd, int cmdValue,
			int reqStartime, int reqEndtime) {
		return native_remoteFileCtrlRequest(ctrlCmd, cmdValue, reqStartime,
				reqEndtime);
	}
	/**
	 * Takes a start date and a start time in place of a start and an end time, passing both to
	 * native code unchanged.
	 */
	public int remoteFileCtrlRequest2(int ctrlCmd, int cmdValue, int nReqDate,
			int nReqTime) {
		return native_remoteFileCtrlRequest2(ctrlCmd, cmdValue, nReqDate,
				nReqTime);
	}
	
	public void release() {
		native_release();
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs release when the object is collected, then continues with Object's finalize.
		release();
		super.finalize();
	}

	private final native void native_setup(Object self, long providerHandle);
	private final native int native_setMetaData(byte[] gid, byte[] uname,
			byte[] passwd, int channelNO, int streamType, int dataType);

	private final native int native_setMetaData2(String host, int port,
			byte[] uname, byte[] passwd, int channelNO, int streamType,
			int dataType);

	private final native void native_setConnectMode(int mode);
	private final native void native_setReconnectable(boolean reconn);
	private final native void native_setModeChangeable(boolean chg);
	private final native void native_setAuthMode(int mode);
	private final native int native_start();
	private final native void native_stop();
	private final native String native_getDeviceInfo();
	private final native int native_sendPTZCmd(int cmd, int arg);
	private final native int native_sendTalkCmd(int cmd);
	private final native int native_sendData(byte[] owsp);
	private final native int native_sendData2(int type, byte[] data);
	private final native int native_sendAliveReq();
	private final native int native_sendManuData(byte[] owsp);
	private final native int native_sendAudioData(int time_ms,byte[] data);
	private final native int native_sendAudioDataByManu(byte[] frameInfo, byte[] data);
	private final native int native_searchRemoteFile(long channelMask,
			int typeMask, int startYear, int startMonth, int startDay,
			int startHour, int startMintue, int startSecond, int endYear,
			int endMonth, int endDay, int endHour, int endMintue, int endSecond);
	private final native int native_searchRemoteFile2(long channelMask, 
			int typeMask,int startYear, int startMonth, int startDay,
			int startHour, int startMintue, int startSecond, int endYear,
			int endMonth, int endDay, int endHour, int endMintue, int endSecond);
	private final native int native_remoteFileRequest(String filename);
	private final native int native_remoteFileCtrlRequest(int ctrlCmd,int cmdValue, int reqStartime, int reqEndtime);
	private final native int native_remoteFileCtrlRequest2(int ctrlCmd, int cmdValue, int reqDate, int reqTime);
	private final native void native_release();
	
}
