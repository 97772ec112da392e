/*
 * Shows a swipeable full-screen gallery of the image and video files passed in the launching
 * intent. The pager adapter builds one page per entry in mGirdList: pictures become a zoomable
 * PhotoView, and videos become a non-zoomable thumbnail with a centred play button. The same list
 * drives the "n/total" title, sharing, and deletion. Deleting removes the current entry and forces
 * every page to rebuild. Taps toggle full-screen mode, which hides both bars and switches the
 * window background. Orientation changes resize the navigation bar.
 */
package com.jaldezo.monitor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.ui.component.ActionSheet;
import com.jaldezo.monitor.ui.component.HackyViewPager;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.ViewUtil;
import com.tonicartos.widget.langtao.FileUtil;
import com.tonicartos.widget.langtao.GridItem;
import com.tonicartos.widget.langtao.NativeImageLoader;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerActivity extends BaseActivity implements View.OnClickListener , PhotoViewAttacher.OnViewTapListener {
	
	private HackyViewPager mViewPager;
	
	/**
	 * Entries to show, read from the "list" extra; the adapter, the title and the share and delete
	 * actions all index into it by pager position.
	 */
	ArrayList<GridItem> mGirdList;
	
	RelativeLayout image_navigationbar_layout;
	
	TextView image_view_title;
	
	LinearLayout image_view_back_btn_container;
	
	LinearLayout image_view_toolbar_layout;
	
	Button image_view_share_btn;
	
	Button image_view_delete_btn;
	
	SamplePagerAdapter mAdapter;
	
	
	/**
	 * Toggled by taps on a page or on a video wrapper, and passed to the video player so it opens
	 * in the same mode.
	 */
	private boolean isFullScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_view_pager);
		
		// The extra must be present: a null list would fail at the first size() call below.
		mGirdList = (ArrayList<GridItem>)getIntent().getSerializableExtra("list");

		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		
		image_navigationbar_layout = (RelativeLayout)findViewById(R.id.image_navigationbar_layout);
		
		image_view_title = (TextView)findViewById(R.id.image_view_title);
		
		image_view_back_btn_container = (LinearLayout)findViewById(R.id.image_view_back_btn_container);
		
		image_view_toolbar_layout = (LinearLayout)findViewById(R.id.image_view_toolbar_layout);
		
		image_view_share_btn = (Button)findViewById(R.id.image_view_share_btn);
		
		image_view_delete_btn = (Button)findViewById(R.id.image_view_delete_btn);
		
		image_view_share_btn.setOnClickListener(this);
		
		image_view_delete_btn.setOnClickListener(this);
		
		// Index of the entry to open first; it defaults to 0 when the extra is missing.
		int posotion = getIntent().getIntExtra("position", 0);

		mAdapter = new SamplePagerAdapter();
		
		mViewPager.setAdapter(mAdapter);
		
		mViewPager.setCurrentItem(posotion);
		
		// The title is one-based, so opening index 2 of a 7-entry list shows "3/7".
		image_view_title.setText((posotion + 1) + "/" + mGirdList.size());
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				image_view_title.setText((position + 1) + "/" + mGirdList.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The initial orientation layout is applied by hand, because onConfigurationChanged only
		// runs by itself on a later change.
		Configuration cf = this.getResources().getConfiguration(); 
		onConfigurationChanged(cf);
	}


	/**
	 * Builds a page for an index on demand, and removes it when the pager drops it.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mGirdList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			PhotoView view = new PhotoView(container.getContext());
			
			View itemView = view;
			
			view.setOnViewTapListener(ViewPagerActivity.this);
			
			String path = mGirdList.get(position).getPath();
			
			// Tagging the view with its path lets the async load callback find this exact view
			// later through findViewWithTag.
			view.setTag(path);

			
			if (FileUtil.isPicture(path)) {
				
				// Returns a bitmap at once if one is available; otherwise it returns null and
				// delivers the bitmap later through the callback with the same path.
				Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImageOriginal(path, new NativeImageLoader.NativeImageCallBack() {
					
					@Override
					public void onImageLoader(Bitmap arg0, String arg1) {
						// findViewWithTag searches descendants, so it also finds a video's
						// PhotoView inside its RelativeLayout; it gives null if the page was
						// destroyed before loading finished.
						ImageView mImageView = (ImageView) mViewPager.findViewWithTag(arg1);
						
						if (arg0 != null && mImageView != null) {
							mImageView.setImageBitmap(arg0);
						}
					}});
				
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				} else {
					// Placeholder shown until the callback supplies the real bitmap.
					view.setImageResource(R.drawable.image_no_image_bg);
				}
				
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			else if(FileUtil.isVideo(path)) {
				
				//在有播放功能时，让图片缩放失效
				view.setZoomable(false);
				
				Bitmap bitmap = NativeImageLoader.getInstance().loadNativeVideo(path, null, new NativeImageLoader.NativeImageCallBack() {
					
					@Override
					public void onImageLoader(Bitmap arg0, String arg1) {
						ImageView mImageView = (ImageView) mViewPager.findViewWithTag(arg1);
						
						if (arg0 != null && mImageView != null) {
							mImageView.setImageBitmap(arg0);
						}
					}});
				
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				} else {
					view.setImageResource(R.drawable.image_no_image_bg);
				}
				
				ImageButton playImageButton = new ImageButton(container.getContext());
				
				playImageButton.setBackgroundResource(R.drawable.image_videoplay_selector);
				
				// The tag carries the entry index for onClick. The button has no id, so its click
				// reaches the default branch there.
				playImageButton.setTag(position);

				playImageButton.setOnClickListener(ViewPagerActivity.this);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				RelativeLayout relativeLayout = new RelativeLayout(container.getContext());

				relativeLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				
				relativeLayout.addView(playImageButton, params);
				
				// A click on the wrapper itself toggles full screen through the RelativeLayout
				// case in onClick.
				relativeLayout.setOnClickListener(ViewPagerActivity.this);
				
				container.addView(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				
				itemView = relativeLayout;
			}

			return itemView;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every existing page as gone after
			// notifyDataSetChanged, so all pages are rebuilt from the shortened list after a
			// delete.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the view returned by instantiateItem: a PhotoView for a picture or the
			// RelativeLayout wrapper for a video.
			container.removeView((View) object);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_view_share_btn: {
			// Guard against an empty list, since get(getCurrentItem()) would throw on it.
			if (mGirdList.isEmpty())
				break;
			GridItem item = mGirdList.get(mViewPager.getCurrentItem());
			File file = new File(item.getPath());
			
			boolean isVideo = false;
			
			if (FileUtil.isVideo(item.getPath())) {
				isVideo = true;
			}
			
			Uri uri = Uri.fromFile(file);
			
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			
			if (isVideo) {
				intent.setType("*/*");
			} else {
				intent.setType("image/*");
			}

			intent.putExtra(Intent.EXTRA_STREAM, uri);
			
			startActivity(intent);
			break;
		}
		case R.id.image_view_delete_btn: {
			if (mGirdList.isEmpty())
				break;
			ActionSheet.showSheet(this, new ActionSheet.OnActionSheetSelected() {
				
				@Override
				public void onClick(int whichButton) {
					// Index 0 is the confirm choice of the sheet. An entry whose file could not be
					// deleted stays in the list.
					if(whichButton == 0)
					{
						// The current item is read when the sheet is confirmed, not when it is
						// opened.
						GridItem item = mGirdList.get(mViewPager.getCurrentItem());
						
						try {
							File file = new File(item.getPath());
							if (!file.delete() && file.exists())
								return;
						} catch(Exception e) {
							// An exception while deleting is only printed, and the entry is then
							// removed from the list anyway.
							e.printStackTrace();
						}
						
						mGirdList.remove(mViewPager.getCurrentItem());
						
						mAdapter.notifyDataSetChanged();
						
						// The title is refreshed from the shortened list; for example, with 5
						// entries on index 1, it becomes "2/4".
						image_view_title.setText((mViewPager.getCurrentItem() + 1) + "/" + mGirdList.size());
					}
				}
			}, null);
			
			break;
		}
		default:
			// The play button inside a video page, which carries its entry index as its tag.
			if (v instanceof ImageButton) {
				int position = (Integer) v.getTag();
				
				Intent intent = new Intent(this, LocalVideoPlayActivity.class);
				
				intent.putExtra("path", mGirdList.get(position).getPath());
				
				intent.putExtra("isFullScreen", isFullScreen);
				
				startActivity(intent);
			}
			// The video page wrapper; a click on it toggles full screen, like a tap on a
			// PhotoView.
			if (v instanceof RelativeLayout) {
				isFullScreen = !isFullScreen;
				setFullScreen(isFullScreen);
			}
			break;
		}
		
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		isFullScreen = !isFullScreen;
		setFullScreen(isFullScreen);
	}
	
	/**
	 * Full screen hides the toolbar and navigation bar and uses a black window background; normal
	 * mode restores both bars on white.
	 */
	private void setFullScreen(boolean isFullScreen) {
		if (isFullScreen) {
			image_view_toolbar_layout.setVisibility(View.GONE);
			image_navigationbar_layout.setVisibility(View.GONE);
			
			getWindow().setBackgroundDrawableResource(R.color.black);
		} else {
			image_view_toolbar_layout.setVisibility(View.VISIBLE);
			image_navigationbar_layout.setVisibility(View.VISIBLE);
			
			getWindow().setBackgroundDrawableResource(R.color.white);
		}
	}
	
	
	/**
	 * Click handler referenced by name from the layout XML, for the back button.
	 */
	public void backClick(View v){
		finish();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait shows the status bar and the back button, with a 49dp bar; landscape hides
		// both, with a 30dp bar.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			//竖屏显示
			ActivityUtil.hideStatusBar(this,false);
			image_view_back_btn_container.setVisibility(View.VISIBLE);
			image_navigationbar_layout.getLayoutParams().height = ViewUtil.dip2px(this, 49);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			//横屏显示
			ActivityUtil.hideStatusBar(this,true);
			image_view_back_btn_container.setVisibility(View.GONE);
			image_navigationbar_layout.getLayoutParams().height = ViewUtil.dip2px(this, 30);
			break;

		default:
			break;
		}
		super.onConfigurationChanged(newConfig);
	}
	
}
