package glnk.client;

import java.util.HashMap;

/**
 * Facade over DataChannel that takes strings in place of byte arrays and enum commands in place of
 * integer codes.
 */
public final class GlnkChannel {
	
	public static final String KEY_CHANNELS = "channels";
	public static final String KEY_COMID = "comid";

	private DataChannel mChannel = null;
	
	private JNIDataAdapter dataAdapter = null;
	
	/**
	 * Records whether this object created mChannel and so must release it.
	 */
	private boolean ownChennel = true;
	
	/**
	 * Wraps a channel owned elsewhere. release() on this wrapper leaves that channel alive.
	 */
	public GlnkChannel(DataChannel c) {
		this.mChannel = c;
		ownChennel = false;
	}
	
	/**
	 * Creates and owns the channel with protocol 608714, the only value DataChannel.start()
	 * accepts. The adapter connects listener l to it.
	 */
	public GlnkChannel(IDataSourceForJava l) {
		this.mChannel = new DataChannel(GlnkClient.getInstance(),
				608714);
		
		this.dataAdapter = new JNIDataAdapter(l, this.mChannel);
		
		ownChennel = true;
	}

	public DataChannel getChannel() {
		return this.mChannel;
	}
	
	public int setMetaData(String gid, String uname, String passwd,
			int channelNO, int streamType, int dataType) {
		// getBytes() uses the platform default charset.
		return mChannel.setMetaData(gid.getBytes(), uname.getBytes(),
				passwd.getBytes(), channelNO, streamType, dataType);
	}
	
	public int setMetaData(byte[] gid, byte[] uname, byte[] passwd, int channelNO, int streamType, int dataType) {
		return mChannel.setMetaData(gid, uname, passwd, channelNO, streamType, dataType);
	}
	
	/**
	 * @param dataType 0: video 1: debug
	 */
	public int setMetaData2(String ip, int port, String uname, String passwd,
			int channelNO, int streamType, int dataType) {
		return mChannel.setMetaData2(ip, port, uname.getBytes(),
				passwd.getBytes(), channelNO, streamType, dataType);
	}
	
	/**
	 * 设置连接中断后，是否重连
	 * @param reconn	true为重连，false不重连。
	 */
	public void setReconnectable(boolean reconn) {
		mChannel.setReconnectable(reconn);
	}
	
	/**
	 * 设置是否允许在连接过程中改变连接方式。
	 * @param chg	true为允许，false不允许。
	 */
	public void setModeChangeable(boolean chg) {
		mChannel.setModeChangeable(chg);
	}
	
	/**
	 * 设置认证方式
	 */
	public void setAuthMode(int mode) {
		mChannel.setAuthMode(mode);
	}
	
	/**
	 * 启动连接
	 * @return
	 * 			-2: Unknow Proto
	 */
	public int start() {
		return mChannel.start();
	}

	/**
	 * 停止连接
	 */
	public void stop() {
		mChannel.stop();
	}
	
	/**
	 * @return 设备信息。
	 */
	public HashMap<String, Object> getDeviceInfo() {
		return mChannel.getDeviceInfo();
	}
	
	/**
	 * Frees only an owned channel and adapter. Afterwards mChannel is null, so any further call on
	 * this object throws NullPointerException.
	 */
	public void release() {
		if(this.ownChennel){
			mChannel.release();
			
			dataAdapter.release();
			
			dataAdapter = null;
			
			mChannel = null;
		}
	}

	/**
	 * 发送请求
	 */
	public int sendData(byte[] owsp) {
		return mChannel.sendData(owsp);
	}
	
	public int sendData(int type, byte[] data) {
		return mChannel.sendData(type, data);
	}
	
	public int sendManuData(byte[] data) {
		return mChannel.sendManuData(data);
	}
	
	/*
	 * 发送心跳包，客户端负责维持
	 */
	public int keepliveReq() {
		return mChannel.keepliveReq();
	}
	
	/**
	 * Talk command 1 starts talking. stopTalking sends 2.
	 */
	public int startTalking() {
		return mChannel.sendTalkCmd(1);
	}
	
	public int stopTalking() {
		return mChannel.sendTalkCmd(2);
	}
	
	/**
	 * 发送远程音频数据
	 * @return
	 * 			< 0: 失败
	 * 			>=0: 发送数据的大小
	 */
	public int sendAudioData(int time_ms, byte[] data) {
		return mChannel.sendAudioData(time_ms, data);
	}
	
	/**
	 * 发送远程音频数据(手动传入帧头信息)
	 * @return
	 * 			< 0: 失败
	 * 			>=0: 发送数据的大小
	 */
	public int sendAudioDataByManu(byte[] frameInfo, byte[] data) {
		return mChannel.sendAudioDataByManu(frameInfo, data);
	}

