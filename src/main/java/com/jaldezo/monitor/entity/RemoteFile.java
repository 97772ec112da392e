/*
 * Holds a name and a start and end time in milliseconds; sorting a list of these puts the earliest
 * start first.
 */
package com.jaldezo.monitor.entity;

/**
 * A recording found on a camera; recordings sort by start time.
 */
public class RemoteFile implements Comparable<RemoteFile> {
	private String fileName;
	private long startMills;
	private long endMills;

	public RemoteFile(String fileName, int recordType, long startMills, long endMills) {
		this.fileName = fileName;
		this.startMills = startMills;
		this.endMills = endMills;
	}

	public String getFileName() {
		return fileName;
	}

	public long getStartMills() {
		return startMills;
	}

	public long getEndMills() {
		return endMills;
	}

	@Override
	public int compareTo(RemoteFile another) {
		// Long.compare avoids the overflow a subtraction could give; equal starts compare as 0,
		// whatever the names.
		return Long.compare(startMills, another.startMills);
	}
}
