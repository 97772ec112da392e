package com.jaldezo.monitor.pagerdraggrid;

import android.view.View;

/**
 * Gives a PagedDragDropGrid its pages of cells and takes the changes the user drags.
 */
public interface PagedDragDropGridAdapter {
	int pageCount();

	View view(int page, int index);

	int rowCount();

	int columnCount();

	int itemCountInPage(int page);

	void printLayout();

	/**
	 * Both item indexes lie within pageIndex; the grid rebuilds every cell after the call.
	 */
	void swapItems(int pageIndex, int itemIndexA, int itemIndexB);

	void moveItemToPreviousPage(int pageIndex, int itemIndex);

	void moveItemToNextPage(int pageIndex, int itemIndex);

	void deleteItem(int pageIndex, int itemIndex);

	int deleteDropZoneLocation();

	boolean showRemoveDropZone();

	int getPageWidth(int page);

	Object getItemAt(int page, int index);

	boolean disableZoomAnimationsOnChangePage();
}
