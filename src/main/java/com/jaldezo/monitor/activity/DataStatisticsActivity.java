/*
 * Shows how much network traffic this app has used, split into mobile and non-mobile (Wi-Fi)
 * traffic, for today, for this month and for all recorded history. In onCreate the activity starts
 * and binds FlowCountService. Once the service connects, refresh asks the binder three times for
 * per-package totals and writes this app's figures into six text views. The clear-data view opens
 * an ActionSheet, and picking its first button wipes the counters through the binder and redraws.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.flow.FlowCountService;
import com.jaldezo.monitor.ui.component.ActionSheet;
import com.jaldezo.monitor.util.PickTimeUtil;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;

public class DataStatisticsActivity extends BaseActivity implements View.OnClickListener,ActionSheet.OnActionSheetSelected{
	
	/**
	 * Binder handed back by FlowCountService. It stays null until onServiceConnected runs, and
	 * refresh and both click handlers depend on it being set.
	 */
	private FlowCountService.SimpleBinder sBinder;
	private ServiceConnection sc;
	/**
	 * Text shown for any period in which the service returns no entry for this package.
	 */
	private String KB0 = "0 KB";
	TextView network_today_flow_textview;
	TextView network_month_flow_textview; 
	TextView network_history_flow_textview; 
	TextView wifi_today_flow_textview; 
	TextView wifi_month_flow_textview; 
	TextView wifi_history_flow_textview; 
	TextView clear_data_textview;
	/**
	 * Prints at most two decimals and drops trailing zeros, so 1.50 prints as 1.5 and 2.00 prints
	 * as 2.
	 */
	private DecimalFormat fnum = new DecimalFormat("####0.##");
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.kTrafficStatistics);
		setContentView(R.layout.data_statistics_layout);
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		initActionBar();
		
		network_today_flow_textview = $(R.id.network_today_flow_textview);
		network_month_flow_textview = $(R.id.network_month_flow_textview);
		network_history_flow_textview = $(R.id.network_history_flow_textview);
		wifi_today_flow_textview = $(R.id.wifi_today_flow_textview);
		wifi_month_flow_textview = $(R.id.wifi_month_flow_textview);
		wifi_history_flow_textview = $(R.id.wifi_history_flow_textview);
		clear_data_textview = $(R.id.clear_data_textview);
		clear_data_textview.setOnClickListener(this);
		bindCountService();
	}
	
	/**
	 * Wraps findViewById with an unchecked cast so callers can assign the result to any View
	 * subtype; a wrong target type fails with ClassCastException at the assignment.
	 */
	public <T extends View> T $(int id) {
		return (T) findViewById(id);
	}
	
	private void bindCountService(){
		// Starting the service before binding it keeps the service running after this activity
		// unbinds in onDestroy.
		startService(new Intent(this, FlowCountService.class));
		sc = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
			}
			public void onServiceConnected(ComponentName name, IBinder service) {
				sBinder = (FlowCountService.SimpleBinder) service;
				// The first refresh happens here rather than in onCreate, because the binder only
				// exists once the connection is made.
				refresh();
			}
		};
		bindService(new Intent(this, FlowCountService.class), sc, Context.BIND_AUTO_CREATE);
	}
	
	protected void onResume() {
		super.onResume();
		// Skips the first resume, which comes before the service connects; later resumes read the
		// counters again.
		if (sBinder != null) refresh();
	}
	
	/**
	 * Runs three queries that all end now: one from today's start, one from the month's start and
	 * one from 0 for all history. Only this app's package entry is read from each map. Non-mobile
	 * traffic is transmit minus transmitMobile, so 5,000,000 bytes in total with 3,000,000 on
	 * mobile shows 2,000,000 bytes under Wi-Fi.
	 */
	private void refresh(){
		long end = System.currentTimeMillis();
		Calendar todayStart = PickTimeUtil.getDayStart(0);
		long start = todayStart.getTimeInMillis();
		HashMap<String, FlowCountService.TransmitData> todayMap = sBinder.queryAppFlowByMs(start, end);
		FlowCountService.TransmitData d = todayMap.get(getApplicationInfo().packageName);
		
		if (d != null) {
			network_today_flow_textview.setText(getDataStr(d.transmitMobile));
			wifi_today_flow_textview.setText(getDataStr(d.transmit - d.transmitMobile));
		} else {
			network_today_flow_textview.setText(KB0);
			wifi_today_flow_textview.setText(KB0);
		}
		
		Calendar monthStart = PickTimeUtil.getMonthStart(0);
		start = monthStart.getTimeInMillis();
		HashMap<String, FlowCountService.TransmitData> monthMap = sBinder.queryAppFlowByMs(start, end);
		d = monthMap.get(getApplicationInfo().packageName);
		if (d != null) {
			network_month_flow_textview.setText(getDataStr(d.transmitMobile));
			wifi_month_flow_textview.setText(getDataStr(d.transmit - d.transmitMobile));
		} else {
			network_month_flow_textview.setText(KB0);
			wifi_month_flow_textview.setText(KB0);
		}
		
		start = 0;
		HashMap<String, FlowCountService.TransmitData> historyMap = sBinder.queryAppFlowByMs(start, end);
		d = historyMap.get(getApplicationInfo().packageName);
		if (d != null) {
			network_history_flow_textview.setText(getDataStr(d.transmitMobile));
			wifi_history_flow_textview.setText(getDataStr(d.transmit - d.transmitMobile));
		} else {
			network_history_flow_textview.setText(KB0);
			wifi_history_flow_textview.setText(KB0);
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		// unbindService throws if the connection is not bound, so the exception is only logged and
		// destruction carries on.
		try {
			unbindService(sc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initActionBar() {
		ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
		btn_action_left.setImageResource(R.drawable.back_selector);
		btn_action_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataStatisticsActivity.this.finish();
			}
		});
		
		ImageButton btn_action_right = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
		btn_action_right.setVisibility(View.GONE);
		
		TextView tv_title = (TextView)getActionBar().getCustomView().findViewById(R.id.action_title_text);
		tv_title.setText(getTitle());
	}

	/**
	 * Does nothing until the service is bound. The refresh right after showSheet does not wait for
	 * the user's choice, which arrives later through onClick(int).
	 */
	public void onClick(View v) {
		if (sBinder == null) return;
		ActionSheet.showSheet(this, this, null);
		refresh();
	}
	
	@Override
	public void onClick(int whichButton) {
		// Only button index 0 clears the counters; any other index leaves the data as it is.
		if(whichButton == 0){
			sBinder.clean();
			refresh();
		}
	}
	
	/**
	 * Picks the unit by thresholds of 2^20 and 2^30 bytes. For example, 1536 gives 1.5 KB, 2621440
	 * gives 2.5 MB, and 1073741824 or more is shown in GB. Values under 1024 still print in KB, so
	 * 512 gives 0.5 KB.
	 */
	public String getDataStr(float dataB) {
		String dataStr;
		if (dataB < 1048576) {
			float dataK = dataB / 1024f;
			dataStr = fnum.format(dataK) + " KB";
		} else if (dataB < 1073741824) {
			float dataM = dataB / 1024f / 1024f;
			dataStr = fnum.format(dataM) + " MB";
		} else {
			float dataG = dataB / 1024f / 1024f / 1024f;
			dataStr = fnum.format(dataG) + " GB";	
		}
		
		return dataStr;
	}
}
