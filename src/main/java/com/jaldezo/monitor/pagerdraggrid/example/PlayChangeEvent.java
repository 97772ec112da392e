/*
 * Carries a preview flag, one of the three OPERATION codes and a device list, with no setters. The
 * constructor assigns every field, so the field defaults are always overwritten, and the list is
 * kept as passed.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import java.util.ArrayList;

public class PlayChangeEvent {

	private boolean iaPreview = true;
	
	private int operation = OPERATION_RESET;
	
	public static final int OPERATION_RESET = 1;
	
	public static final int OPERATION_ADD = 2;
	
	public static final int OPERATION_DEL = 3;
	
	private ArrayList<DeviceInfo> children;
	
	public PlayChangeEvent(boolean ia,int opera,ArrayList<DeviceInfo> als) {
		this.iaPreview = ia;
		this.operation = opera;
		this.children = als;
	}

	public boolean isIaPreview() {
		return iaPreview;
	}

	public int getOperation() {
		return operation;
	}

	public ArrayList<DeviceInfo> getChildren() {
		return children;
	}
	
}
