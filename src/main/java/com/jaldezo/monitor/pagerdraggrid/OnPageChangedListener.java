/*
 * Callbacks a PagedDragDropGrid makes when its shown page or its page count changes.
 */
package com.jaldezo.monitor.pagerdraggrid;

public interface OnPageChangedListener {
	void onPageChanged(PagedDragDropGrid sender, int newPageNumber);

	void onPageSizeChanged(PagedDragDropGrid sender, int newPageSize);
}