	/**
	 * 云台控制
	 */
	public int sendPTZCmd(int cmd, int arg) {
		return mChannel.sendPTZCmd(cmd, arg);
	}
	
	/**
	 * 搜索远程录像文件
	 * @param channelMask	通道掩码
	 * @param typeMask		录像类型
	 * @param startYear		开始时间（年）
	 * @param startMonth		开始时间（月）
	 * @param startDay		开始时间（日）
	 * @param startHour		开始时间（小时）
	 * @param startMintue	开始时间（分）
	 * @param startSecond	开始时间（秒）
	 * @param endYear		结束时间（年）
	 * @param endMonth		结束时间（月）
	 * @param endDay			结束时间（日）
	 * @param endHour		结束时间（小时）
	 * @param endMintue		结束时间（分）
	 * @param endSecond		结束时间（秒）
	 * @return	状态码
	 */
	public int searchRemoteFile(long channelMask, int typeMask, int startYear,
			int startMonth, int startDay, int startHour, int startMintue,
			int startSecond, int endYear, int endMonth, int endDay,
			int endHour, int endMintue, int endSecond) {
		return mChannel.searchRemoteFile(channelMask, typeMask, startYear,
				startMonth, startDay, startHour, startMintue, startSecond,
				endYear, endMonth, endDay, endHour, endMintue, endSecond);
	}
	
	/**
	 * The hour-only form spans whole hours: it starts at :00:00 and ends at :59:59. For example,
	 * hours 8 to 10 search 08:00:00-10:59:59.
	 */
	public int searchRemoteFile(long channelMask, int typeMask, int startYear,
			int startMonth, int startDay, int startHour, int endYear,
			int endMonth, int endDay, int endHour) {
		return mChannel.searchRemoteFile(channelMask, typeMask, startYear,
				startMonth, startDay, startHour, 0, 0, endYear, endMonth,
				endDay, endHour, 59, 59);
	}
	
	/**
	 * 搜索远程录像文件(数据结构修改)
	 * @param channelMask	通道掩码
	 * @param typeMask		录像类型
	 * @param startYear		开始时间（年）
	 * @param startMonth		开始时间（月）
	 * @param startDay		开始时间（日）
	 * @param startHour		开始时间（小时）
	 * @param startMintue	开始时间（分）
	 * @param startSecond	开始时间（秒）
	 * @param endYear		结束时间（年）
	 * @param endMonth		结束时间（月）
	 * @param endDay			结束时间（日）
	 * @param endHour		结束时间（小时）
	 * @param endMintue		结束时间（分）
	 * @param endSecond		结束时间（秒）
	 * @return	状态码
	 */
	public int searchRemoteFile2(long channelMask, int typeMask, int startYear,
			int startMonth, int startDay, int startHour, int startMintue,
			int startSecond, int endYear, int endMonth, int endDay,
			int endHour, int endMintue, int endSecond) {
		return mChannel.searchRemoteFile2(channelMask, typeMask, startYear,
				startMonth, startDay, startHour, startMintue, startSecond,
				endYear, endMonth, endDay, endHour, endMintue, endSecond);
	}
	
	/**
	 * 请求远程录像文件
	 * @return	状态码
	 */
	public int remoteFileRequest(String filename) {
		return mChannel.remoteFileRequest(filename);
	}
	
	/**
	 * 根据时间点播放远程录像
	 * @param ctrlCmd		控制命令
	 * @param cmdValue		Cmd参数
	 * @param reqStartime	指定开始播放时间点
	 * @param reqEndtime		指定播放的结束时间点
	 * @return	状态码
	 */
	public int remoteFileCtrlRequest(RecPlayCtrl ctrlCmd, int cmdValue,
			int reqStartime, int reqEndtime) {
		// The enum is sent as its integer value().
		return mChannel.remoteFileCtrlRequest(ctrlCmd.value(), cmdValue,
				reqStartime, reqEndtime);
	}
	
	/**
	 * 远程播放控制(文件结束事件使用请求接收回调函数onEndOfFileCtrl)
	 * 根据时间点播放远程录像（数据结构修改）
	 * @param ctrlCmd		控制命令
	 * @param cmdValue		Cmd参数
	 * @param reqStarDate	指定开始播放时间点（日）
	 * @param reqStarttime	指定开始播放时间点（时间）
	 * @return	状态码
	 */
	public int remoteFileCtrlRequest2(RecPlayCtrl ctrlCmd, int cmdValue,
			int reqStarDate, int reqStarttime) {
		return mChannel.remoteFileCtrlRequest2(ctrlCmd.value(), cmdValue, reqStarDate, reqStarttime);
	}
	
}
