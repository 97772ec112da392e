/*
 * Shows the user's devices in a list and lets the user open or delete them. The list comes from
 * MonitorApp.mBeanCollections: the server list dlist (deviceList) when it is not null, otherwise
 * the local oldlist (olddevicelist). While the fragment is resumed, it and its adapter are
 * registered with EventBus. The fragment receives the Integer result of a server delete, and the
 * adapter receives DeviceStatus updates. A long press asks for confirmation. Server devices are
 * deleted on a worker thread that posts its result back through the bus. Local devices are removed
 * at once through EyeDeviceManager.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.EquipmentInfoActivity;
import com.jaldezo.monitor.interactive.BeanCollections.DeviceBean;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;

import common.device.EyeDeviceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 我的设备
 */
public class FragmentEquipment extends FragmentWithListener implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	LinearLayout no_info_layout;
	ArrayList<DeviceBean> deviceList;
	ArrayList<DeviceBean> olddevicelist;
	ListView listView;
	private EquipmentListAdapter equipmentAdapter;
	private DialogUtil mPdWait;
	private Thread processThread;
	private int delPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// These are the same list objects held by MonitorApp.mBeanCollections, so changes made to
		// them elsewhere show up here on the next redraw.
		deviceList = MonitorApp.mBeanCollections.dlist;
		olddevicelist = MonitorApp.mBeanCollections.oldlist;
		rootView = inflater.inflate(R.layout.fragment_equipment, container,
				false);
		initView(rootView);

		// The wait dialog is shown by delDevice and dismissed when the Integer result event
		// arrives.
		mPdWait = new DialogUtil(getActivity());
		return rootView;
	}

	private void initView(View view) {
		equipmentAdapter = new EquipmentListAdapter();
		listView = (ListView) view.findViewById(R.id.list_view_equipment);
		listView.setAdapter(equipmentAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		no_info_layout = (LinearLayout) view.findViewById(R.id.no_info_layout);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The fragment handles Integer delete results and the adapter handles DeviceStatus events.
		// Both must be unregistered in onPause to keep registration balanced.
		EventBus.getDefault().register(this);
		EventBus.getDefault().register(equipmentAdapter);
		
		// Without a login the empty-state panel follows the local list, and with a login it
		// follows deviceList. A null list and an empty list both show the panel.
		if (MonitorApp.loginInstance == null) {
			if (olddevicelist == null) {
				no_info_layout.setVisibility(View.VISIBLE);
			} else if (olddevicelist.size() == 0) {
				no_info_layout.setVisibility(View.VISIBLE);
			} else {
				no_info_layout.setVisibility(View.GONE);
			}
		} else {
			if (deviceList == null) {
				no_info_layout.setVisibility(View.VISIBLE);
			} else if (deviceList.size() == 0) {
				no_info_layout.setVisibility(View.VISIBLE);
			} else {
				no_info_layout.setVisibility(View.GONE);
			}
		}
		// Redraws so that changes made while the fragment was paused become visible.
		equipmentAdapter.notifyDataSetChanged();
		LogUtil.v(MonitorApp.tag,"onResume");
	}
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().unregister(equipmentAdapter);
	}
	/**
	 * Receives any Integer posted on the bus while the fragment is resumed, including the one from
	 * delDevice's worker thread. The wait dialog is always dismissed, but the list is redrawn only
	 * on SUCCESS.
	 */
	public void onEventMainThread(Integer result) {
		mPdWait.dismiss();
		if (result == ResultCollections.DelDevice.SUCCESS) {
			equipmentAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Unlike onItemClick, this attaches no "dev" extra to the intent.
		Intent intent = new Intent(getActivity(), EquipmentInfoActivity.class);
		startActivity(intent);
		LogUtil.v(MonitorApp.tag,"onClick");
	}
	
	/**
	 * Allows only one delete request at a time. If the previous thread is still alive, the call is
	 * dropped and no dialog is shown. The worker reads MonitorApp.loginInstance.ua, so a login
	 * must exist. Its int result is boxed to Integer when posted.
	 */
	private void delDevice(final DeviceBean bean) {
		if (processThread == null || !processThread.isAlive()) {
			processThread = new Thread() {
				public void run() {
					int result = ProtocolInteractive.getInstance().delDevice(
							MonitorApp.loginInstance.ua, bean.devno);
					EventBus.getDefault().post(result);
				}
			};

			processThread.start();
			// The dialog stays up until onEventMainThread(Integer) dismisses it.
			mPdWait.showDialog();
		}
	}
	
	/**
	 * Reads the fragment's list fields directly. deviceList wins whenever it is not null, and
	 * olddevicelist is used only when deviceList is null.
	 */
	public class EquipmentListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// For example, with deviceList null and three local devices this returns 3. With both
			// lists null it returns 0, so getView is never called.
			return (deviceList != null) ? deviceList.size()
					: (olddevicelist != null ? olddevicelist.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			// Always returns null, and getItemId always returns 0. Click handlers index the lists
			// by position instead.
			return null;
		}

		/**
		 * Only deviceList is changed, and the caller must call notifyDataSetChanged afterwards.
		 */
		public void remove(int position) {
			if (deviceList != null) {
				deviceList.remove(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder {
			ImageView devicemanager_device_icon;
			TextView devName;
			TextView devInfo;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A row is inflated and its child views are looked up only for a new row. Recycled
			// rows get their cached holder back from the view's tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.localdevice_listview_item, null);

				holder = new ViewHolder();
				holder.devicemanager_device_icon = (ImageView) convertView
						.findViewById(R.id.devicemanager_device_icon);
				holder.devName = (TextView) convertView
						.findViewById(R.id.devicemanager_device_name);
				holder.devInfo = (TextView) convertView
						.findViewById(R.id.devicemanager_device_info);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (deviceList != null) {
				// Statuses 1, 2 and 3 show the online icon, and every other value shows the plain
				// icon. For example, status 2 gives list_equipment_online and -5400 gives
				// list_equipment.
				switch (deviceList.get(position).status) {
				case -5400:
					holder.devicemanager_device_icon
							.setImageResource(R.drawable.list_equipment);
					break;
				case -1:
					holder.devicemanager_device_icon
							.setImageResource(R.drawable.list_equipment);
					break;
				case -2:
					holder.devicemanager_device_icon
							.setImageResource(R.drawable.list_equipment);
					break;
				case 1:
				case 2:
				case 3:
					holder.devicemanager_device_icon
							.setImageResource(R.drawable.list_equipment_online);
					break;
				default:
					holder.devicemanager_device_icon
							.setImageResource(R.drawable.list_equipment);
					break;
				}
			} else if (olddevicelist != null) {
				// Applies the same status-to-icon mapping to the local list.
				switch (olddevicelist.get(position).status) {
				case -5400:
					holder.devicemanager_device_icon
							.setImageResource(R.drawable.list_equipment);
					break;
				case -1:
					holder.devicemanager_device_icon
							.setImageResource(R.drawable.list_equipment);
					break;
				case -2:
					holder.devicemanager_device_icon
							.setImageResource(R.drawable.list_equipment);
					break;
				case 1:
				case 2:
				case 3:
					holder.devicemanager_device_icon
							.setImageResource(R.drawable.list_equipment_online);
					break;
				default:
					holder.devicemanager_device_icon
							.setImageResource(R.drawable.list_equipment);
					break;
				}
			}

			if (deviceList != null) {
				LogUtil.v(MonitorApp.tag, "deviceList size = " + deviceList.size()
						+ " postion = " + position + " devname="
						+ deviceList.get(position).devname);
				holder.devName.setText(deviceList.get(position).devname);
				DeviceBean devBean = deviceList.get(position);
				// The second line shows the device number, a comma, the kChannelNum string, a
				// colon and the channel count.
				String devInfo = devBean.devno + ","
						+ getString(R.string.kChannelNum) + ":"
						+ devBean.chanums;
				holder.devInfo.setText(devInfo);
			} else {
				// Reached only when deviceList is null. getCount returns 0 if olddevicelist is
				// also null, so this branch only runs with a non-null local list.
				holder.devName.setText(olddevicelist.get(position).devname);
				DeviceBean devBean = olddevicelist.get(position);
				String devInfo = devBean.devno + ","
						+ getString(R.string.kChannelNum) + ":"
						+ devBean.chanums;
				holder.devInfo.setText(devInfo);
			}
			return convertView;
		}

        /**
         * Sits inside the adapter, which is registered with the bus while the fragment is resumed;
         * it redraws when the status belongs to a listed device.
         */
        public void onEventMainThread(ProtocolInteractive.DeviceStatus message)
        {
            // Scans whichever list the adapter is showing. It stops at the first device whose
            // devno equals the message gid, so each matching message causes a single redraw.
            for (DeviceBean device : deviceList != null ? deviceList : olddevicelist){
                if (message.gid.equals(device.devno)){
                    equipmentAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }


    }

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			final int pos, long arg3) {
		// A null deviceList means the local list is showing, so deletion happens locally and at
		// once, with no server call.
		if (deviceList == null) {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.kWarning))
					.setIcon(android.R.drawable.ic_lock_power_off)
					.setMessage(getString(R.string.kConformDelete))
					.setPositiveButton(getString(R.string.kConfirm),
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									delPosition = which;
									String gid = olddevicelist.get(pos).devno;
									// Deletion is refused while preview or playback is using the
									// device. In this branch the preview is closed and a message
									// shown, and the user must confirm again to delete.
									if (!FragmentPreview.isDevicePlaying(gid)
											&& !FragmentPlayback
													.isDevicePlaying(gid)) {
										// The manager entry is removed by name before the list
										// removal, because pos must still point at the same bean.
										// The manager's list is then refreshed and the adapter
										// redrawn.
										EyeDeviceManager.getInstance()
												.removeDeviceInfo(
														olddevicelist.get(pos).devname);
										olddevicelist.remove(pos);
										EyeDeviceManager.getInstance()
												.updataDeviceList();
										equipmentAdapter
												.notifyDataSetChanged();
									} else {
										FragmentPreview.closePlayingDevice();
										MonitorApp
												.showMessage(getString(R.string.kDeviceIsPlaying_prevent_delete));
					}
				}
			}).setNegativeButton(getString(R.string.kCancel),
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface d, int arg1) {
											d.dismiss();
										}
									}).show();
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.kWarning))
					.setIcon(android.R.drawable.ic_lock_power_off)
					.setMessage(getString(R.string.kConformDelete))
					.setPositiveButton(getString(R.string.kConfirm),
							new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delPosition = which;
					String gid = deviceList.get(pos).devno;
					if (!FragmentPreview.isDevicePlaying(gid)
							&& !FragmentPlayback.isDevicePlaying(gid)) {
						// The row stays on screen until the Integer result event triggers a
						// redraw.
						delDevice(deviceList.get(pos));
					} else {
						MonitorApp
								.showMessage(getString(R.string.kDeviceIsPlaying_prevent_delete));
					}
				}
			}).setNegativeButton(getString(R.string.kCancel),
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface d, int arg1) {
							d.dismiss();
						}
					}).show();
			}

		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(getActivity(), EquipmentInfoActivity.class);

		// The row position indexes the same list the adapter chose. If both lists are null,
		// nothing opens.
		if (deviceList != null) {
			DeviceBean bean = deviceList.get(arg2);
			intent.putExtra("dev", bean);
			startActivity(intent);
		} else {
			if (olddevicelist == null) {
				return;
			}
			DeviceBean bean = olddevicelist.get(arg2);
			intent.putExtra("dev", bean);
			startActivity(intent);
		}
		LogUtil.v(MonitorApp.tag, "onItemClick  arg2 =" + arg2 + " arg3=" + arg3);
		
	}
}
