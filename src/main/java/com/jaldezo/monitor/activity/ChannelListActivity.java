/*
 * Lets the user pick camera channels from an expandable list of devices and favorites, then hands
 * the chosen set back over EventBus. onCreate reads a preselection from the intent, builds the
 * groups list with loadGroups (setChildChecked marks preselected channels), and binds
 * EListAdapter, which reads that same shared list. Each click that changes checks sends handler
 * message 0, which rebuilds selectedChildren and the start button count; the start button posts
 * that list and finishes. Device status events update group icons, and a close event or a
 * two-second timer dismisses the wait dialog through message 2.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView.OnRefreshListener;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class ChannelListActivity extends BaseActivity {

	ChannelExpandableListView listView;
	RelativeLayout main_layout;
	EListAdapter adapter;
	/**
	 * Device groups come first, then favorites from the app's stored list; favorites the user
	 * creates here are inserted at index 0.
	 */
	ArrayList<Group> groups = new ArrayList<Group>();
	/**
	 * Checked channels with no devno/channel duplicates, rebuilt from scratch by message 0; this
	 * exact list instance is what the start button posts.
	 */
	ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
	/**
	 * Channels passed in the "beans" extra; used only to decide which children start checked.
	 */
	ArrayList<DeviceInfo> intnetChildren;
	boolean isStop;
	TextView start_liveview;
	ImageView favorite_add_imageview;
	/**
	 * Static, so it keeps counting across instances of this screen for the life of the process.
	 */
	static int faverCount = 0;
	
	private DialogUtil mPdWait;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 0 does: recompute selectedChildren from every group's checked children, each
			// channel once even when a favorite holds it too, and refresh the list and the start
			// button label. Every toggle path sends this message, so selectedChildren always
			// reflects the current check state.
			switch(msg.what){
			case 0:
				adapter.notifyDataSetChanged();
				selectedChildren.clear();
				for(Group group : groups){
					for(int i=0;i<group.getChildrenCount();i++){
						DeviceInfo child = group.getChildItem(i);
						boolean counted = false;
						for(DeviceInfo selected : selectedChildren)
							counted |= selected.getDevno().equalsIgnoreCase(child.getDevno()) && selected.getChannel()==child.getChannel();
						if(child.isChecked() && !counted)
							selectedChildren.add(child);
					}
				}
				start_liveview.setText(R.string.kStartLiveView);
				// With three distinct channels checked, the label becomes the start text followed
				// by "(3)".
				if(selectedChildren.size()>0)
					start_liveview.append("("+selectedChildren.size()+")");
				break;
				// Dismisses the wait dialog; it arrives either from the two-second timer below or
				// from a "Close_Completed" event.
				case 2:
					mPdWait.dismiss();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setTitle(R.string.kListChannel);
		setContentView(R.layout.channel_activity);
		getActionBar().setCustomView(R.layout.frame_action_bar);	
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		try {
			intnetChildren = (ArrayList<DeviceInfo>)getIntent().getSerializableExtra("beans");
			isStop = getIntent().getBooleanExtra("isStop", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPdWait = new DialogUtil(ChannelListActivity.this);
		// When the caller passes isStop, the preselection list is emptied before loadGroups
		// runs, so no channel starts checked. If the "beans" extra is absent, intnetChildren is
		// null here.
		if(isStop && intnetChildren.size()>0){
			mPdWait.showDialog();
			intnetChildren.clear();
		}
		// Sent unconditionally, so the wait dialog never stays up longer than about two seconds
		// unless dismissed sooner.
		handler.sendEmptyMessageDelayed(2, 2000);
		start_liveview = (TextView)findViewById(R.id.start_liveview);
		start_liveview.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// At most 16 channels can be started; with 17 or more only the toast appears and
				// the screen stays open.
				if(selectedChildren.size()>16){
					ToastUtil.showToast(ChannelListActivity.this, getResources().getString(R.string.kStartMostChannel));
				}else{
					EventBus.getDefault().post(selectedChildren);
					ChannelListActivity.this.finish();
				}
			}
		});
		
		favorite_add_imageview =  (ImageView)findViewById(R.id.favorite_add_imageview);
		favorite_add_imageview.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(selectedChildren.size()<1)
					Toast.makeText(getApplicationContext(),R.string.kSelectAtLeastOneChannel, Toast.LENGTH_SHORT).show();
				else{				
					final EditText editText = new EditText(ChannelListActivity.this);
					editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					editText.setBackgroundColor(Color.TRANSPARENT);
					new AlertDialog.Builder(ChannelListActivity.this).setTitle(R.string.kInputFavoriteName).setView(editText)  
				     .setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {  				  
				         public void onClick(DialogInterface dialog, int which) {
				        	 String faverName = editText.getText().toString();
				        	 // getText().toString() gives an empty string, not null, for an empty
				        	 // field, so the length check is what rejects a blank name.
				        	 if(faverName!=null && faverName.length()>=1){				        		 
				        		 // The static counter keeps favorite ids distinct for the process
				        		 // lifetime.
				        		 Group group = new Group("faver"+(faverCount++), faverName);
				        		 group.setType(1);
				        		 // The new favorite holds the same DeviceInfo objects as the
				        		 // device groups, so checking a channel in one group checks it in
				        		 // the other, and message 0's devno/channel check stops it being
				        		 // counted twice.
				        		 for(DeviceInfo deviceInfo : selectedChildren)									
									group.addChildrenItem(deviceInfo);
				        		 // Reverse, append, reverse puts the new group first: [A, B]
				        		 // becomes [B, A], then [B, A, F], then [F, B, A].
				        		 Collections.reverse(groups);
				        		 groups.add(group);
				        		 Collections.reverse(groups);
				        		 handler.sendEmptyMessage(0);
							 }else
								 Toast.makeText(getApplicationContext(),R.string.kErrorFavoriteNameNull, Toast.LENGTH_SHORT).show();
				         }  
				     })  
				     .setNegativeButton(R.string.kCancel, null).create().show();  
				}
			}
		});
		// Replaces the list from the field initializer before loadGroups fills it, and before the
		// adapter is created, so the adapter reads this instance.
		groups = new ArrayList<Group>();
		loadGroups();
		listView = (ChannelExpandableListView) findViewById(R.id.channel_expandablelistview);
		adapter = new EListAdapter(this);
		listView.setAdapter(adapter);
		// Computes the initial selection and button label from the preselected children.
		handler.sendEmptyMessage(0);
		
		// -----------下拉刷新--------------//
		listView.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh only ends the refresh animation after three seconds; it does not
				// reload groups.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 3000);
			}
		});
		
		listView.setOnGroupExpandListener(new OnGroupExpandListener() {      
            public void onGroupExpand(int groupPosition) {
                // Collapsing every other group keeps at most one group expanded at a time.
                for (int i = 0; i < groups.size(); i++) {
                    if (i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });
		
		// Applies the current orientation once at startup, since onConfigurationChanged is
		// otherwise called only on a change.
		Configuration cf = getResources().getConfiguration();
		onConfigurationChanged(cf);
	}
	
	@Override
	protected void onDestroy() {
		// Balances the register call in onCreate so EventBus stops delivering to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	private void initActionBar(){
		// Relies on the custom action bar view set in onCreate just before this call; the right
		// button is hidden and the title copies the activity title.
		ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
		btn_action_left.setImageResource(R.drawable.back_selector);
		btn_action_left.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ChannelListActivity.this.finish();
			}
		});
		
		ImageButton btn_action_right = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
		btn_action_right.setVisibility(View.GONE);
		
		TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
		tv_title.setText(this.getTitle());
	}
	
	
	private void loadGroups(){
		groups.clear();
		// The logged-in list is used when a login instance exists; otherwise the older stored list
		// is shown.
		ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
		if(MonitorApp.loginInstance==null)
			dlist = MonitorApp.mBeanCollections.oldlist;
		if(dlist!=null){
			
			for(BeanCollections.DeviceBean devBean : dlist){
				Group group = new Group(devBean.devno, devBean.devname);
				group.setStatus(devBean.status);
				group.setType(0);		
				// chanums is parsed as a decimal string: "4" gives children 0 to 3, named by the
				// camera label plus 1 to 4 unless chNameMap has an entry for that zero-based
				// index.
				for(int i=0;i<Integer.valueOf(devBean.chanums);i++){
					String channelName = getResources().getString(R.string.kCamera)+(i+1);
					// The parsed name map is cached on the bean, so later loads skip splitting
					// chaname again.
					if(devBean.chNameMap == null){
						devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
						if(devBean.chNameMap.containsKey(""+i))
							channelName = devBean.chNameMap.get(""+i);
					} else if(devBean.chNameMap.containsKey(""+i))
							channelName = devBean.chNameMap.get(""+i);
					LogUtil.v(MonitorApp.tag, "devname = "+devBean.devname+" channelname="+channelName);
					// The child's channel is the zero-based index i, which is what setChildChecked
					// and message 0 compare against.
					DeviceInfo child = new DeviceInfo(devBean.devno, devBean.devname, devBean.devuser, devBean.devpwd, i, channelName, devBean.gidtype);
					setChildChecked(child);
					group.addChildrenItem(child);
				}
				groups.add(group);
				LogUtil.v(MonitorApp.tag, "devname="+group.getTitle());
			}
			
			ArrayList<BeanCollections.FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
			if(clist!=null){				
				for(BeanCollections.FavoriteDeviceBean devBean : clist){
					// Loaded favorites take the device's devno as id, so they share an id with
					// that device's group.
					Group group = new Group(devBean.devno, devBean.cname);
					group.setType(1);
					if(devBean.chNameMap==null)
						devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
					Iterator<Map.Entry<String, String>> iter = devBean.chNameMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						// Each map key must parse as an integer; a non-numeric key throws
						// NumberFormatException and aborts loading.
						Integer channel = Integer.valueOf(entry.getKey());
						String channelName = entry.getValue();
						LogUtil.v(MonitorApp.tag, "favname = "+devBean.cname+"index= "+channel+" channelname="+channelName);
						// Favorite children get the device's user and password and a fixed gidtype
						// of "1".
						DeviceInfo child = new DeviceInfo(devBean.devno, devBean.cname, devBean.devuser, devBean.devpwd, channel, channelName, "1");
						setChildChecked(child);
						group.addChildrenItem(child);
					}						
					groups.add(group);					
					LogUtil.v(MonitorApp.tag, "favname="+group.getTitle());
				}
			}
		}
	}
	
	private void setChildChecked(DeviceInfo child){
		if(intnetChildren!=null && intnetChildren.size()>0)
			for(DeviceInfo intnetChild : intnetChildren){
				// Matches on devno ignoring case plus an equal channel number; the first match
				// checks the child and stops the search.
				if(intnetChild.getDevno().equalsIgnoreCase(child.getDevno()) && intnetChild.getChannel()==child.getChannel()){
					child.setChecked(true);
					break;
				}
			}
	}
	
	public class Group {
		
		private String id;
		private int type = 0, status = 0;
		private String title;
		private ArrayList<DeviceInfo> children;

		public Group(String id, String title) {
			this.id = id;
			this.title = title;
			this.children = new ArrayList<DeviceInfo>();
		}
		
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public void addChildrenItem(DeviceInfo child) {
			children.add(child);
		}

		public int getChildrenCount() {
			return children.size();
		}

		public DeviceInfo getChildItem(int index) {
			return children.get(index);
		}
		
		public int getCheckState(){//0未选中1部分选中2全选中
			int childrenCheckCount = 0;
			for(int i=0;i<children.size();i++)			
				if(getChildItem(i).getChecked())
					childrenCheckCount++;
			
			// Three children with one checked gives 1, none gives 0, all three gives 2; an empty
			// group counts zero checked and returns 0.
			return (childrenCheckCount == 0 ? 0 : (childrenCheckCount == children.size() ? 2 : 1));
		}
	}

	@SuppressLint("InflateParams")
	public class EListAdapter extends BaseExpandableListAdapter implements OnChildClickListener {

		private Context context;

		public EListAdapter(Context context) {
			this.context = context;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getChildItem(childPosition);
		}

		/**
		 * Child ids are the child's position within its group.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {			
			return groups.get(groupPosition).getChildrenCount();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			// Group does not override hashCode, so the id comes from object identity and stays
			// stable while the same Group object stays in the list.
			return groups.get(groupPosition).hashCode();
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			Group group = (Group) getGroup(groupPosition);
			ViewHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.channel_list_item, null);
				holder = new ViewHolder();
				holder.type = (ImageView) convertView.findViewById(R.id.channel_listitem_icon);
				holder.tv = (TextView) convertView.findViewById(R.id.channel_listitem_text_0);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.channel_listitem_state_imageview);
				holder.divider = (TextView) convertView.findViewById(R.id.channel_list_group_divider);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			holder.tv.setText(group.getTitle());
			// device status codes: 1, 2, 3 are online
			switch(group.getStatus()){
			case 1:
			case 2:
			case 3:
				holder.type.setImageResource(R.drawable.list_equipment_online);
				break;
			// These codes and every other non-online status show the same plain equipment icon.
			case -5400:
			case -2:
			case -1:
				holder.type.setImageResource(R.drawable.list_equipment);
				break;
			default:
				holder.type.setImageResource(R.drawable.list_equipment);
				break;
			}
			
			switch(group.getCheckState()){
			case 0: holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector); holder.checkBox.setChecked(false); break;
			case 1: holder.checkBox.setBackgroundResource(R.drawable.channel_groupbox_selector); holder.checkBox.setChecked(true); break;
			case 2: holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector); holder.checkBox.setChecked(true); break;
			}
			// The icon background tells favorites (type 1) apart from devices.
			if(group.getType()!=1)
				holder.type.setBackgroundResource(R.drawable.list_equipment);
			else
				holder.type.setBackgroundResource(R.drawable.list_collection_channel);
			
			// The divider is hidden under an expanded group and under the last group, and shown
			// otherwise.
			if(listView.isGroupExpanded(groupPosition))
				holder.divider.setVisibility(View.GONE);
			else{
				if(groupPosition == (groups.size()-1))
					holder.divider.setVisibility(View.GONE);
				else
					holder.divider.setVisibility(View.VISIBLE);
			}
			
			// A fresh listener is set on each bind so a recycled row acts on its current group
			// position, not the one it was first made for.
			holder.checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));
			
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			DeviceInfo child = groups.get(groupPosition).getChildItem(childPosition);
			// Child rows have no holder, so their views are looked up again on every bind.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.channel_list_child_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.channel_listitem_text_0);
			TextView info = (TextView) convertView.findViewById(R.id.channel_listitem_text_1);
			name.setText(child.getChannelName());
			info.setVisibility(View.GONE);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.channel_listitem_state_cbox);
			checkBox.setChecked(child.getChecked());
			
			// The whole row is clickable, and it toggles the child just as the checkbox would.
			convertView.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
				
			return convertView;
		}
		
		class Child_CheckBox_Click implements OnClickListener{
			private int groupPosition, childPosition;
			
			Child_CheckBox_Click(int groupPosition, int childPosition){
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}
			@Override public void onClick(View v) {
				handleClick(childPosition, groupPosition);		
			}	
		}
		
		public void handleClick(int childPosition, int groupPosition){
			// The toggle changes only the data; the checkbox on screen updates when message 0
			// notifies the adapter.
			groups.get(groupPosition).getChildItem(childPosition).toggle();	
			handler.sendEmptyMessage(0);
		}
		
		class Group_CheckBox_Click implements OnClickListener{
			private int groupPosition;
			
			Group_CheckBox_Click(int groupPosition){		
				this.groupPosition = groupPosition;
			}
			@Override public void onClick(View v) {
				// A group with no checked children gets all of them checked; a partly or fully
				// checked group gets all unchecked, so one checked out of three becomes none.
				boolean groupNeedChecked = groups.get(groupPosition).getCheckState()==0 ? true : false;
				int childrenCount = groups.get(groupPosition).getChildrenCount();
				for(int i=0;i<childrenCount;i++)
					groups.get(groupPosition).getChildItem(i).setChecked(groupNeedChecked);
				handler.sendEmptyMessage(0);
			}	
		}

		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			return true;
		}

		private class ViewHolder {
			ImageView type, iv_deviceisonline;
			TextView tv, divider;
			CheckBox checkBox;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait shows the status bar and action bar; landscape hides both. Other orientation
		// values change nothing.
		switch(newConfig.orientation){
		case Configuration.ORIENTATION_PORTRAIT:
			ActivityUtil.hideStatusBar(this, false);
			getActionBar().show();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			ActivityUtil.hideStatusBar(this, true);
			getActionBar().hide();
			break;
		}
	}

	/**
	 * EventBus calls this on the main thread because of the method name; any other string is
	 * ignored.
	 */
	public void onEventMainThread(String message) {
		if (message.equals("Close_Completed")) {	
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Matches the event gid against each group's id and updates only the first matching group:
	 * the device's own group, which comes before the favorites loaded with it.
	 */
	public void onEventMainThread(ProtocolInteractive.DeviceStatus message) {
		System.out.println("status ========"+message.status);
		for(Group group : groups)
			if(message.gid.equals(group.getId())){
				group.setStatus(message.status);
				// Redraws the groups so the status switch in getGroupView picks the new icon.
				adapter.notifyDataSetChanged();
				break;
			}
	}
	
}
