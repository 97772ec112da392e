/*
 * Shows the alarm at the head of the shared queue MonitorApp.mBeanCollections.alarList while
 * looping an alarm sound. "View" opens MainActivity for the alarm's device, builds a DeviceInfo
 * from the matching device bean, posts it over EventBus after a one-second delay, then removes the
 * alarm and closes. "Cancel" removes the alarm, then shows the next one, or releases the sound and
 * closes when the queue is empty. The Back key also drops the head alarm. showMessage is true from
 * init until onDestroy.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.AlarmMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public class MessageActivity extends Activity {

	private final String TAG = "MessageActivity";
	private TextView JBInfoType;
	private TextView JBInfoTime;
	private TextView JBInfoDev;

	/**
	 * Public and static so other code can tell whether this alarm screen is currently showing; it
	 * is set in init and cleared in onDestroy.
	 */
	public static boolean showMessage = false;

	String alarminfo;
	String recordName;
	String channelId;
	String alarmTime;
	String gid = "";
	String type;
	/**
	 * Bound once, when the class loads, to the same list object that MonitorApp holds, so removals
	 * here and additions elsewhere act on one queue.
	 */
	static private LinkedList<AlarmMessage> alarList = MonitorApp.mBeanCollections.alarList;
	MediaPlayer alarmAudio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_message2);

		getWidget();
		// init runs before the intent extras are read, so what is displayed comes from the queue
		// head, not from the extras.
		init();
		
		Intent getAlarmIntent = getIntent();
		alarminfo = getAlarmIntent.getStringExtra("alarminfo");
		recordName = getAlarmIntent.getStringExtra("recordName");
		channelId = getAlarmIntent.getStringExtra("channelId");
		alarmTime = getAlarmIntent.getStringExtra("alarmTime");
		gid = getAlarmIntent.getStringExtra("gid");
		type = getAlarmIntent.getStringExtra("type");

	}

	private void getWidget() {

		JBInfoType = (TextView) this.findViewById(R.id.JBInfo_type);
		JBInfoTime = (TextView) this.findViewById(R.id.JBInfo_time);
		JBInfoDev = (TextView) this.findViewById(R.id.JBInfo_device);
	}

	private void init() {

		showMessage = true;
		// 报警音效
		alarmAudio = MediaPlayer.create(this, R.raw.alarm);
		// MediaPlayer.create returns null when the sound cannot be prepared; the alarm screen
		// still works, just silently.
		if(alarmAudio != null){
    		alarmAudio.setLooping(true);
    		alarmAudio.start();
		}
    		
		
		//取第一个报警作为界面显示
		final AlarmMessage alarmMessage = alarList.getFirst();
		if (alarmMessage != null) {
			JBInfoType.setText(alarmMessage.type());
			JBInfoTime.setText(alarmMessage.alarmTime());
			JBInfoDev.setText("From " + alarmMessage.gid());
			Button seeJBButton = (Button) findViewById(R.id.seeJB);
			seeJBButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads the head again at click time, because "cancel" may have advanced the
					// queue since the screen was first filled.
					final AlarmMessage alarmMessage = alarList.getFirst();
					Bundle bundle = new Bundle();
					bundle.putString("comfrom", "alarm");
					bundle.putString("gid", alarmMessage.gid());
					
					Intent intent = new Intent(MessageActivity.this, MainActivity.class);
					intent.putExtras(bundle);
					MessageActivity.this.startActivity(intent);
					
					LogUtil.v(MonitorApp.tag, "gid="+alarmMessage.gid());
					
					final ArrayList<DeviceInfo> selectedChildren = new ArrayList<DeviceInfo>();
					final DeviceInfo child = new DeviceInfo();
					// A linear search picks the first device whose devno equals the alarm's gid;
					// with no match, an empty list is still posted. The channel id is parsed with
					// Integer.valueOf.
					for(BeanCollections.DeviceBean bean : MonitorApp.mBeanCollections.dlist){
						if(bean.devno.equals(alarmMessage.gid())){
							child.setChannel(Integer.valueOf(alarmMessage.channelId()));
							child.setDevname(bean.devname);
							child.setDevuser(bean.devuser);
							child.setDevpwd(bean.devpwd);
							child.setDevno(bean.devno);
							child.setGidtype(bean.gidtype);
							selectedChildren.add(child);
							LogUtil.v(MonitorApp.tag, "devname="+child.getDevname()+" devno = "+child.getDevno());
							break;
						}
					}
					// Give MainActivity time to start before posting the selected device
					new Thread(){
						public void run(){
							SystemClock.sleep(1000);
							EventBus.getDefault().post(selectedChildren);
						}
					}.start();
					
					// The handled alarm is removed only after MainActivity has been started and
					// the delayed post scheduled.
					alarList.removeFirst();
					finish();
				}
			});
			Button caneJBButton = (Button) findViewById(R.id.caneJB);
			caneJBButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					alarList.removeFirst();
					//刷新下一条报警提示
					if(alarList==null||alarList.size()==0){
						if (alarmAudio != null){
							alarmAudio.release();
							alarmAudio = null;
						}
						finish();
					}else {
						// The sound keeps looping while further alarms remain; it is released only
						// when the queue empties or the activity is destroyed.
						AlarmMessage alarmMsg = alarList.getFirst();
						
						JBInfoType.setText(alarmMsg.type());
						JBInfoTime.setText(alarmMsg.alarmTime());
						JBInfoDev.setText("From " + alarmMsg.gid());
					
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// pollFirst returns null on an empty queue instead of throwing, and the key is still
			// passed on to super after finish().
			alarList.pollFirst();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Exits through "view" or Back do not release the player, so it is released here.
		if (alarmAudio != null){
			alarmAudio.release();
			alarmAudio = null;
		}
		Log.d(TAG, "onDestroy");
		showMessage = false;
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

}
