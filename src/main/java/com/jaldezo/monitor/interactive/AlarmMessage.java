/*
 * Holds one pushed alarm as four strings that are set once in the constructor and read back
 * through accessors of the same names; nothing here parses or checks them.
 */
package com.jaldezo.monitor.interactive;

/**
 * One alarm pushed for a camera's channel.
 */
public class AlarmMessage {
	private final String gid;
	private final String channelId;
	private final String type;
	private final String alarmTime;

	public AlarmMessage(String gid, String channelId, String type, String alarmTime) {
		this.gid = gid;
		this.channelId = channelId;
		this.type = type;
		this.alarmTime = alarmTime;
	}

	public String gid() {
		return gid;
	}

	public String channelId() {
		return channelId;
	}

	public String type() {
		return type;
	}

	public String alarmTime() {
		return alarmTime;
	}
}
