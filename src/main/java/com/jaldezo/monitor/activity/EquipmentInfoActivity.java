/*
 * Shows one camera's settings and lets the user add a new camera or edit an existing one. With
 * nobody logged in, the device goes into the local device store; otherwise it goes to the server
 * protocol. onCreate picks the mode from the "dev" extra and fills the fields, and the action
 * bar's right button switches between viewing and editing. On save, onClick checks the fields and
 * calls one of four save paths, which report by posting an InnerBean on EventBus that
 * onEventMainThread handles while the screen is resumed. The channel count can also be read from
 * the camera through a GlnkChannel callback, with a watcher thread posting a timeout event.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.PhoneUtil;
import com.jaldezo.monitor.util.ToastUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileValues;
import common.utils.DButils;

import de.greenrobot.event.EventBus;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.ArrayList;
import java.util.LinkedList;

public class EquipmentInfoActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Counted down once per second by the watcher thread in autoGetChannel, which resets it to 15
	 * each time it starts; every running watcher shares this one counter.
	 */
	private int waitChannelAutoGetTime = 15;// 自动获取通道总数,最长等待时间
	private DialogUtil mPdWait;
	private BeanCollections.AddDeviceBean addDevice;
	private BeanCollections.EditDeviceBean editDevice;
	/**
	 * Worker for the background save paths. Each path starts a new one only when none exists or
	 * the last one has finished, so a repeat tap while a save runs is ignored.
	 */
	private Thread processThread;
	/**
	 * Device passed in the "dev" extra. Null means the screen adds a new device; the back key, the
	 * action bar back button and the save dispatch all choose their branch on this.
	 */
	BeanCollections.DeviceBean devBean;
	ArrayList<DeviceBean> deviceList;
	ArrayList<DeviceBean> olddevicelist;
	ImageButton btn_action_right;
	ImageButton barcodeButton, networkButton;
	TextView	start_liveview;
	TextView deviceregtype_textview;
	TableRow deviceedit_uid_row;
	TableRow deviceedit_ipdomain_address_row;
	TableRow deviceedit_ddns_marker_row;
	TableRow deviceedit_ipdomain_port_row;
	EditText deviceedit_uid_editview;
	EditText deviceedit_device_name_editview;
	EditText deviceedit_ipdomain_address_editview;
	EditText deviceedit_ddns_marker_editview;
	EditText deviceedit_ipdomain_port_editview;
	EditText deviceedit_username_editview;
	EditText deviceedit_password_editview;
	EditText deviceedit_channel_num_editview;
	TextView deviceedit_channel_num_auto_get_txt;
	TextView deviceedit_device_alarm_textview;
	/**
	 * Localized labels for the alarm switch. The switch state lives only as the text of the alarm
	 * TextView, and the save paths turn it into a flag by comparing it with these strings.
	 */
	public String kOpen;
	public String kClose;
	boolean isEditMode = false;// 是否为编辑模式
	public final static int REQUEST_CODE_ERWEIMA = 201;// 二维码识别
	public static final int REQUEST_CODE_LAN_SEARCH = 202;
	/**
	 * Set true by onAuthorized on the connection's callback thread once a count has arrived. The
	 * watcher loop reads it to stop waiting early, and it is cleared before each new request.
	 */
	private boolean autoGetChannelNum = false;
	/**
	 * Channel of the latest auto-get request. onAuthorized reads the device info from it, and it
	 * is stopped and released when replaced or when the screen is destroyed.
	 */
	private GlnkChannel currentChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	

		// Whether extras are present decides the title; devBean then holds whatever the "dev"
		// extra contains.
		Bundle bundle3 = this.getIntent().getExtras();	  
		if (bundle3 != null)
		{
			devBean = (DeviceBean) bundle3.getSerializable("dev");
			setTitle(getString(R.string.kDeviceInfo));
		}
		else
		{
			setTitle(getString(R.string.kAddDevice));
		}
		mPdWait=new DialogUtil(this);
		// The content view and the custom action bar view must be set before initActionBar and the
		// findViewById calls below, because those look views up inside them.
		setContentView(R.layout.localdevice_info_activity);
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);     
		getActionBar().setDisplayShowCustomEnabled(true);  
		initActionBar();

		start_liveview=(TextView)findViewById(R.id.deviceedit_startlive_button);
		start_liveview.setOnClickListener(this);
		deviceregtype_textview = (TextView) findViewById(R.id.deviceedit_deviceregtype_textview);
		deviceregtype_textview.setOnClickListener(this);
		deviceedit_uid_row = (TableRow)findViewById(R.id.deviceedit_uid_row);
		deviceedit_ipdomain_address_row = (TableRow)findViewById(R.id.deviceedit_ipdomain_address_row);
		deviceedit_ddns_marker_row = (TableRow)findViewById(R.id.deviceedit_ddns_marker_row);
		deviceedit_ipdomain_port_row = (TableRow)findViewById(R.id.deviceedit_ipdomain_port_row);
		deviceedit_uid_editview = (EditText) findViewById(R.id.deviceedit_uid_editview);
		deviceedit_device_name_editview = (EditText) findViewById(R.id.deviceedit_device_name_editview);
		deviceedit_ipdomain_address_editview = (EditText) findViewById(R.id.deviceedit_ipdomain_address_editview);
		deviceedit_ddns_marker_editview = (EditText) findViewById(R.id.deviceedit_ddns_marker_editview);
		deviceedit_ipdomain_port_editview = (EditText) findViewById(R.id.deviceedit_ipdomain_port_editview);
		deviceedit_username_editview = (EditText) findViewById(R.id.deviceedit_username_editview);
		deviceedit_password_editview = (EditText) findViewById(R.id.deviceedit_password_editview);
		deviceedit_channel_num_editview = (EditText) findViewById(R.id.deviceedit_channel_num_editview);
		deviceedit_channel_num_auto_get_txt = (TextView)findViewById(R.id.deviceedit_channel_num_auto_get_txt);
		deviceedit_device_alarm_textview = (TextView) findViewById(R.id.deviceedit_device_alarm_textview);
		deviceedit_channel_num_editview.setOnClickListener(this);
		deviceedit_channel_num_auto_get_txt.setOnClickListener(this);
		deviceedit_device_alarm_textview.setOnClickListener(this);
		barcodeButton = (ImageButton) findViewById(R.id.device_barcode_btn);
		networkButton = (ImageButton) findViewById(R.id.device_wifi_btn);	
		barcodeButton.setOnClickListener(this);
		networkButton.setOnClickListener(this);
		kOpen=getString(R.string.kOpen);
		kClose=getString(R.string.kClose);

		if (devBean != null)// 编辑设备
		{
			barcodeButton.setVisibility(View.GONE);
			networkButton.setVisibility(View.GONE);
			start_liveview.setVisibility(View.VISIBLE);
			// An existing device's registration type comes from gidtype. "1" shows GID with the
			// devno in the UID field; anything else shows IP, whose devno is host and port joined
			// by a colon.
			deviceregtype_textview.setText(devBean.gidtype.equals("1")?"GID":"IP");
			if(devBean.gidtype.equals("1")){
				
				deviceedit_uid_editview.setText(devBean.devno);
			}
			else{
				// The split must give exactly two parts to fill the fields. A devno "h:8000" gives
				// "h" and "8000"; a devno with no colon, or with more than one, leaves both fields
				// empty.
				String[] ip_pot = devBean.devno.split(":");
				if(ip_pot != null && ip_pot.length ==2){
					deviceedit_ipdomain_address_editview.setText(ip_pot[0]);
					deviceedit_ipdomain_port_editview.setText(ip_pot[1]);
				}
			}
			deviceedit_device_name_editview.setText(devBean.devname);
			deviceedit_username_editview.setText(devBean.devuser);
			deviceedit_password_editview.setText(devBean.devpwd);
			deviceedit_channel_num_editview.setText(devBean.chanums);
			deviceedit_device_alarm_textview.setText(devBean.pushflag.equals("1")?kOpen:kClose);
			// Existing devices open read-only. This call also disables the registration type and
			// UID fields, and a later switch to edit mode leaves them disabled because
			// updateItemState(true,true) skips them.
			setEditMode(false);
		}
		else
		{
			// A new device starts in edit mode with GID type, one channel and the alarm off.
			// updateItemState(true,true) leaves the registration type and UID fields as the layout
			// defines them.
			setEditMode(true);
			deviceregtype_textview.setText("GID");
			deviceedit_channel_num_editview.setText("1");
			deviceedit_device_alarm_textview.setText(getString(R.string.kClose));
		}
		// Hides the rows of the registration type not in use. The type dialog in onClick later
		// toggles the UID, address and port rows.
		if(deviceregtype_textview.getText()=="IP"){
			deviceedit_uid_row.setVisibility(View.GONE);
		}
		else if(deviceregtype_textview.getText()=="GID"){
			deviceedit_ipdomain_address_row.setVisibility(View.GONE);
			deviceedit_ddns_marker_row.setVisibility(View.GONE);
			deviceedit_ipdomain_port_row.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires the custom action bar. The left button leaves the screen, at once for an existing
	 * device and after a confirmation for a new one, the same as the back key in onKeyDown. The
	 * right button is the edit/save toggle handled by onClick, and setEditMode swaps its icon.
	 */
	private void initActionBar()
	{
		ImageButton btn_action_left = (ImageButton)getActionBar().getCustomView().findViewById(R.id.action_left_bto);
		btn_action_left.setImageResource(R.drawable.back_selector);
		btn_action_left.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				if(devBean!=null){
					finish();
				}
				else{

					quitToAdd();
				}
			}
		});
		btn_action_right = (ImageButton)getActionBar().getCustomView().findViewById(R.id.action_right_bto);
		btn_action_right.setImageResource(R.drawable.device_edit_s);
		btn_action_right.setOnClickListener(this);
		TextView tv_title = (TextView)getActionBar().getCustomView().findViewById(R.id.action_title_text);
		tv_title.setText(getTitle());
	}


	/**
	 * Enables or disables the input fields together; with isEdit true, the registration type and
	 * UID fields keep their state. The auto-get link is visible only while the fields are enabled,
	 * so channel detection is offered only during editing.
	 */
	private void updateItemState(boolean enable,boolean isEdit)
	{
		if(!isEdit){//是否是编辑状态，编辑状态不需要修改注册方式和gid。
			deviceregtype_textview.setEnabled(enable);
			deviceedit_uid_editview.setEnabled(enable);
		}
		deviceedit_username_editview.setEnabled(enable);
		deviceedit_password_editview.setEnabled(enable);
		deviceedit_channel_num_editview.setEnabled(enable);
		deviceedit_ipdomain_address_editview.setEnabled(enable);
		deviceedit_ipdomain_port_editview.setEnabled(enable);
		deviceedit_device_name_editview.setEnabled(enable);
		deviceedit_device_alarm_textview.setEnabled(enable);
		if(enable)
		{
			deviceedit_channel_num_auto_get_txt.setVisibility(View.VISIBLE);				
		}
		else
		{
			deviceedit_channel_num_auto_get_txt.setVisibility(View.GONE);
		}
	}

	/**
	 * isEditMode is set before the playing check, so while the close-playback dialog is open the
	 * screen already counts as editing. Cancelling sets the flag back to false; confirming stops
	 * playback in both fragments and enables the fields.
	 */
	private void setEditMode(boolean _isEditMode)
	{
		isEditMode = _isEditMode;
		if (isEditMode)
		{
			if (devBean != null && 
					(FragmentPreview.isDevicePlaying(devBean.devno) || FragmentPlayback.isDevicePlaying(devBean.devno)) )
			{
				alertCloseDialog();
			}
			else
			{
				btn_action_right.setImageResource(R.drawable.device_save_s);
				updateItemState(true,true);
			}
		}
		else
		{ 
			btn_action_right.setImageResource(R.drawable.device_edit_s);
			updateItemState(false,false);
		}
	}

	private void alertCloseDialog()
	{
		new AlertDialog.Builder(this).setTitle(getString(R.string.App_Name))
		.setMessage(getString(R.string.kClosePlayDevice))
		.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both fragments are closed, whichever one was playing this device, before the
				// fields become editable.
				FragmentPreview.closePlayingDevice();
				FragmentPlayback.closePlayingDevice();
				
				btn_action_right.setImageResource(R.drawable.device_save_s);
				updateItemState(true,true);
			}
		}).setNegativeButton(getString(R.string.kCancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				isEditMode = false;
			}
		}).show();
	}

	/**
	 * Shows a validation or input message in a dialog whose only button dismisses it.
	 */
	private void alertMsg(String  msg)
	{
		new AlertDialog.Builder(this).setTitle(getString(R.string.kPrompt))
		.setIcon(android.R.drawable.ic_lock_power_off).setMessage(msg)
		.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
	}
	/**
	 * Saves an edit to the local device store on the main thread, since onClick calls it directly.
	 * Every stored entry whose UID, or host:port, equals the device's devno before the edit
	 * receives the field values, and the last such entry is saved and mirrored into oldlist. If no
	 * entry matches, no wait dialog is shown and no event is posted.
	 */
	private void editDeviceForDataBase() {
		
		FileValues.initFileValues(this);
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		deviceMgr.setContext(getApplicationContext());
		// Loads the store only when the shared manager has not loaded it yet.
		if (!deviceMgr.isLoaded()) {
			deviceMgr.loadStoreAll();
		} else {
			Log.e("", "do not load device");
		}
		EyeDeviceInfo resultInfo = null;
		LinkedList<EyeDeviceInfo> devices = deviceMgr.findAllAtList();
		for (EyeDeviceInfo info : devices) {

			if (devBean.devno.equals(info.getUID()) || devBean.devno.equals(info.getHost() +":"+info.getPort())){
				info.setDid(devBean.did);
				info.setDeviceName(deviceedit_device_name_editview.getText().toString());
				info.setUser(deviceedit_username_editview.getText().toString());
				info.setPassword(deviceedit_password_editview.getText().toString());
				// The count is stored as a byte. The range check in onClick keeps it within 1..64,
				// so "64" becomes 64 and stays below the byte limit of 127.
				info.setChanTotal(Integer.valueOf(deviceedit_channel_num_editview.getText().toString()).byteValue());
				if (info.getPassword()==null) {
					info.setPassword("");
				}
				// For a GID device the UID field replaces the did set above. For an IP device,
				// host and port are taken from their fields, with the port parsed as an integer.
				if((deviceregtype_textview.getText().toString()).equals("GID")){
					info.setDid(deviceedit_uid_editview.getText().toString());
				}
				else{
					info.setHost(deviceedit_ipdomain_address_editview.getText().toString());
					info.setPort(Integer.valueOf(deviceedit_ipdomain_port_editview.getText().toString()));
				}
				String pushFlag = deviceedit_device_alarm_textview.getText().toString();
				// A label that matches neither kOpen nor kClose leaves the stored alarm flag
				// unchanged.
				if (pushFlag.equals(kOpen)) {
					info.setAlarmOpen(1);
				} else if (pushFlag.equals(kClose)) {
					info.setAlarmOpen(0);
				}
				resultInfo = info;
				mPdWait.showDialog();		

			}
		}
		if (resultInfo != null) {
			// On a name clash it posts code 7, the same code editDevice posts from its own name
			// check, and nothing is saved.
			if (isDeviceNameExist(resultInfo)) {
				EventBus.getDefault().post(new InnerBean(0, 7));
			}else{
				// The table keeps a device under its name: the row under the old name goes first.
				String name = resultInfo.getDeviceName();
				resultInfo.setDeviceName(devBean.devname);
				deviceMgr.removeDeviceInfo(devBean.devname);
				devices.add(resultInfo);
				resultInfo.setDeviceName(name);
				deviceMgr.saveStore(resultInfo.getDeviceName());
				deviceMgr.updataDeviceList();
				if(MonitorApp.mBeanCollections.oldlist!=null){
					// The in-memory list is matched by the old devno. For an IP device the devno
					// itself is rewritten to the new host:port, and an Integer 1 event, the same
					// one the local add posts, goes out for each matched entry.
					for(DeviceBean device:MonitorApp.mBeanCollections.oldlist){
						if(device.devno.equals(devBean.devno)){
							device.devname = resultInfo.getDeviceName();
							device.devuser = resultInfo.getUser();
							device.devpwd = resultInfo.getPassword();
							device.chanums = Integer.valueOf(resultInfo.getChanTotal()).toString();
							if((deviceregtype_textview.getText().toString()).equals("GID")){
								device.did = resultInfo.getDid();
							}
							else{
								device.devno = resultInfo.getHost() +":"+resultInfo.getPort();
							}
							EventBus.getDefault().post(new Integer(1));
						}
					}
				}
				// Handled by onEventMainThread, which dismisses the wait dialog shown above and
				// finishes the screen on SUCCESS.
				EventBus.getDefault().post(new InnerBean(0, ResultCollections.EditDevice.SUCCESS));
				
				
			}
		}
	
	}
	
	/**
	 * A name counts as a duplicate only when another device, with a different devno, already uses
	 * it. The device under edit is known by its devno before the edit (an IP camera has no UID).
	 */
	private boolean isDeviceNameExist(EyeDeviceInfo resultInfo) {
		boolean isExist = false;
		for (DeviceBean device:MonitorApp.mBeanCollections.oldlist) {
			if(resultInfo.getDeviceName().equals(device.devname) && !devBean.devno.equals(device.devno)){
				isExist = true;
				break;
			}
			
		}
		return isExist;
	}

	/**
	 * Checks the server list dlist, comparing each devno with the dev string the edit will send.
	 * Renaming to a name held by another devno gives true; keeping the device's own name gives
	 * false.
	 */
	private boolean isDeviceNameExist(BeanCollections.EditDeviceBean resultInfo) {
		boolean isExist = false;
		for (DeviceBean device:MonitorApp.mBeanCollections.dlist) {
			if(resultInfo.dname.equals(device.devname) && !resultInfo.dev.equals(device.devno)){
				isExist = true;
				break;
			}
			
		}
		return isExist;
	}

	/**
	 * Sends an edit to the server on processThread when someone is logged in. The request carries
	 * the original did and chaname plus the field values: gidtype "1" with the UID or "2" with
	 * host:port, and pushflag "1" only when the alarm label equals kOpen. The server's code, or 7
	 * on a name clash, is posted as a type 0 InnerBean.
	 */
	private void editDevice()
	{
		if(processThread == null || !processThread.isAlive()){
			processThread  = new Thread(){
				public void run() {
					BeanCollections.EditDeviceBean device = new BeanCollections.EditDeviceBean();
					device.ua=MonitorApp.loginInstance.ua;
					device.chaname=devBean.chaname;
					device.did = devBean.did;
					device.dname = deviceedit_device_name_editview.getText().toString();
					device.dchanums = deviceedit_channel_num_editview.getText().toString();
					device.duser = deviceedit_username_editview.getText().toString();
					device.dpwd = deviceedit_password_editview.getText().toString();

					if (device.dpwd == null) {
						device.dpwd = "";
					}
					if((deviceregtype_textview.getText().toString()).equals("GID")){
						device.gidtype="1";
						device.dev =deviceedit_uid_editview.getText().toString();
					}
					else{
						device.gidtype="2";
						device.dev =deviceedit_ipdomain_address_editview.getText().toString()+":"+deviceedit_ipdomain_port_editview.getText().toString();
					}

					String pushFlag = deviceedit_device_alarm_textview.getText().toString();
					if (pushFlag.equals(kOpen)) {
						device.pushflag = "1";
					} else {
						device.pushflag = "0";
					}
					device.remark="";
					// Kept in the field because the name check below reads it from there.
					editDevice = device;
					if (isDeviceNameExist(editDevice)) {
						EventBus.getDefault().post(new InnerBean(0, 7));
					}else{
						
						int ret = ProtocolInteractive.getInstance().editDevice(device);
						EventBus.getDefault().post(new InnerBean(0, ret));
					}
					
				}
			};
			processThread.start();
			// The wait dialog is shown on the main thread right after the worker starts;
			// onEventMainThread dismisses it when the posted result arrives.
			mPdWait.showDialog();	
		}
	}
	
	/**
	 * Adds a device to the local store on processThread when nobody is logged in. It builds a
	 * DeviceBean with empty comid and did and rejects it if oldlist already holds its name or
	 * devno. Otherwise it appends the bean to oldlist and to the store, then posts a type 1 result
	 * carrying the devno.
	 */
	private void addDeviceForDataBase() {
		if(processThread == null || !processThread.isAlive()){
			processThread  = new Thread(){
				public void run() {
					BeanCollections.DeviceBean deviceBean = new BeanCollections.DeviceBean();
					deviceBean.comid = "";
					deviceBean.did = ""; 
					deviceBean.devname = deviceedit_device_name_editview.getText().toString();
					deviceBean.chanums = deviceedit_channel_num_editview.getText().toString();
					deviceBean.devuser = deviceedit_username_editview.getText().toString();
					deviceBean.devpwd = deviceedit_password_editview.getText().toString();
					if((deviceregtype_textview.getText().toString()).equals("GID")){
						deviceBean.gidtype="1";
						deviceBean.devno =deviceedit_uid_editview.getText().toString();
					}
					else{
						deviceBean.gidtype="2";
						deviceBean.devno =deviceedit_ipdomain_address_editview.getText().toString()+":"+deviceedit_ipdomain_port_editview.getText().toString();
					}

					String pushFlag = deviceedit_device_alarm_textview.getText().toString();
					if (pushFlag.equals(kOpen)) {
						deviceBean.pushflag = "1";
					} else {
						deviceBean.pushflag = "0";
					}
					boolean deviceExist = false;

					// Entries are checked in order, name before devno for each, and the first hit
					// ends the scan. If entry A shares the devno and a later entry B shares the
					// name, the devno code is posted because A is reached first.
					for (DeviceBean data:MonitorApp.mBeanCollections.oldlist) {
						if(data.devname.equals(deviceBean.devname))
						{	EventBus.getDefault().post(new InnerBean(1, 8));
						deviceExist = true;
						break;
						}
						if(data.devno.equals(deviceBean.devno))
						{	EventBus.getDefault().post(new InnerBean(1, ResultCollections.AddDevice.DEVICE_HAS_ADD));
						deviceExist = true;
						break;
						}

					}
					if(!deviceExist){			


						MonitorApp.mBeanCollections.oldlist.add(deviceBean);
						EventBus.getDefault().post(new Integer(1));
						EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
						deviceMgr.setContext(getApplicationContext());
						if (!deviceMgr.isLoaded()) {
							deviceMgr.loadStoreAll();
						} else {
							Log.e("", "do not load device");
						}
						deviceMgr.findAllAtList().add(DButils.beanToInfo(deviceBean));
						boolean isSaveSuccess = deviceMgr.saveStore(deviceBean.devname);
						// The result is 1 when saveStore reports success and 2 otherwise; the
						// in-memory lists keep the device either way.
						int i = 2;
						if(isSaveSuccess){
							i=1;
						}
						//更新数据库设备列表数据
						deviceMgr.updataDeviceList();
						EventBus.getDefault().post(new InnerBean(1, i, deviceBean.devno));
					}
				}
			};
			processThread.start();
			mPdWait.showDialog();	

		}
	}
	
	/**
	 * Server version of the add. The login check runs on the main thread and shows a message
	 * instead of starting a worker. The duplicate scan uses dlist rather than oldlist, and
	 * ProtocolInteractive.addDevice then returns the code posted as a type 1 result with the dev
	 * string.
	 */
	private void addDevice()
	{
		if(processThread == null || !processThread.isAlive()){
			if(MonitorApp.loginInstance==null){
				MonitorApp.showMessage(getString(R.string.kNoLogin_pleaseLoginFirst));
			}
			else{

				processThread  = new Thread(){
					public void run() {
						BeanCollections.AddDeviceBean device = new BeanCollections.AddDeviceBean();

						device.ua=MonitorApp.loginInstance.ua;
						device.chaname="";
						device.dname = deviceedit_device_name_editview.getText().toString();
						device.dchanums = deviceedit_channel_num_editview.getText().toString();
						device.duser = deviceedit_username_editview.getText().toString();
						device.dpwd = deviceedit_password_editview.getText().toString();
						if((deviceregtype_textview.getText().toString()).equals("GID")){
							device.gidtype="1";
							device.dev =deviceedit_uid_editview.getText().toString();
						}
						else{
							device.gidtype="2";
							device.dev =deviceedit_ipdomain_address_editview.getText().toString()+":"+deviceedit_ipdomain_port_editview.getText().toString();
						}
						String pushFlag = deviceedit_device_alarm_textview.getText().toString();
						if (pushFlag.equals(kOpen)) {
							device.pushflag = "1";
						} else {
							device.pushflag = "0";
						}
						device.remark="";

						addDevice = device;
						boolean deviceExist = false;

						for (DeviceBean data:MonitorApp.mBeanCollections.dlist) {
							if(data.devname.equals(addDevice.dname))
							{	EventBus.getDefault().post(new InnerBean(1, 8));
							deviceExist = true;
							break;
							}
							if(data.devno.equals(addDevice.dev))
							{	EventBus.getDefault().post(new InnerBean(1, ResultCollections.AddDevice.DEVICE_HAS_ADD));
							deviceExist = true;
							break;
							}

						}
						if(!deviceExist){
							int ret = ProtocolInteractive.getInstance().addDevice(device);
							EventBus.getDefault().post(new InnerBean(1, ret, addDevice.dev));
						}
					}
				};
				processThread.start();
				mPdWait.showDialog();	

			}}
	}



	/**
	 * Result event passed from the save and auto-get paths to onEventMainThread. type selects the
	 * branch there: 0 is an edit result, 1 an add result and 2 the end of the auto-get wait.
	 * result indexes the message array shown, and info carries the devno of an add, empty
	 * otherwise.
	 */
	class InnerBean
	{
		int type;
		int result;
		String info;
		public InnerBean(int _type, int _result, String info)
		{
			type = _type;
			result = _result;
			this.info = info;
		}
		public InnerBean(int _type, int _result)
		{
			type = _type;
			result = _result;
			this.info = "";
		}

	}
	
	/**
	 * The barcode scanner and the LAN search both fill the UID field, from the extras "result" and
	 * "gid" respectively. A cancelled result, or one with no data, leaves the field unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_ERWEIMA) {
			if(resultCode == RESULT_OK) {
				if(data != null) {
					String result = data.getExtras().getString("result");
					LogUtil.v(MonitorApp.tag, "barcode result = " + result);
					deviceedit_uid_editview.setText(result);
				}
				
			}
		}else if (requestCode == REQUEST_CODE_LAN_SEARCH) {
			if (resultCode == RESULT_OK && data != null) {
				String result = data.getExtras().getString("gid");
				LogUtil.v(MonitorApp.tag, "barcode result = " + result);
				deviceedit_uid_editview.setText(result);
			}
		}
		
	}
	/**
	 * Subscribes only while resumed. InnerBean events posted while this screen is paused, for
	 * instance under the scanner or LAN search, are not delivered here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (currentChannel != null) {
			currentChannel.stop();
			currentChannel.release();
		}
	}

	/**
	 * Runs on the main thread for each InnerBean. Types 0 and 1 dismiss the wait dialog, show the
	 * message at index result of the edit or add result array, and close the screen on SUCCESS.
	 * After a successful add, only a devno of exactly 10 characters is passed to gClient.addGID;
	 * "h:8000", at 6 characters, is not.
	 */
	public void onEventMainThread(InnerBean bean)
	{
		if (bean.type == 1)
		{
			mPdWait.dismiss();
			MonitorApp.showMessage(R.array.add_device_result, bean.result);
			if (bean.result == ResultCollections.AddDevice.SUCCESS) {
				if (bean.info.length() == 10) {
					gClient.addGID(bean.info);
				}
				finish();
			}
		}
		else if (bean.type == 0)
		{
			mPdWait.dismiss();
			MonitorApp.showMessage(R.array.edit_device_result, bean.result);
			if (bean.result == ResultCollections.EditDevice.SUCCESS) {
				finish();
			}
		}
		else if (bean.type == 2)
		{
			mPdWait.dismiss();
			// The field was cleared when the request started, so "" means no count arrived during
			// the wait, and "0" is treated the same way. Either case falls back to 1 and shows the
			// failure message; any other count is kept.
			if (deviceedit_channel_num_editview.getText().toString().equals("0") ||  
					deviceedit_channel_num_editview.getText().toString().equals("")) {
				deviceedit_channel_num_editview.setText("1");
				MonitorApp.showMessage(getString(R.string.kAutoGetChannelFailed));
			}
		}
	}
	/**
	 * True only for empty text; whitespace counts as content, so " " passes.
	 */
	private boolean isNull(TextView editText) {
		if (editText.getText().toString() == null
				|| editText.getText().toString().length() == 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Opens a GlnkChannel using the entered address and credentials, and clears the channel field.
	 * A watcher thread then waits up to 15 s for onAuthorized to report the channel count, and
	 * posts a type 2 event either way. The channel of an earlier tap is stopped and released
	 * first, and the last one when the screen is destroyed.
	 */
	private void autoGetChannel()
	{
		final GlnkChannel channel = new GlnkChannel(new MySettingDataSource());
		String gid,regType,user,pwd;
		int gidType = 3;
		regType = deviceregtype_textview.getText().toString();
		if(regType.equals("GID")){
			gid = deviceedit_uid_editview.getText().toString();
		}else{
			gid = deviceedit_ipdomain_address_editview.getText().toString() + ":"
					+ deviceedit_ipdomain_port_editview.getText().toString();
		}

		if (isNull(deviceedit_username_editview)) {
			alertMsg(getString(R.string.kUserIsNull));
		} else {
			// Cleared before the start, so a flag left true by an earlier request cannot end the
			// new wait at once.
			autoGetChannelNum = false;
			user = deviceedit_username_editview.getText().toString();
			pwd = deviceedit_password_editview.getText().toString();
			channel.setMetaData(gid,user, pwd, 0,gidType, 0);
			channel.setModeChangeable(true);
			// The new channel is started before the previous one is stopped. Assigning
			// currentChannel right after means onAuthorized reads device info from the newest
			// request.
			channel.start();
			if (currentChannel != null) {
				currentChannel.stop();
				currentChannel.release();
			}
			currentChannel = channel;
			LogUtil.i(MonitorApp.tag, "request channel num,gid="+gid+" user="+user);						
			mPdWait.showDialog();	
			deviceedit_channel_num_editview.setText("");
			new Thread(){
				public void run() {
					waitChannelAutoGetTime = 15;
					// Post-decrement: the counter is tested at 15 down to 1, so at most 15 sleeps
					// of one second run. The loop leaves earlier once autoGetChannelNum is set.
					while (waitChannelAutoGetTime-- > 0 && !autoGetChannelNum) {
						SystemClock.sleep(1000);
					}
					EventBus.getDefault().post(new InnerBean(2, 0));
				}
			}.start();
		}
	}
	/**
	 * Connection callbacks for the auto-get channel. Only onAuthorized acts; the connection-state
	 * callbacks just log. On any result other than 1 nothing is set, so the watcher runs its full
	 * wait.
	 */
	class MySettingDataSource extends DataSourceListener2
	{
		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
			if (result == 1) {
				// The count comes from the device info under "channels". It is written into the
				// field on the main thread.
				final int chn = (Integer) currentChannel.getDeviceInfo().get("channels");
				autoGetChannelNum = true;
				runOnUiThread(new Runnable() {
					public void run() {
						deviceedit_channel_num_editview.setText(chn + "");
					}
				});
				LogUtil.i(MonitorApp.tag, " onAuthorized channel = " + chn);
			}else{
				LogUtil.i(MonitorApp.tag, " onAuthorized failed = " + result);
			}
		}
		@Override
		public void onRecvDevRecVersion(int recVersion, int nodeType) {		}
		@Override
		public void onConnected(int mode, String ip, int port) {
			super.onConnected(mode, ip, port);
			LogUtil.i(MonitorApp.tag, " onConnected");
		}

		@Override
		public void onConnecting() {
			super.onConnecting();
			LogUtil.i(MonitorApp.tag, " onConnecting");
		}

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			LogUtil.i(MonitorApp.tag, " onDisconnected");
		}
	};
	/**
	 * Asks before leaving the add screen: confirm finishes, cancel does nothing.
	 */
	private void quitToAdd(){
		new AlertDialog.Builder(this).setTitle(getString(R.string.App_Name))
		.setMessage(getString(R.string.kQuitToAddDevice))
		.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();

			}
		}).setNegativeButton(getString(R.string.kCancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).show();
	}
	/**
	 * Back is consumed (true) and handled like the action bar's back button; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if(devBean!=null){
				finish();
			}
			else{

				quitToAdd();
			}
			ret=true;
		}
		else{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.action_right_bto:{
			// In edit mode the right button saves after checking the fields in this order: name,
			// then GID prefix and presence or IP address and port, then user, then channel count.
			// The first failure shows its message and stops the save.
			if(isEditMode){
				if (isNull(deviceedit_device_name_editview)) {
					alertMsg(getString(R.string.kDeviceNameIsNull));
				} else {
					if((deviceregtype_textview.getText().toString()).equals("GID")){
						// The prefix test is case-sensitive: "bv" followed by anything passes,
						// "BV" does not.
						if(!(deviceedit_uid_editview.getText().toString().startsWith("bv")))
						{
							alertMsg(getString(R.string.kGIDIsNotSupport));
							break;

						}
					}

					if((deviceregtype_textview.getText().toString()).equals("GID")){
						if (isNull(deviceedit_uid_editview)) {
							alertMsg(getString(R.string.kGIDIsNull));
							break;
						}
					}
					else{
						if (isNull(deviceedit_ipdomain_address_editview)) {
							alertMsg(getString(R.string.kIPIsNull));
							break;
						}
						else if (isNull(deviceedit_ipdomain_port_editview)) {
							alertMsg(getString(R.string.kPort));
							break;
						}
					}
					if (isNull(deviceedit_username_editview)) {
						alertMsg(getString(R.string.kUserIsNull));
					} else {
						if (isNull(deviceedit_channel_num_editview)) {
							alertMsg(getString(R.string.kChannelNumIsNull));
						} else {
							// "16" passes; "0" or "65" shows the range message.
							int value = Integer.valueOf(deviceedit_channel_num_editview.getText().toString());

							if(value > 64 || value < 1){
								alertMsg(getString(R.string.kChannelNumRange));
							}
							else{
								// Without a login the save stays in the local store; otherwise it
								// goes to the server. In both cases devBean chooses between add
								// and edit.
								if(MonitorApp.loginInstance==null){

									if (devBean == null)
									{
										addDeviceForDataBase();
									}
									else
									{
										editDeviceForDataBase();
									}
								}
								else{

									if (devBean == null)
									{
										addDevice();
									}
									else
									{
										editDevice();
									}
								}
							}
						}
					}
				}
			}else{
				// Outside edit mode the same button only switches to editing; the save runs on a
				// later tap.
				setEditMode(!isEditMode);						
			}
		}
		break;
		case R.id.deviceedit_deviceregtype_textview:{
			// The dialog preselects the current type; for "GID" the loop stops at index 1.
			final String[] regType = { "IP","GID"};
			String curType = deviceregtype_textview.getText().toString();
			int i = 0;
			for (; i < regType.length; i++)
			{
				if (curType.equals(regType[i]))
				{
					break;
				}
			}
			new AlertDialog.Builder(this).setTitle(getString(R.string.kRegisterType))
			.setSingleChoiceItems(regType, i, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					deviceregtype_textview.setText(regType[which]);
					if(deviceregtype_textview.getText()=="IP"){
						deviceedit_uid_row.setVisibility(View.GONE);
						deviceedit_ipdomain_address_row.setVisibility(View.VISIBLE);
						deviceedit_ipdomain_port_row.setVisibility(View.VISIBLE);
					}
					else if(deviceregtype_textview.getText()=="GID"){
						deviceedit_ipdomain_address_row.setVisibility(View.GONE);
						deviceedit_ipdomain_port_row.setVisibility(View.GONE);
						deviceedit_uid_row.setVisibility(View.VISIBLE);
					}
					dialog.dismiss();
				}
			}).setNegativeButton(getString(R.string.kCancel), null).show();

		}
		break;
		case R.id.device_wifi_btn:{
			if (PhoneUtil.isWifi(EquipmentInfoActivity.this)) {
				Intent lanSearchIntent = new Intent();
				lanSearchIntent.setClass(this, LanSearchActivity.class);
				lanSearchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(lanSearchIntent, REQUEST_CODE_LAN_SEARCH);
			} else {
				ToastUtil.showToast(EquipmentInfoActivity.this,getString(R.string.kiswifi));
			}
		}break;
		case R.id.device_barcode_btn:{
			Intent openCameraIntent = new Intent();
			openCameraIntent.setClass(this, MipcaActivityCapture.class);
			openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(openCameraIntent, REQUEST_CODE_ERWEIMA);

		}
		break;
		case R.id.deviceedit_channel_num_editview:{
			// Index 6, the last of the seven entries, is the auto-get entry. A count not in the
			// list, such as "2", preselects index 0.
			final String[] channelList = { "1", "4", "8", "16", "32", "64",getString(R.string.kAutogetChannelNum) };
			int currentIndex = 0;
			for (int i = 0; i < channelList.length; i++)
			{
				if (deviceedit_channel_num_editview.getText().toString().equals(channelList[i]))
				{
					currentIndex = i;
					break;
				}
			}

			new AlertDialog.Builder(this).setTitle(getString(R.string.kChannelSelect))
			.setSingleChoiceItems(channelList, currentIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					if (which != 6)
					{
						deviceedit_channel_num_editview.setText(channelList[which]);
						dialog.dismiss();
					}
					else
					{
						autoGetChannel();
						dialog.dismiss();
					}
				}
			}).setNegativeButton(getString(R.string.kCancel), null).show();
		}
		break;
		case R.id.deviceedit_channel_num_auto_get_txt:{
			autoGetChannel();
		}break;
		case R.id.deviceedit_device_alarm_textview:{
			final String[] alarmSwitch = { kOpen, kClose };
			String msg = deviceedit_device_alarm_textview.getText().toString();
			// Any label other than kOpen preselects the Close entry.
			int pos = msg.equals(kOpen)?0:1;
			new AlertDialog.Builder(this).setTitle(getString(R.string.kAlarmSwitch))			
			.setSingleChoiceItems(alarmSwitch,pos, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deviceedit_device_alarm_textview.setText(alarmSwitch[which]);
					dialog.dismiss();
				}
			}).setNegativeButton(getString(R.string.kCancel), null).show();

		}break;
		case R.id.deviceedit_startlive_button:{
			// Builds one DeviceInfo per channel, indexes 0 to chanums-1, so chanums "4" gives
			// four. The screen finishes and MainActivity starts with pos 1. The list is posted on
			// EventBus from a thread that first sleeps 1 s, so the post follows the start of
			// MainActivity.
			final ArrayList<DeviceInfo> childList = new ArrayList<DeviceInfo>();
			for(int index = 0;index < Integer.valueOf(devBean.chanums);index++){
				DeviceInfo child = new DeviceInfo(devBean.devno, devBean.devname, devBean.devuser, devBean.devpwd, index, devBean.chaname, devBean.gidtype);				
				childList.add(child);
			}
			this.finish();
			Intent intent = new Intent(this,MainActivity.class);
			intent.putExtra("pos",1);
			this.startActivity(intent);

			new Thread(){
				public void run() {
					SystemClock.sleep(1000);
					EventBus.getDefault().post(childList);
				}
			}.start();
		}
		}
	}
	
}
