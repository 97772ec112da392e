/*
 * Describes one device channel for display and playback: device number, name, credentials,
 * channel, type, playback time range, and the grid flags isEmpty and isChecked. The device number
 * is split as host:port by the constructor and by setGidtype to fill ip and port. A no-argument
 * instance starts with isEmpty true, which is how the grid adapter marks unused cells. The flag
 * setters return this so calls can be chained.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import java.io.Serializable;
import java.util.Date;

public class DeviceInfo implements Serializable {

	/*
	 * 设备ID
	 */
	private String devno;

	/*
	 * 设备名称
	 */
	private String devname;

	/**
	 * ip地址
	 */
	private String ip;

	/**
	 * 端口
	 */
	private int port;

	/**
	 * 设备用户名
	 */
	private String devuser;

	/**
	 * 设备密码
	 */
	private String devpwd;

	/**
	 * 通道
	 */
	private int channel;

	/*
	 * 通道名称
	 */
	private String channelName;

	/*
	 * GID类型
	 */
	private String gidtype;

	/*
	 * 以下是回放的时候使用的
	 */
	//开始时间
	private Date vodStartTime;
	//结束时间
	private Date vodEndTime;
	//空实例
	private boolean isEmpty = true;
	//勾选标志
	private boolean isChecked;



	public String getGidtype() {
		return gidtype;
	}

	/**
	 * As a side effect, this re-splits the current devno into ip and port, so setDevno alone
	 * leaves them stale until this runs. Unless splitting on ':' gives exactly two parts, ip and
	 * port are left as they were.
	 */
	public void setGidtype(String gidtype) {
		this.gidtype = gidtype;
		if (devno != null) {
			String[] ipport = devno.split(":");
			if (ipport != null) {
				if (ipport.length == 2) {
					ip = ipport[0];
					port = Integer.parseInt(ipport[1]);
				}
			}
		}
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public DeviceInfo() {

	}

	/**
	 * devno must not be null here. For "cam1:8000", ip becomes "cam1" and port becomes 8000. A
	 * non-numeric part after the colon makes Integer.parseInt throw NumberFormatException.
	 */
	public DeviceInfo(String devno, String devname, String devuser,
			String devpwd, int channel, String channelName, String gidtype) {
		super();
		this.devno = devno;
		this.devuser = devuser;
		this.devpwd = devpwd;
		this.channel = channel;
		this.devname = devname;
		this.isChecked = false;
		this.channelName = channelName;
		this.gidtype = gidtype;
		String[] ipport = devno.split(":");
		if (ipport != null) {
			if (ipport.length == 2) {
				ip = ipport[0];
				port = Integer.parseInt(ipport[1]);
			}
		}
	}

	public Date getVodStartTime() {
		return vodStartTime;
	}

	public void setVodStartTime(Date vodStartTime) {
		this.vodStartTime = vodStartTime;
	}

	public Date getVodEndTime() {
		return vodEndTime;
	}

	public void setVodEndTime(Date vodEndTime) {
		this.vodEndTime = vodEndTime;
	}



	public boolean isEmpty() {
		return isEmpty;
	}

	/**
	 * Returns this so the adapter can chain setEmpty(false).setChecked(false) while placing a new
	 * device.
	 */
	public DeviceInfo setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
		return this;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public DeviceInfo setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		return this;
	}

	public void toggle() {
		isChecked = !isChecked;
	}

	public boolean getChecked() {
		return isChecked;
	}

	public String getDevno() {
		return devno;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public String getDevuser() {
		return devuser;
	}

	public void setDevuser(String devuser) {
		this.devuser = devuser;
	}

	public String getDevpwd() {
		return devpwd;
	}

	public void setDevpwd(String devpwd) {
		this.devpwd = devpwd;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public String getChannelName() {
		return channelName;
	}

}
