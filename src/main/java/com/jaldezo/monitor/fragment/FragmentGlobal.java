/*
 * Shows a staggered list of "global show" entries. Tapping one opens GlobalShowVideoPlayActivity.
 * onCreateView builds the view once and caches it, then loadingShowPoint fetches data on a thread
 * that posts a sticky Integer result. onEventMainThread takes that result, attaches the adapter
 * and runs a type-1 ContentTask. That task copies entries from
 * MonitorApp.mBeanCollections.globalShowList into the adapter's list. Pull-to-refresh runs type 1,
 * which replaces the entries. Load-more and the footer handler run type 2, which appends entries.
 * Only one ContentTask runs at a time.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.lib.ui.waterfall.libs.PLA_AdapterView;
import com.cmcc.lib.ui.waterfall.util.ImageFetcher;
import com.cmcc.lib.ui.waterfall.view.ScaleImageView;
import com.cmcc.lib.ui.waterfall.view.XListView;
import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.GlobalShowVideoPlayActivity;
import com.jaldezo.monitor.interactive.BeanCollections.GlobalShowBean;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class FragmentGlobal extends FragmentWithListener implements com.cmcc.lib.ui.waterfall.view.XListView.IXListViewListener {
	/**
	 * Points at the adapter's mInfos and is set in the StaggeredAdapter constructor. The click
	 * handler reads entries through it.
	 */
	private LinkedList<GlobalShowBean> tempmInfos;
	public static final int ITEM_SIZE_PER_PAGE = 12;
	
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	
	private ContentTask task = null;
	private Context mContext;
	private boolean firstLoadData = true;
	private Thread loadingThread;
	public View rootView; 
	private DialogUtil mPdWait;

	private ImageFetcher mImageFetcher;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView survives repeated onCreateView calls, so setup runs only once and later calls
		// reuse the cached view.
		if(rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_global, container, false);
			// The application context is used for the task, adapter and image fetcher, so they do
			// not hold the activity.
			mContext = getActivity().getApplication();
			
			mAdapterView = (XListView) rootView.findViewById(R.id.list);
			mAdapterView.setPullLoadEnable(true);
			mAdapterView.setXListViewListener(this);
			
			// This task is never executed. It exists so that AddItemToContainer can call getStatus
			// on a non-null task before the first real run.
			task = new ContentTask(mContext, 2);
			mAdapter = new StaggeredAdapter(mContext,mAdapterView);
		
			// An unstarted thread reports isAlive() as false, which lets the first
			// loadingShowPoint call go ahead.
			loadingThread = new Thread();
			
			mImageFetcher = new ImageFetcher(mContext, 240);
			mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		
			mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(PLA_AdapterView<?> parent, View view,
						final int position, long id) {
				
					// Position 0 is ignored and position n maps to entry n-1. For example,
					// position 1 opens tempmInfos.get(0).
					if(position<=0||position>tempmInfos.size()){
						return ;
					}
					String devname = tempmInfos.get(position-1).devname;
					GlobalShowBean bean = tempmInfos.get(position-1);
					LogUtil.v(MonitorApp.tag, "position = "+position+" "+devname);
					Intent intent = new Intent(getActivity(),GlobalShowVideoPlayActivity.class);
					intent.putExtra("global", bean);
					startActivity(intent);
				}
			});
		}
		
		// The cached view may still be attached to the previous container. Android refuses to add
		// a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
           
		mPdWait = new DialogUtil(getActivity());
		loadingShowPoint();
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Handles the sticky result from loadingShowPoint. Removing it prevents a second delivery on
	 * the next registerSticky. The result selects the message shown from the get_globalshow_result
	 * array. The footer handler, adapter and a type-1 load are then set up.
	 */
	public void onEventMainThread(Integer result) {
		EventBus.getDefault().removeStickyEvent(result);
		mPdWait.dismiss();
		LogUtil.v(MonitorApp.tag, "onEventMainThread");
		MonitorApp.showMessage(R.array.get_globalshow_result, result);
		mAdapterView.setFootViewRefreshDate(refreshWhenFootViewOnclick);
		mImageFetcher.setExitTasksEarly(false);
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.startRefresh();
		AddItemToContainer(1);
	}
	
	//加载广场缩略图信息
	private void loadingShowPoint(){
		// A new download starts only after the previous thread has finished. Otherwise the call
		// does nothing.
		if(!loadingThread.isAlive())
		{
			// Registered before the download starts, so that a quick answer is not lost before onResume.
			if (!EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().register(this);
			loadingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int result = ProtocolInteractive.getInstance().getGlobalShow();
					// Kept until taken, so a result that comes while the screen is paused is handed
					// over at resume.
					EventBus.getDefault().postSticky(result);
				}
			});
			
			loadingThread.start();
			mPdWait.showDialog();
		}
	}
	
	private void AddItemToContainer(int type)
	{
		// A request that arrives while a task is running is dropped. For example, a load-more
		// during a refresh is ignored.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			task = new ContentTask(mContext, type);
			task.execute(new String[]{""});
		}
	}
	
	/**
	 * Type 1 replaces the adapter's entries on the main thread, and type 2 appends to them.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<GlobalShowBean>> {

		private int mType = 1;
		private Context mContext;
	
		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected List<GlobalShowBean> doInBackground(String... params) {
			try {
				
				if (mType == 1) {

					// firstLoadData is set back to true when the first load comes back empty, so
					// it stays true until a load returns items.
					if (firstLoadData) {
						firstLoadData = false;
						ArrayList<GlobalShowBean> items = getItems(0, 10);
						if (items.size() == 0) {
							firstLoadData = true;
						}
						return items;
					} else {

						return getItems(0, 10);
					}

				} else if(mType == 2) {
					
					LogUtil.v(MonitorApp.tag, "down-----image");
					// Appending happens only when entries are already shown, starting at the
					// current count. For example, with 12 shown, it copies globalShowList from
					// index 12 onward.
					if(tempmInfos!=null&&tempmInfos.size()>0)
					{
						int startId =tempmInfos.size();
						LogUtil.d(MonitorApp.tag, "lastID  :  "+startId);
						return getItems(startId, 10);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Null is returned on an exception, or when type 2 has nothing shown to extend. The
			// adapter's add methods catch the resulting exception.
			return null;
		}
		public ArrayList<GlobalShowBean> getItems(int start,int num){
			ArrayList<GlobalShowBean> array = new ArrayList<GlobalShowBean>();
			int i = 0;
			// Copies every entry from index start to the end. For example, start 12 over 20
			// entries gives 8. The num argument does not limit the count.
			for(GlobalShowBean bean:MonitorApp.mBeanCollections.globalShowList){
				if(i >= start){
					array.add(bean);
				}
				i++;
			}
			
			return array;
		}

		/**
		 * Runs on the main thread. Type 1 stops the pull-refresh indicator after filling the list,
		 * and type 2 stops the load-more footer before appending.
		 */
		protected void onPostExecute(List<GlobalShowBean> result) {
			
			if(mType == 1){
				
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			}else if(mType == 2 ){
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
			}
			
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	Handler refreshWhenFootViewOnclick = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			AddItemToContainer(2);
		}
	};

	class InnerMessage{
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// registerSticky delivers a result posted while the fragment was paused. The guard skips
		// registration when loadingShowPoint has already registered.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().registerSticky(this);
	}


	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getRefreshStringTime(){

		StringBuffer str = new StringBuffer();
		try{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal=Calendar.getInstance();
			// Adding zero days leaves the calendar at the current date, formatted as
			// year-month-day for the refresh label.
			cal.add(Calendar.DATE, 0);
			String timestamp2=df.format(cal.getTime());
			str.append(timestamp2);
			
		}catch(Resources.NotFoundException e){
			
			e.printStackTrace();
		}
		return str.toString();
	}


	@Override
	public void onRefresh() {
		
		mAdapterView.setRefreshTime(getRefreshStringTime());
		AddItemToContainer(1);
		
	}


	@Override
	public void onLoadMore() {
		AddItemToContainer(2);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class StaggeredAdapter extends BaseAdapter{
		

		class ViewHolder {

			TextView contentView;
			ScaleImageView imageView;
		}

		public LinkedList<GlobalShowBean> getmInfos() {
			return mInfos;
		}
		private Context mContext;
		private LinkedList<GlobalShowBean> mInfos;
		private XListView mListView;
		public StaggeredAdapter(Context context,XListView xListView) {
			mContext = context;
			mInfos = new LinkedList<GlobalShowBean>();
			tempmInfos = mInfos;
			mListView = xListView;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GlobalShowBean duitangInfo = mInfos.get(position);
			
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.waterfall_item_view, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView.findViewById(R.id.news_content);
				
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Every item gets the same image width and height before its picture loads.
			holder.imageView.setImageWidth(200);
			holder.imageView.setImageHeight(300);
			
			// The empty_photo image set in onCreateView is shown until imgurl has loaded.
			mImageFetcher.loadImage(duitangInfo.imgurl, holder.imageView);
			holder.contentView.setText(duitangInfo.devname);
			
			return convertView;
		}
		@Override
		public int getCount() {
			return mInfos.size();
		}
	
		
		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Appends in the given order after the existing entries.
		 */
		public void addItemLast(List<GlobalShowBean> datas) {
			try{
				mInfos.addAll(datas);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Clears the list, then inserts each entry at the front, so the order is reversed. For
		 * example, [a, b, c] becomes [c, b, a].
		 */
		public void addItemTop(List<GlobalShowBean> datas) {
			try{
				
				if(mInfos!=null){
					mInfos.clear();
				}
			for (GlobalShowBean info : datas) {
				mInfos.addFirst(info);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}

}
