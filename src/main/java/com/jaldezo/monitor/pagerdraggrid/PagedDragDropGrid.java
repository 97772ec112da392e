/*
 * The grid's children hold every cell of every page in one flat list, page after page. A cell's
 * page and index are found by summing the adapter's per-page counts. Pages are laid out one view
 * width apart, and the view scrolls sideways to show currentPage. onInterceptTouchEvent decides
 * between a horizontal swipe and a drag begun by a long click. onTouchEvent then moves the page or
 * the cell and, on release, turns the page or drops the cell. Each change made through the adapter
 * is followed by rebuilding every child.
 */
package com.jaldezo.monitor.pagerdraggrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Shows the adapter's pages side by side, one page in view; a swipe turns the page, a tap clicks a
 * cell, and a cell held long and dropped on another swaps them (dropped above the grid, it is
 * deleted when the adapter shows a remove zone).
 */
public class PagedDragDropGrid extends ViewGroup {
	private PagedDragDropGridAdapter adapter;
	private OnClickListener clickListener;
	private OnPageChangedListener pageChangedListener;
	private int currentPage;
	private int pages;
	/**
	 * Where the current gesture went down, in view coordinates; each move is measured from here.
	 */
	private float downX, downY;
	private boolean swiping;
	/**
	 * The cell picked up by a long click, or null; it is cleared on each new touch and on a drop.
	 */
	private View dragged;
	private final int touchSlop;

