/*
 * Lets the user pick device channels and a playback time window, then hands the chosen channels
 * back over EventBus. onCreate reads channels already chosen from the "beans" intent extra. It
 * builds one group per device from the app-wide device list, or from the stored list when there is
 * no login, and one group per favorite collection, pre-checking matching channels. Group and child
 * clicks flip DeviceInfo checked flags and send message 0 to the handler, which redraws the list,
 * rebuilds selectedChildren and updates the start button count. Two header checkboxes decide which
 * end of the window the shared date picker edits, and the start button stamps that window on each
 * selected channel before posting the list.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.ui.component.ChannelExpandableListView;
import com.jaldezo.monitor.ui.component.MyDatePicker;
import com.jaldezo.monitor.ui.component.OnCalendarChangedListener;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ChannelListPlayBackActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Shows time only to the hour, so an end time of 15:42 displays as "15" although the stored
	 * Date keeps its minutes.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.getDefault());
	ArrayList<Group> groups = new ArrayList<Group>();  
	/**
	 * Channels passed in by the caller, used only to pre-check matching children; stays null if
	 * the extra is missing or the cast throws.
	 */
	ArrayList<DeviceInfo> intnetChildren;
	/**
	 * Rebuilt from scratch on every message 0; this same list object is what the start button
	 * posts.
	 */
	ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
	EListAdapter adapter;
	ChannelExpandableListView listView;
	TextView start_liveview;
	MyDatePicker myDatePicker;
	CheckBox cbox_time_start;
	CheckBox cbox_time_end;
	OnCalendarChangedListener dateListener;
	RelativeLayout time_picker_layout;
	String cboxStartStr ;
	String cboxEndStr ;
	Date cboxStartTime ;
	Date cboxEndTime ;
	LinearLayout headerView;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Redraws first so group checkbox states reflect the child flag changes made by
				// the click handlers.
				adapter.notifyDataSetChanged();
				selectedChildren.clear();
				for (Group group : groups) {
					for(int i= 0; i < group.getChildrenCount(); i++){
						DeviceInfo child = group.getChildItem(i);
						boolean counted = false;
						for (DeviceInfo selected : selectedChildren)
							counted |= selected.getDevno().equalsIgnoreCase(child.getDevno()) && selected.getChannel() == child.getChannel();
						if (child.isChecked() && !counted) {
							selectedChildren.add(child);
						}
					}
				}
				// Resets the label each time before appending, so 3 selected channels give the
				// base text followed by "(3)" and none gives the bare text.
				start_liveview.setText(R.string.kStartLiveView);
				if (selectedChildren.size() > 0) {
					start_liveview.append("("+selectedChildren.size()+")");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * One list row with its channels; type 0 marks a device group and 1 a favorite group, and
	 * status comes from the device bean and later from DeviceStatus events.
	 */
	public  class Group{
		private String title;
		private int type = 0;
		private int status = 0;
		private String id;
		private ArrayList<DeviceInfo> children;

		public Group(String id,String title){
			this.id = id;
			this.title = title;
			children = new ArrayList<DeviceInfo>();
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

		public String getTitle(){
			return title;
		}

		public void addChildrenItem(DeviceInfo child){
			children.add(child);
		}
		public int getChildrenCount(){
			return children.size();
		}

		public DeviceInfo getChildItem(int index){
			return children.get(index);
		}
		// 0 = no child checked, 1 = some checked, 2 = all checked
		public int getCheckState(){
			int childrenCheckCount = 0;
			for( int i = 0; i < children.size(); i++ ){
				if( getChildItem(i).getChecked() ){
					childrenCheckCount++;
				}
			}
			// With 4 children and 2 checked this returns 1; with all 4 checked it returns 2. An
			// empty group counts 0 checked and returns 0.
			return (childrenCheckCount == 0) ? 0: ((childrenCheckCount == children.size()) ? 2 : 1);
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive device status updates; onDestroy undoes it.
		EventBus.getDefault().register(this);
		setTitle(R.string.kListChannel);
		setContentView(R.layout.playback_channel_list_activity);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();
		// Must run before the list is set up, because it inflates headerView and sets the default
		// start and end times the start button compares.
		initTimePicker();
		try {
			intnetChildren = (ArrayList<DeviceInfo>) getIntent().getSerializableExtra("beans");
		} catch (Exception e) {
			e.printStackTrace();
		}
		start_liveview = (TextView) findViewById(R.id.playback_start_btn);
		start_liveview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// before() is strict, so a start equal to the end is rejected with the toast just
				// like a start after the end.
				if (cboxStartTime.before(cboxEndTime)) {
					ChannelListPlayBackActivity.this.finish();
					for (DeviceInfo child : selectedChildren) {
						child.setVodStartTime(cboxStartTime);
						child.setVodEndTime(cboxEndTime);
					}
					// Subscribers receive the ArrayList itself, each entry carrying the chosen
					// window as its VOD start and end times.
					EventBus.getDefault().post(selectedChildren);
				}else{
					Toast.makeText(ChannelListPlayBackActivity.this, getString(R.string.kStartDateMoreThanEndDate), Toast.LENGTH_SHORT).show();;
				}
				
			}
		});
		groups = new ArrayList<Group>();
		// loadGroups needs intnetChildren already read so setChildChecked can pre-check channels.
		loadGroups(); 
		listView = (ChannelExpandableListView) findViewById(R.id.playback_channel_expandablelistview);
		// The header holding the two time checkboxes is added before the adapter is set.
		listView.addHeaderView(headerView);
		adapter = new EListAdapter(this);  
		listView.setAdapter(adapter);
		// Builds selectedChildren from the pre-checked channels so the button shows a count right
		// away.
		handler.sendEmptyMessage(0);
		listView.setonRefreshListener(new ChannelExpandableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh does not reload any data; it only ends the pull indicator after 3
				// seconds.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 3000L);

			}

		});
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group, so at most one group is expanded at a time.
				for (int i = 0; i < groups.size(); i++) {
					if (i != groupPosition) {  
						listView.collapseGroup(i);  
					}  
				}
			}
		});
		Configuration cf = getResources().getConfiguration();
		// Applies the current orientation at startup by calling the handler directly.
		onConfigurationChanged(cf);
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	private void initTimePicker() {
		// Sets the default window: end is now, start is 24 hours earlier cut to the whole hour,
		// e.g. now 15:42 gives an end shown as 15 today and a start at 15:00 yesterday.
		cboxStartStr = getString(R.string.kStartTime);
		cboxEndStr = getString(R.string.kEndTime);
		 headerView = (LinearLayout) View.inflate(this, R.layout.playback_channel_list_header_view, null);
		cbox_time_start = (CheckBox) headerView.findViewById(R.id.cbox_time_start);
		cbox_time_end = (CheckBox) headerView.findViewById(R.id.cbox_time_end);
		cbox_time_start.setOnCheckedChangeListener(this);
		cbox_time_end.setOnCheckedChangeListener(this);
		time_picker_layout = (RelativeLayout) findViewById(R.id.date_time_picker_layout);
		dateListener = new OnCalendarChangedListener() {
			
			@Override
			public void onChanged(Calendar calendar) {
				// Only the checked box takes the picker value; onCheckedChanged keeps at most one
				// of the two checked.
				if (cbox_time_start.isChecked()) {
					cboxStartTime = calendar.getTime();
					cbox_time_start.setText(cboxStartStr+":  "+dateFormat.format(cboxStartTime));
				}
				if (cbox_time_end.isChecked()) {
					cboxEndTime = calendar.getTime();
					cbox_time_end.setText(cboxEndStr+":  "+dateFormat.format(cboxEndTime));
				}
				
			}
		};
		myDatePicker = new MyDatePicker(this, time_picker_layout, dateListener);
	    Calendar calendar = Calendar.getInstance();
	    cboxEndTime = calendar.getTime();
	    cbox_time_end.setText(cboxEndStr+":  "+dateFormat.format(cboxEndTime));
	    calendar.add(Calendar.HOUR_OF_DAY, -24);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    cboxStartTime = calendar.getTime();
	    cbox_time_start.setText(cboxStartStr+":  "+dateFormat.format(cboxStartTime));
	    time_picker_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping outside the picker hides it and consumes the touch, but leaves the time
				// checkbox checked.
				time_picker_layout.setVisibility(View.GONE);
				 return true;
			}
		});
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbox_time_start:
				if (isChecked) {
					// Unchecking the other box fires this listener again with false; since this
					// box is already checked there, the picker is not hidden.
					cbox_time_end.setChecked(false);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(cboxStartTime);
					myDatePicker.setCalendar(calendar);
					// The picker starts at the stored time so editing changes that value rather
					// than jumping to now.
					time_picker_layout.setVisibility(View.VISIBLE);
				}else{
					if (!cbox_time_end.isChecked()) {
						time_picker_layout.setVisibility(View.GONE);
					}
					
				}
			break;
		case R.id.cbox_time_end:
			if (isChecked) {
				cbox_time_start.setChecked(false);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(cboxEndTime);
				myDatePicker.setCalendar(calendar);
				time_picker_layout.setVisibility(View.VISIBLE);
			}else{
				if (!cbox_time_start.isChecked()) {
					time_picker_layout.setVisibility(View.GONE);
				}
				
			}
			break;

		default:
			break;
		}
	}
	private void initActionBar() {
        // The back button closes the screen without posting anything, so the caller gets no
        // selection.
        ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        btn_action_left.setImageResource(R.drawable.back_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChannelListPlayBackActivity.this.finish();
				
			}
		});
        ImageButton action_right_bto = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
        action_right_bto.setVisibility(View.GONE);
        TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
        tv_title.setText(getTitle());
	}
	private void loadGroups() {
		groups.clear();
		// Device groups come from the live device list when logged in.
		ArrayList<BeanCollections.DeviceBean> dlist = MonitorApp.mBeanCollections.dlist;
		//离线播放
		if (MonitorApp.loginInstance == null) {
			// With no login the stored list is used instead.
			dlist = MonitorApp.mBeanCollections.oldlist;
		}
		
		Group group;
		if( dlist != null ){
			for( BeanCollections.DeviceBean devBean : dlist ){
				group = new Group(devBean.devno,devBean.devname);
				group.setStatus(devBean.status);
				group.setType(0);
				// chanums is a string parsed on every pass; channel indices are 0-based while the
				// default name is 1-based, so channel 0 is named the camera label plus 1.
				for( int i = 0; i < Integer.valueOf(devBean.chanums); i++ ){
					String channelName = getResources().getString(R.string.kCamera) + (i+1);
					if (devBean.chNameMap == null) {
						// The raw channel name string is parsed once and cached on the bean; map
						// keys are channel indices as strings, and any index without a key keeps
						// the default name.
						devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
						if (devBean.chNameMap.containsKey(""+i)) {
							channelName = devBean.chNameMap.get(i+"");
						}
					}else{
						if (devBean.chNameMap.containsKey(""+i)) {
							channelName = devBean.chNameMap.get(i+"");
						}
					}
					LogUtil.v(MonitorApp.tag, "devname = "+devBean.devname+" channelname="+channelName);
					DeviceInfo child = new DeviceInfo(devBean.devno,devBean.devname, devBean.devuser,devBean.devpwd, i,channelName,devBean.gidtype);
					// Pre-checks this channel if the caller passed it in.
					setChildChecked(child);
					group.addChildrenItem(child);
				}
				groups.add(group);
				LogUtil.v(MonitorApp.tag, "devname="+group.getTitle());
			}
			// Favorite groups are read only when the device list is non-null, since this block
			// sits inside that check.
			ArrayList<BeanCollections.FavoriteDeviceBean> clist = MonitorApp.mBeanCollections.clist;
			if( clist != null ){
				for( BeanCollections.FavoriteDeviceBean devBean : clist ){
					group =  new Group(devBean.devno,devBean.cname);
					group.setType(1);
					if( devBean.chNameMap == null ){
						devBean.chNameMap = BeanCollections.splitterChName(devBean.chaname);
					}
					// Favorite children come from the name map entries, so their order follows the
					// map's iteration order and each key must parse as an integer channel.
					for( Iterator<Map.Entry<String,String>> iter = devBean.chNameMap.entrySet().iterator();iter.hasNext();){
						Map.Entry<String, String> entry = iter.next();
						Integer channel = Integer.valueOf(entry.getKey());
						String channelName = entry.getValue();
						LogUtil.v(MonitorApp.tag, "favname = "+ devBean.cname + "index= " + channel + " channelname="+channelName);	
						DeviceInfo child = new DeviceInfo(devBean.devno,devBean.cname, devBean.devuser,devBean.devpwd, channel,channelName,"1");
						setChildChecked(child);
						group.addChildrenItem(child);
					}
					groups.add(group);
					LogUtil.v(MonitorApp.tag, "favname=" + group.getTitle());
				}
			}
		}
	}
	private void setChildChecked(DeviceInfo child) {
		// Marks the child checked on the first caller channel with the same devno (ignoring case)
		// and channel; it never unchecks.
		if (intnetChildren!=null&&intnetChildren.size()>0) {
			for( DeviceInfo child0 : intnetChildren ){
				if (child0.getDevno().equalsIgnoreCase(child.getDevno())) {
					if (child0.getChannel() == child.getChannel()) {
						child.setChecked(true);
						break;
					}
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	public  class EListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener{

		
		private Context context;

		public EListAdapter(Context context) {
			this.context = context;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getChildItem(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positions, reported as stable though groups can be rebuilt by loadGroups.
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
			return groupPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			Group group = (Group) getGroup(groupPosition);
			ViewHolder holder;
			if( convertView == null ){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.channel_list_item,null);
				holder = new ViewHolder();
				holder.type = (ImageView) convertView.findViewById(R.id.channel_listitem_icon);
				holder.tv = (TextView)convertView.findViewById(R.id.channel_listitem_text_0);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.channel_listitem_state_imageview);
				holder.divider = (TextView) convertView.findViewById(R.id.channel_list_group_divider);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(group.getTitle());
			// Status 1, 2 and 3 show the online icon; every other value, including -1, -2 and
			// -5400, shows the plain icon.
			switch (group.getStatus()) {
			case 1:
				holder.type.setImageResource(R.drawable.list_equipment_online);
				break;
			case 2:
				holder.type.setImageResource(R.drawable.list_equipment_online);
				break;
			case 3:
				holder.type.setImageResource(R.drawable.list_equipment_online);
				break;
			case -2:
				holder.type.setImageResource(R.drawable.list_equipment);
				break;
			case -1:
				holder.type.setImageResource(R.drawable.list_equipment);
				break;
			case -5400:
				holder.type.setImageResource(R.drawable.list_equipment);
				break;
			default:
				holder.type.setImageResource(R.drawable.list_equipment);
				break;
			}
			switch( group.getCheckState() ){
			case 0: 
				// The state from getCheckState picks the look: 0 unchecked, 1 checked with the
				// group-box background to mark a partial selection, 2 checked with the normal
				// background.
				holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
				holder.checkBox.setChecked(false);
				break;
			case 1: 
				holder.checkBox.setBackgroundResource(R.drawable.channel_groupbox_selector);
				holder.checkBox.setChecked(true);
				break;
			case 2: 
				holder.checkBox.setBackgroundResource(R.drawable.channel_itembox_selector);
				holder.checkBox.setChecked(true);
				break;
			}
			if (group.getType() != 1) {
				holder.type.setBackgroundResource(R.drawable.list_equipment);
			}else{
				holder.type.setBackgroundResource(R.drawable.list_collection_channel);
			}
			// The divider is hidden under an expanded group and under the last group, so no line
			// trails the list.
			if( listView.isGroupExpanded(groupPosition) ){
				holder.divider.setVisibility(View.GONE);
			}else{
				if (groupPosition == (groups.size()-1)) {
					holder.divider.setVisibility(View.GONE);
				}else{
					holder.divider.setVisibility(View.VISIBLE);
				}
			}
			// A new listener is bound on every draw so a recycled view always acts on the group it
			// now shows.
			holder.checkBox.setOnClickListener(new Group_CheckBox_Click(groupPosition));
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			DeviceInfo child = groups.get(groupPosition).getChildItem(childPosition);
			if( convertView == null ){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// No holder here; child views are looked up on each bind.
				convertView = inflater.inflate(R.layout.channel_list_child_item,null);
			}
			TextView name = (TextView)convertView.findViewById(R.id.channel_listitem_text_0);
			TextView info = (TextView)convertView.findViewById(R.id.channel_listitem_text_1);
			name.setText(child.getChannelName());
			info.setVisibility(View.GONE);
			CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.channel_listitem_state_cbox);
			checkBox.setChecked(child.getChecked());
			// The whole row, not just the checkbox, toggles the channel.
			convertView.setOnClickListener(new Child_CheckBox_Click(groupPosition,childPosition));
			return convertView;
		}
		/**
		 * Takes the child position first, then the group position.
		 */
		public void handleClick(int childPosition,int groupPosition){
			groups.get(groupPosition).getChildItem(childPosition).toggle();
			handler.sendEmptyMessage(0);
			
		}
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class Group_CheckBox_Click implements View.OnClickListener {
			private int groupPosition;

			Group_CheckBox_Click(int groupPosition) {
				this.groupPosition = groupPosition;
			}

			public void onClick(View v) {
				// With no child checked, all become checked; with some or all checked, all become
				// unchecked, e.g. 2 of 4 checked clears all 4.
				boolean groupNeedChecked = groups.get(groupPosition).getCheckState() == 0 ? true : false;
				int childrenCount = groups.get(groupPosition).getChildrenCount();
				for( int i = 0; i < childrenCount; i++ ){
					groups.get(groupPosition).getChildItem(i).setChecked(groupNeedChecked);
				}
				handler.sendEmptyMessage(0);
			}
		}
		class Child_CheckBox_Click implements View.OnClickListener {
			private int groupPosition;
			private int childPosition;

			Child_CheckBox_Click(int groupPosition,int childPosition) {
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}

			public void onClick(View v) {
				handleClick(childPosition,groupPosition);
			}
		}
		private class ViewHolder{
			CheckBox checkBox;
			TextView tv;
			TextView divider;
			ImageView type;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			ActivityUtil.hideStatusBar(this, true);
            getActionBar().hide();
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			ActivityUtil.hideStatusBar(this, false);
            getActionBar().show();
			break;
		default:
			break;
		}
	}
	/**
	 * Delivered on the main thread; only the first group whose id equals gid is updated, so a
	 * later group with the same id keeps its old status.
	 */
	public void onEventMainThread(ProtocolInteractive.DeviceStatus message) {
		System.out.println("status ========"+message.status);
		for(Group group : groups){
			if(message.gid.equals(group.getId())){
				group.setStatus(message.status);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
