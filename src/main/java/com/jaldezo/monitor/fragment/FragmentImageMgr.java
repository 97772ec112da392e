/*
 * Shows the media folder's pictures and videos as a grid of thumbnails; a tap opens one in
 * ViewPagerActivity, or, while picking, marks it for deletion. load() rebuilds items from disk and
 * clears the picks, and it runs on each resume and after a delete. The adapter reads items, picked
 * and picking on every redraw, so each change to them is followed by notifyDataSetChanged.
 */
package com.jaldezo.monitor.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.ViewPagerActivity;
import com.jaldezo.monitor.ui.component.ActionSheet;
import com.tonicartos.widget.langtao.FileUtil;
import com.tonicartos.widget.langtao.GridItem;
import com.tonicartos.widget.langtao.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Image management: the snapshots and recordings in MonitorApp.LOCAL_MEDIA_PATH as a grid, newest
 * first. A tap opens the viewer on that file. The action bar's right button turns picking on and
 * off; while picking, taps pick files and the delete button removes the picked ones after a
 * confirm.
 */
public class FragmentImageMgr extends FragmentWithListener implements AdapterView.OnItemClickListener {
	/**
	 * The files shown, in grid order; a grid position is an index into this list.
	 */
	private final ArrayList<GridItem> items = new ArrayList<GridItem>();
	/**
	 * Paths of the picked files; being a set, it holds each path at most once.
	 */
	private final HashSet<String> picked = new HashSet<String>();
	private boolean picking = false;
	private GridView grid;
	private Button deleteButton;
	private Point thumbSize;

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_grid_item, parent, false);
			String path = items.get(position).getPath();
			ImageView image = (ImageView) convertView.findViewById(R.id.grid_item_image);
			// the loader's callback finds the view by its path, if it still shows that file
			image.setTag(path);
			NativeImageLoader.NativeImageCallBack callBack = new NativeImageLoader.NativeImageCallBack() {
				@Override
				public void onImageLoader(Bitmap bitmap, String file) {
					// A recycled cell now tagged with another path is not found, so a late bitmap
					// cannot land in the wrong cell.
					ImageView view = (ImageView) grid.findViewWithTag(file);
					if (bitmap != null && view != null)
						view.setImageBitmap(bitmap);
				}
			};
			boolean video = FileUtil.isVideo(path);
			Bitmap bitmap = video ? NativeImageLoader.getInstance().loadNativeVideo(path, thumbSize, callBack)
					: NativeImageLoader.getInstance().loadNativeImage(path, thumbSize, callBack);
			// Without a bitmap at once, the placeholder shows; the callback may replace it later.
			if (bitmap != null)
				image.setImageBitmap(bitmap);
			else
				image.setImageResource(R.drawable.empty_photo);
			convertView.findViewById(R.id.grid_item_video).setVisibility(video ? View.VISIBLE : View.GONE);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.grid_item_check);
			// The check box shows only while picking and mirrors the picked set.
			check.setVisibility(picking ? View.VISIBLE : View.GONE);
			check.setChecked(picked.contains(path));
			return convertView;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_image_mgr, container, false);
		// Each thumbnail is a third of the screen's width each way, for example 360 by 360 on a
		// 1080-pixel-wide screen.
		thumbSize = new Point(MonitorApp.screenWidth / 3, MonitorApp.screenWidth / 3);
		grid = (GridView) rootView.findViewById(R.id.image_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		grid.setEmptyView(rootView.findViewById(R.id.image_empty));
		deleteButton = (Button) rootView.findViewById(R.id.image_delete_btn);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionSheet.showSheet(getActivity(), new ActionSheet.OnActionSheetSelected() {
					@Override
					public void onClick(int whichButton) {
						// Button 0 confirms: each picked file is deleted, then load refills the
						// grid and empties the picks, while picking stays on.
						if (whichButton == 0) {
							for (String path : picked)
								new File(path).delete();
							load();
						}
					}
				}, null);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// the viewer may have deleted files
		load();
	}

	private void load() {
		items.clear();
		picked.clear();
		// listFiles gives null when the folder is missing or unreadable; the grid then stays empty
		// and shows its empty view.
		File[] files = new File(MonitorApp.LOCAL_MEDIA_PATH).listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					// Newest modification time comes first; equal times fall back to names in
					// descending order, so b.jpg comes before a.jpg.
					int c = Long.compare(b.lastModified(), a.lastModified());
					return c != 0 ? c : b.getName().compareTo(a.getName());
				}
			});
			for (File f : files) {
				// Files that are neither pictures nor videos are skipped.
				if (FileUtil.isPicture(f.getPath()) || FileUtil.isVideo(f.getPath()))
					items.add(new GridItem(f.getPath()));
			}
		}
		// The picks were just cleared, so nothing is left to delete.
		deleteButton.setEnabled(false);
		adapter.notifyDataSetChanged();
	}

	/** The right button: picking on (it shows the save picture) or off (the edit picture). */
	@Override
	public void onClick(View v) {
		// Every switch drops any picks, whether entering or leaving picking.
		picking = !picking;
		picked.clear();
		((ImageView) v).setImageResource(picking ? R.drawable.device_save_s : R.drawable.device_edit_s);
		deleteButton.setVisibility(picking ? View.VISIBLE : View.GONE);
		deleteButton.setEnabled(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (picking) {
			String path = items.get(position).getPath();
			// remove returns false when the path was not picked, so a tap toggles it.
			if (!picked.remove(path))
				picked.add(path);
			deleteButton.setEnabled(!picked.isEmpty());
			adapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(getActivity(), ViewPagerActivity.class);
			// The viewer gets a copy of the list and the tapped index, so it opens on that file.
			intent.putExtra("list", new ArrayList<GridItem>(items));
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}
}
