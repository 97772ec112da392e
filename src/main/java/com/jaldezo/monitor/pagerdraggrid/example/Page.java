/*
 * Holds one grid page's cells in a mutable list; getItems returns that list itself, so edits made
 * through it change the page.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cells of one grid page, in order.
 */
public class Page {
	private List<DeviceInfo> items = new ArrayList<DeviceInfo>();

	public List<DeviceInfo> getItems() {
		return items;
	}

	public void addItem(DeviceInfo item) {
		items.add(item);
	}

	public DeviceInfo removeItem(int index) {
		return items.remove(index);
	}

	/**
	 * Both indexes must be in range, or Collections.swap throws.
	 */
	public void swapItems(int indexA, int indexB) {
		Collections.swap(items, indexA, indexB);
	}
}
