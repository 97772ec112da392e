package com.jaldezo.monitor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.AlarmMessage;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The alarm screen: the alarms of MonitorApp.mBeanCollections.alarList, newest first. That list is
 * a queue that new alarms join at its end, so it is shown from the end; it is read again each time
 * the screen comes back (an alarm's own screen covers this one).
 */
public class FragmentAlarm extends FragmentWithListener {
	/**
	 * This is a copy of the shared queue, so reversing it leaves the queue's order alone.
	 */
	private final ArrayList<AlarmMessage> alarms = new ArrayList<AlarmMessage>();

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return alarms.size();
		}

		@Override
		public Object getItem(int position) {
			return alarms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The ids are positions, so they hold only until the next onResume reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
			AlarmMessage alarm = alarms.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(alarm.type());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(alarm.alarmTime() + "  "
					+ parent.getContext().getString(R.string.alarm_from, alarm.gid(), alarm.channelId()));
			return convertView;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
		ListView list = (ListView) rootView.findViewById(R.id.alarm_list);
		list.setEmptyView(rootView.findViewById(R.id.alarm_empty_text));
		list.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		alarms.clear();
		alarms.addAll(MonitorApp.mBeanCollections.alarList);
		// The newest alarm is at the queue's end, so reversing it puts that alarm first.
		Collections.reverse(alarms);
		adapter.notifyDataSetChanged();
	}
}
