/*
 * Shows device video windows on a paged grid of cubeColumn by cubeColumn cells and keeps the live
 * windows in step with it. Page contents round-trip through a flat list: pagesToInfo flattens the
 * pages and trims trailing empty slots, and infoToPages cuts the list back into full pages padded
 * with empty DeviceInfo objects; resize, delete and addChildren all go through this. view()
 * creates or reuses a PlayItemContainer per slot and tracks those showing a real device in
 * currentPlayItems. stopPlay saves a snapshot that rePlay restores.
 */
package com.jaldezo.monitor.pagerdraggrid.example;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGridAdapter;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.util.ThreadPoolUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LivePagedDropGridAdapter implements PagedDragDropGridAdapter {

	/**
	 * Cells per row and per column; a page holds cubeColumn squared slots, so the default 2 gives
	 * four.
	 */
	private int cubeColumn = 2;

	private Context context;

	/**
	 * resetPages reads its current page, so it must be non-null from the constructor on.
	 */
	private PagedDragDropGrid gridview;

	/**
	 * Every page is full size; unused cells hold DeviceInfo objects whose isEmpty is true.
	 */
	List<Page> pages = new ArrayList<Page>();

	CheckBox mEmptyIndicator;

	/**
	 * Containers created by view() for non-empty items; they are matched back to items by object
	 * identity, not by equals.
	 */
	private List<PlayItemContainer> currentPlayItems = new ArrayList<PlayItemContainer>();

	public PlayItemContainer currentChooseItem;

	/**
	 * Filled by the addToStop task and drained by the startToStop task. Both hold its lock, so
	 * their bodies never interleave.
	 */
	private Queue<PlayItemContainer> neeStopItems = new ConcurrentLinkedQueue<PlayItemContainer>();  // 需要回收的资源

	private int choosePage = 0;

	private boolean stopingNow = false;

	/**
	 * Snapshot of the layout taken by stopPlay for rePlay; setLiveEmpty(false) drops it.
	 */
	ArrayList<DeviceInfo> rememberInfos;

	public LivePagedDropGridAdapter(Context context,
			PagedDragDropGrid gridview) {
		super();
		this.context = context;
		this.gridview = gridview;

		resetPages(cubeColumn);
	}

	public void setGridView(PagedDragDropGrid gridview) {
		this.gridview = gridview;
		resetPages(cubeColumn);
	}

	/**
	 * Flattens first, then changes the column count, so the same devices are re-cut into pages of
	 * the new size. Example: 5 devices going to cubeColumn 2 give two pages of 4, the second with
	 * 3 empty slots. The grid's page is then clamped to the last page.
	 */
	public void resetPages(int _cubeColumn) {
		ArrayList<DeviceInfo> items = pagesToInfo();
		cubeColumn = _cubeColumn;
		pages.clear();
		pages = infoToPages(items);
		if (gridview.currentPage() >= pages.size()) {
			gridview.restoreCurrentPage(pages.size() - 1);
		}
	}

	/**
	 * Ends with a single page of empty cells. Containers are stopped on pool threads after this
	 * returns, and the chosen item is the only one stopped at once.
	 */
	public void stopPlay() {
		rememberInfos = pagesToInfo();
		if (currentChooseItem != null) {
			currentChooseItem.stop();
		}
		addToStop();
		startToStop();
		pages.clear();
		pages = infoToPages(new ArrayList<DeviceInfo>());
		gridview.restoreCurrentPage(0);
	}

	private void addToStop() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				synchronized (neeStopItems) {
					for (PlayItemContainer container : currentPlayItems) {
						neeStopItems.offer(container);
					}
					currentPlayItems.clear();
					// The String "Close_Completed" is posted once the list is cleared, which is
					// before the queued containers have been stopped by startToStop.
					EventBus.getDefault().post(new String("Close_Completed"));
				}
			}
		});
	}

	private void startToStop() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				synchronized (neeStopItems) {
					while (!neeStopItems.isEmpty()) {
						neeStopItems.poll().stop();
					}
				}
			}
		});

	}

	/**
	 * infoToPages appends padding to the list it is given, so a restored snapshot grows by the
	 * padding cells. With no snapshot the current pages are kept and the empty indicator is set.
	 */
	public void rePlay() {
		pages.clear();
		if (rememberInfos != null && rememberInfos.size() > 0) {
			pages = infoToPages(rememberInfos);
		} else {
			pages = infoToPages(pagesToInfo());
			setLiveEmpty(true);
		}
		gridview.restoreCurrentPage(0);
	}

	public ArrayList<DeviceInfo> getCurrentPlayChildren() {
		ArrayList<DeviceInfo> children = new ArrayList<DeviceInfo>();
		for (PlayItemContainer itemContainer : currentPlayItems) {
			if (itemContainer.getItem() != null)
				children.add(itemContainer.getItem());
		}
		return children;
	}

	/**
	 * Returns null instead of throwing for an index outside the tracked list.
	 */
	public PlayItemContainer getPlayItemContainer(int index) {
		return index < currentPlayItems.size() && index >= 0 ? currentPlayItems
				.get(index) : null;
	}

	private void setLiveEmpty(boolean empty) {
		if (mEmptyIndicator != null) {
			mEmptyIndicator.setChecked(empty);
		}
		if (!empty)
			rememberInfos = null;
	}

	public void setEmptyIndicator(CheckBox checkBox) {
		mEmptyIndicator = checkBox;
	}

	@Override
	public int pageCount() {
		return pages.size();
	}

	/**
	 * Out-of-range pages read as empty rather than throwing, which keeps itemCountInPage safe to
	 * call past the end.
	 */
	private List<DeviceInfo> itemsInPage(int page) {
		return pages.size() > page ? pages.get(page).getItems() : Collections
				.<DeviceInfo> emptyList();
	}

	/**
	 * 返回指定位置的播放窗口，已在播放的条目复用原有窗口
	 */
	@SuppressLint("InflateParams")
	@Override
	public View view(int page, int index) {
		PlayItemContainer playItemContainer = null;
		DeviceInfo item = pages.get(page).getItems().get(index);
		boolean useCache = false;
		// Reuse is by identity: the same DeviceInfo object must still sit in the page for its
		// playing container to be found.
		for (PlayItemContainer container : currentPlayItems) {
			if (container.getItem() == item) {
				playItemContainer = container;
				break;
			}
		}
		if (playItemContainer == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			playItemContainer = (PlayItemContainer) inflater.inflate(
					R.layout.window_item, null);
		}else{
			useCache =true;
		}
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    int width = wm.getDefaultDisplay().getWidth();
	    int hight = wm.getDefaultDisplay().getHeight();
		// In portrait the cell height follows a 16:10 video under the cell width plus the
		// container's bottom bar; width 1080 with 2 columns gives 538 wide and 10800/2/16 = 337
		// plus the bar. In landscape it is 958 by 538 for 1920 by 1080.
		if (width < hight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / cubeColumn - 2, width*10 / cubeColumn / 16+playItemContainer.getBottomHeight());
			playItemContainer.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / cubeColumn - 2, hight / cubeColumn - 2);
			playItemContainer.setLayoutParams(params);
		}

			 if (useCache) {
					playItemContainer.resetVideoSize();
			 }else{
				 playItemContainer.setItem(item);
					// Empty slots get a new untracked container each call; only real devices enter
					// currentPlayItems and clear the empty state.
					if (!item.isEmpty()) {
						currentPlayItems.add(playItemContainer);
						setLiveEmpty(false);
					}
			 }

		// A checked item becomes the chosen window, and the grid jumps to its page.
		if (item.isChecked()) {
			this.currentChooseItem = playItemContainer;
			this.choosePage = page;
			gridview.restoreCurrentPage(choosePage);
		}
		getItem(page,index);
		return playItemContainer;
	}

	/**
	 * 设置点击改变背景颜色
	 *
	 * @param layout
	 */
	@TargetApi(16)
	private void setViewBackground(LinearLayout layout) {

		if (Build.VERSION.SDK_INT >= 16) {
			layout.setBackground(context.getResources().getDrawable(
					R.drawable.list_selector_holo_light));
		} else {
			layout.setBackgroundResource(R.drawable.list_selector_holo_light);
		}

	}

	private DeviceInfo getItem(int page, int index) {
		return itemsInPage(page).get(index);
	}

	@Override
	public int rowCount() {
		return cubeColumn;
	}

	@Override
	public int columnCount() {
		return cubeColumn;
	}

	@Override
	public int itemCountInPage(int page) {
		return itemsInPage(page).size();
	}

	/**
	 * 打印布局Page信息
	 */
	@Override
	public void printLayout() {
		int i = 0;
		for (Page page : pages) {
			Log.d("Page", Integer.toString(i++));
			for (DeviceInfo info : page.getItems()) {
				Log.d("Devno", String.valueOf(info.getDevno()));
			}

		}
	}

	private Page getPage(int pageIndex) {
		return pages.get(pageIndex);
	}

	@Override
	public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
		getPage(pageIndex).swapItems(itemIndexA, itemIndexB);
	}

	@Override
	public void moveItemToPreviousPage(int pageIndex, int itemIndex) {
		// Does nothing on the first page; otherwise the removed item is passed to the left page's
		// addItem.
		int leftPageIndex = pageIndex - 1;
		if (leftPageIndex >= 0) {
			Page startpage = getPage(pageIndex);
			Page landingPage = getPage(leftPageIndex);
			DeviceInfo item = startpage.removeItem(itemIndex);
			landingPage.addItem(item);
		}
	}

	@Override
	public void moveItemToNextPage(int pageIndex, int itemIndex) {
		int rightPageIndex = pageIndex + 1;
		if (rightPageIndex < this.pageCount()) {
			Page startpage = getPage(pageIndex);
			Page landingPage = getPage(rightPageIndex);
			DeviceInfo item = startpage.removeItem(itemIndex);
			landingPage.addItem(item);
		}
	}

	@Override
	public void deleteItem(int pageIndex, int itemIndex) {

		// The slot is marked empty in place rather than removed, so later cells keep their
		// positions. resetPages then only trims empties at the end.
		getPage(pageIndex).getItems().get(itemIndex).setEmpty(true);
		for (PlayItemContainer container : currentPlayItems) {
			if (container.getItem() == getPage(pageIndex).getItems().get(itemIndex)) {
				container.stop();
				// The break right after remove ends the loop before the list is iterated again.
				currentPlayItems.remove(container);
				break;
			}
		}
		if (currentPlayItems.size() < 1 && mEmptyIndicator != null) {
			mEmptyIndicator.setChecked(true);
		}
		resetPages(cubeColumn);
		gridview.scrollToPage(gridview.currentPage());

	}

	@Override
	public int deleteDropZoneLocation() {
		return 1;
	}

	@Override
	public boolean showRemoveDropZone() {
		return true;
	}

	@Override
	public int getPageWidth(int page) {
		return 0;
	}

	@Override
	public Object getItemAt(int page, int index) {
		return getPage(page).getItems().get(index);
	}

	@Override
	public boolean disableZoomAnimationsOnChangePage() {
		return true;
	}

	/**
	 * Reconciles the grid with a wanted device list, matching on devno ignoring case plus channel.
	 * Playing devices that are still wanted are removed from infos, so the caller's list is
	 * changed. Unwanted ones are stopped and their slots emptied. The devices left over fill empty
	 * slots in order, then go to the end. Example: [A, empty, B] with [C, D, E] becomes [A, C, B,
	 * D, E]. A null list does nothing.
	 */
	public void addChildren(ArrayList<DeviceInfo> infos) {
		if (infos != null) {
			ArrayList<DeviceInfo> removeItems = new ArrayList<DeviceInfo>();
			ArrayList<PlayItemContainer> removePlayItems = new ArrayList<PlayItemContainer>();
			for (PlayItemContainer container : currentPlayItems) {
				boolean find = false;
				for (DeviceInfo item : infos) {
					if (container.getItem().getDevno().equalsIgnoreCase(item.getDevno()) && container.getItem().getChannel() == item.getChannel()) {
						infos.remove(item);
						find = true;
						break;
					}
				}
				if (!find) {
					container.stop();
					removeItems.add(container.getItem());
					removePlayItems.add(container);
				}
			}
			currentPlayItems.removeAll(removePlayItems);
			ArrayList<DeviceInfo> items = pagesToInfo();
			if (removeItems.size() > 0) {
				for (DeviceInfo remove : removeItems) {
					for (DeviceInfo child : items) {
						if (remove.getDevno().equalsIgnoreCase(child.getDevno()) && remove.getChannel() == child.getChannel()) {
							child.setEmpty(true);
							break;
						}
					}
				}
			}
			// Flattening again trims any slots at the end that the marking above just made empty.
			items = pagesToInfo();
			// The guard is needed because the loop reads infos.get(j) before its end check and
			// would fail on an empty list.
			if (infos.size() > 0) {
				// 先填充空位，空位不够时追加到末尾
				for(int i=0,j=0;;i++) {
					if (i < items.size()) {
						if (items.get(i).isEmpty()) {
							items.set(i, infos.get(j++).setEmpty(false).setChecked(false));
						}
					} else {
						items.add(infos.get(j++).setEmpty(false).setChecked(false));
					}
					if (j>=infos.size()) {
						break;
					}
				}
			}
			pages.clear();
			pages = infoToPages(items);
			if (gridview.currentPage() >= pages.size()) {
				gridview.restoreCurrentPage(pages.size() - 1);
			}
			gridview.notifyDataSetChanged();
		}
	}

	/**
	 * Only trailing empties are dropped; empty slots between devices are kept so positions
	 * survive. [A, empty, B, empty] gives [A, empty, B].
	 */
	private ArrayList<DeviceInfo> pagesToInfo() {
		ArrayList<DeviceInfo> items = new ArrayList<DeviceInfo>();
		for (int i = 0; i < pages.size(); i++) {
			items.addAll(pages.get(i).getItems());
		}
		for (int i = items.size() - 1; i >= 0; i--) {
			DeviceInfo item = items.get(i);
			if (item.isEmpty()) {
				items.remove(i);
			} else {
				break;
			}
		}
		return items;
	}

	/**
	 * Always returns at least one page. An empty list gives one page of empty cells, and exactly
	 * pageSize items give one full page. Padding cells are appended to the passed list.
	 */
	private ArrayList<Page> infoToPages(ArrayList<DeviceInfo> items) {
		ArrayList<Page> pages = new ArrayList<Page>();
		Page page;
		int pageSize = cubeColumn * cubeColumn;
		int pageCount = 0;
		int index = 0;
		while (true) {
			page = new Page();
			for (int i = 0; i < pageSize; i++) {
				index = pageCount * pageSize + i;
				if (index < items.size()) {
					DeviceInfo item = items.get(index);
					page.addItem(item);
				} else {
					DeviceInfo item = new DeviceInfo();
					items.add(item);
					page.addItem(item);
				}
			}
			pages.add(page);
			if ((pageCount + 1) * pageSize < items.size()) {
				pageCount++;
			} else {
				break;
			}
		}
		return pages;
	}

}