	private final OnClickListener cellClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) clickListener.onClick(v);
		}
	};

	private final OnLongClickListener cellLongClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			dragged = v;
			// Raised so the dragged cell draws above its neighbours; returning true keeps the long
			// press from also counting as a click.
			v.setTranslationZ(10);
			return true;
		}
	};

	public PagedDragDropGrid(Context context) {
		this(context, null);
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged();
	}

	public void setClickListener(OnClickListener l) {
		clickListener = l;
	}

	public void setOnPageChangedListener(OnPageChangedListener l) {
		pageChangedListener = l;
	}

	/** Builds every cell of every page again from the adapter. */
	public void notifyDataSetChanged() {
		removeAllViews();
		dragged = null;
		if (adapter == null) return;
		for (int p = 0; p < adapter.pageCount(); p++) {
			for (int i = 0; i < adapter.itemCountInPage(p); i++) {
				View v = adapter.view(p, i);
				ViewParent parent = v.getParent();
				// A view can have only one parent, and addView throws if the adapter hands back a
				// view that still has one, so it is detached first.
				if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(v);
				v.setOnClickListener(cellClick);
				v.setOnLongClickListener(cellLongClick);
				addView(v);
			}
		}
		// For example, showing page 2 of three pages and then losing one moves to page 1; with no
		// pages at all it becomes 0.
		if (currentPage >= adapter.pageCount()) currentPage = Math.max(adapter.pageCount() - 1, 0);
		// The listener hears only a real change in the page count.
		if (pages != adapter.pageCount()) {
			pages = adapter.pageCount();
			if (pageChangedListener != null) pageChangedListener.onPageSizeChanged(this, pages);
		}
		requestLayout();
	}

	public int currentPage() {
		return currentPage;
	}

	/** Shows the page without telling the listener; callable from any thread. */
	public void restoreCurrentPage(int page) {
		currentPage = Math.max(page, 0);
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so that it runs once the view has a width; before layout getWidth is 0
				// and the scroll would go to the start.
				scrollTo(currentPage * getWidth(), 0);
			}
		});
	}

	public void scrollToPage(int page) {
		int last = adapter == null ? 0 : adapter.pageCount() - 1;
		// For example, with three pages -1 becomes 0 and 5 becomes 2; with no adapter or zero
		// pages the result is 0.
		page = Math.max(0, Math.min(page, last));
		boolean changed = page != currentPage;
		currentPage = page;
		scrollTo(page * getWidth(), 0);
		if (changed && pageChangedListener != null) pageChangedListener.onPageChanged(this, page);
	}

	/** The cell at index of page, or null. */
	public View getView(int page, int index) {
		if (adapter == null || page >= adapter.pageCount()) return null;
		int k = index;
		// For example, with four cells on each page, index 2 of page 1 is child 6.
		for (int p = 0; p < page; p++) k += adapter.itemCountInPage(p);
		return k < getChildCount() ? getChildAt(k) : null;
	}

	private int[] cellOf(View v) {
		int k = indexOfChild(v);
		// This is the inverse of getView: child 6 with counts 4 and 4 gives {1, 2}, and a view
		// that is not a child (index -1) or lies past the last page gives null.
		for (int p = 0; k >= 0 && p < adapter.pageCount(); p++) {
			if (k < adapter.itemCountInPage(p)) return new int[] { p, k };
			k -= adapter.itemCountInPage(p);
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cellHeight = 0;
		for (int k = 0; k < getChildCount(); k++) {
			View v = getChildAt(k);
			LayoutParams lp = v.getLayoutParams();
			// A cell with a fixed size is measured at exactly that size; any other cell may be at
			// most the parent's size.
			v.measure(spec(lp.width, widthMeasureSpec), spec(lp.height, heightMeasureSpec));
			cellHeight = Math.max(cellHeight, v.getMeasuredHeight());
		}
		int rows = adapter == null ? 0 : adapter.rowCount();
		// The height is the row count times the tallest cell.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(rows * cellHeight, heightMeasureSpec));
	}

	private static int spec(int size, int parentSpec) {
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentSpec), MeasureSpec.AT_MOST);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adapter == null) return;
		// columns is at least 1, so i % columns and i / columns never divide by zero.
		int width = r - l, k = 0, columns = Math.max(adapter.columnCount(), 1);
		for (int p = 0; p < adapter.pageCount(); p++) {
			for (int i = 0; i < adapter.itemCountInPage(p) && k < getChildCount(); i++) {
				View v = getChildAt(k++);
				// For example, with 3 columns, a width of 300 and cells 98 wide, item 4 of page 1
				// lands at x = 300 + 100 + 1 = 401, in row 1.
				int x = p * width + (i % columns) * (v.getMeasuredWidth() + 2) + 1;
				int y = (i / columns) * v.getMeasuredHeight();
				v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
			}
		}
		// Keeps the current page in view when a layout changes the width.
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			dragged = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// The grid takes the gesture from its cells when a drag is under way, or when
			// horizontal travel passes the touch slop and exceeds vertical travel; taps and mostly
			// vertical motion stay with the cells.
			if (dragged != null || (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY))) {
				swiping = dragged == null;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Returning true on down keeps the later events of the gesture coming here when no
			// cell took the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragged != null) {
				dragged.setTranslationX(dx);
				dragged.setTranslationY(dy);
			} else if (swiping) {
				// The page follows the finger, so a positive dx scrolls toward the previous page.
				scrollTo((int) (currentPage * getWidth() - dx), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragged != null) {
				// getScrollX is added because cells are laid out in content coordinates across all
				// pages, while the event's x is in view coordinates.
				drop(dragged, ev.getX() + getScrollX(), ev.getY());
			} else if (swiping) {
				// A page turns only when the finger travels more than a quarter of the width: with
				// a width of 400, a dx of -150 goes to the next page and a dx of 60 stays;
				// scrollToPage clamps at both ends.
				scrollToPage(dx < -getWidth() / 4 ? currentPage + 1 : dx > getWidth() / 4 ? currentPage - 1 : currentPage);
			}
			swiping = false;
			return true;
		}
		return false;
	}

	private void drop(View v, float x, float y) {
		dragged = null;
		v.setTranslationX(0);
		v.setTranslationY(0);
		v.setTranslationZ(0);
		int[] from = cellOf(v);
		if (from == null) return;
		// A y below 0 means the finger was released above the grid's top edge.
		if (y < 0 && adapter.showRemoveDropZone()) {
			adapter.deleteItem(from[0], from[1]);
			notifyDataSetChanged();
			return;
		}
		for (int k = 0; k < getChildCount(); k++) {
			View target = getChildAt(k);
			if (target != v && x >= target.getLeft() && x < target.getRight() && y >= target.getTop()
					&& y < target.getBottom()) {
				int[] to = cellOf(target);
				// Cells swap only within one page; a drop on another page's cell or on empty space
				// just puts the cell back.
				if (to != null && to[0] == from[0]) {
					adapter.swapItems(from[0], from[1], to[1]);
					notifyDataSetChanged();
				}
				return;
			}
		}
	}
}
