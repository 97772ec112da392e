/*
 * Holds plain data beans for user, device, favorite, shared-device and cloud-storage records
 * exchanged with a cloud service, plus an outer instance that keeps the currently loaded lists.
 * The nested beans carry only public fields. The instance lists such as dlist and globalShowList
 * start null except alarList, and the add, edit and delete methods change them in place.
 * splitterChName and formatChName convert between a "key:value;" string and the map kept in the
 * beans' chNameMap fields.
 */
package com.jaldezo.monitor.interactive;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class BeanCollections {
	public static class EditUserBean {
		public String ua;
		public String userpwd0;
		public String userpwd;

	}
	public static class EditSecurityQuestionBean{
		public String ua;
		public String securityQu;
		public String securityAn;
		public String up;

	}

	public static class LoginBean {
		public String ua;
		public String up;
		public String flag;
		public String ptype;
		public String token;
		public String stoken;
		public String plang;
		public String ugps;

	}

	/**
	 * 注册用户请求实体
	 *
	 */
	public static class RegisterBean {
		public String ua;
		public String up;
		public String token;
		public String ptype;
		public String securityQu;
		public String securityAn;
		public String plang;
	}

	public static class NewFindPwd {
		public String Password;
		public int res;
		public NewFindPwd(String Password,int res){
			this.Password = Password;
			this.res = res;
		}
		public String getPwd() {
			return Password;
		}

	}
	public static class EventBus{
		public String Password;
		public int res;
		public EventBus(String Password,int res){
			this.Password = Password;
			this.res = res;
		}
		public String getPwd() {
			return Password;
		}

	}
	/**
	 * 增加设备请求实体
	 *
	 */
	public static class AddDeviceBean {
		public String ua;
		public String dev;
		public String dpwd;
		public String duser;
		public String dname;
		public String dchanums;
		public String chaname;
		public String pushflag;
		public String gidtype;
		public String remark;

	}

	/**
	 * 编辑设备请求实体
	 *
	 */
	public static class EditDeviceBean {
		public String ua;
		public String dev;
		public String dpwd;
		public String duser;
		public String dname;
		public String dchanums;
		public String chaname;
		public String did;
		public String pushflag;
		public String gidtype;
		public String remark;

	}

	/**
	 * 获取设备实体
	 *
	 */
	public static class DeviceBean implements Serializable {
		/**
		 * A fixed serialVersionUID keeps earlier serialized DeviceBean instances readable as long
		 * as the fields stay compatible.
		 */
		private static final long serialVersionUID = 1L;
		public String did;
		public String devno;
		public String gidtype;
		public String devname;
		public String devuser;
		public String devpwd;
		public String chanums;
		public String chaname;
		public String talkflag;
		public String recflag;
		public String shareflag;
		public String comid;
		public String gwflag;
		public String storagerid;
		public String pushflag;
		public String dn;
		public int status;
		/**
		 * Map form of the channel names, built from and turned back into a "key:value;" string by
		 * the two static helpers below.
		 */
		public HashMap<String, String> chNameMap;
	}
	public static class FavoriteDeviceBean{
		public String rid;
		public String devno;
		public String cname;
		public String description;
		public String chaname;
		public String chanums;
		public String devuser;
		public String devpwd;
		public String dtype;
		public String chano;
		public String status;
		public HashMap<String, String> chNameMap;
	}
	/**
	 * 全球展示设备实体
	 *
	 */
	public static class GlobalShowBean implements Serializable {
		private static final long serialVersionUID = 1L;
		public String rid;
		public String contentid;
		public String typeid;
		public String showflag;
		public String devno;
		public String gidtype;
		public String devname;
		public String devuser;
		public String devpwd;
		public String chanums;
		public String chaname;
		public String imgurl;
		public String devgps;
		public String devplace;
		public String description;
		public String activities;
		public String chano;

	}

	/**
	 * 删除设备请求实体
	 *
	 */
	public static class DelDeviceBean {
		public String ua;
		public String devno;
		public String dtype;

	}

	/**
	 * 已购买云存储的设备实体
	 *
	 */
	public class CloudStorageDeviceBean {
		/**
		 * Unlike the static beans, this is an inner class, so creating one needs an enclosing
		 * BeanCollections instance; the same holds for the other non-static beans here.
		 */
		public String rid;
		public String devno;
		public String optype;
		public String dsize;
		public String exptime;
		public String status;
		public String storagerid;
	}


	/**
	 * 用户信息实体
	 *
	 */
	public class UserInfoBean {
		public String rid;
		public String openid;
		public String nickname; // 昵称
		public String sex; // 性别
		public String userid; //用户名
		public String userpwd; //密码
		public String headimgurl; // 用户头像
		public String province; // 省
		public String city; // 市
		public String country; // 国家
	}

	/**
	 * Created eagerly, unlike the other lists, which stay null until assigned.
	 */
	public  LinkedList<AlarmMessage> alarList = new LinkedList<AlarmMessage>();
	/**
	 * The device is silently dropped while dlist is still null, so dlist must be assigned first
	 * for the add to take effect.
	 */
	public  void addDevice(DeviceBean device) {
		if (dlist != null)
			dlist.add(device);
	}

	/**
	 * sensor设备实体信息
	 *
	 */
	public class SensorDeviceBean {
		public String comname;
		public String senid;
		public String senname;
		public String tcode;
		public String acode;
		public String pushflag;
	}

	/**
	 * 最新版软件实体信息
	 *
	 */
	public static class CheckVersionBean {
		public String appname; // 软件名称
		public String appos;
		public String buildtime;
	}

	public class CloudPackagesBean {
		public String rid;
		public String name;
		public String description;
		public String rent;
	}

	/**
	 * 获取客户端服务属性实体
	 *
	 */
	public class MarketInfoBean {
		public String sname;
		public String ssite;
		public String sjpg;
		public String remark;
		public String rid;
	}

	/**
	 * 获取退出登录实体
	 *
	 */
	public static class exit {
		public String ua;
	}

	/**
	 * 设备列表
	 */
	public ArrayList<DeviceBean> dlist;

	/**
	 * 修改前的设备列表
	 */
	public ArrayList<DeviceBean> oldlist;

	/**
	 * 服务所有套餐套信息
	 */
	public ArrayList<CloudPackagesBean> stoinfo;
	/**
	 * 保存获取的客户端服务属性信息
	 */
	public MarketInfoBean shopinfo;

	/**
	 * 已购买套全部信息
	 */
	public ArrayList<CloudStorageDeviceBean> stodevlist;

	/**
	 * 收藏列表
	 */
	public ArrayList<FavoriteDeviceBean> clist;

	/**
	 * sensor设备列表
	 */
	public ArrayList<SensorDeviceBean> slist;
	/**
	 * 云服务返回结果
	 */
	public String re;
	/**
	 * 全球展示设备列表
	 */
	public ArrayList<GlobalShowBean> globalShowList;

	public String stype;

	/**
	 * There is no null check here, unlike addDevice, so globalShowList must be assigned before
	 * this is called.
	 */
	public void addGlobalShow(GlobalShowBean bean){
		globalShowList.add(bean);
	}
	/**
	 * 用户个人信息
	 */
	public UserInfoBean uinfo;

	/**
	 * Replaces, by position, every entry whose did equals the new bean's did; with duplicate dids
	 * all of them are replaced, and if none matches the list is left unchanged. Stored dids must
	 * be non-null for equals to be called on them.
	 */
	public void editDevice(DeviceBean bean) {
		for (int i = 0; i < dlist.size(); i++) {
			DeviceBean b = dlist.get(i);
			if (b.did.equals(bean.did)) {
				dlist.set(i, bean);
			}
		}
	}

	/**
	 * Removes only the first device whose devno matches; the break right after remove keeps the
	 * for-each loop from taking another step over the changed list, which would throw
	 * ConcurrentModificationException.
	 */
	public synchronized void delDevice(String devno) {
		for (DeviceBean deviceBean : dlist) {
			if (deviceBean.devno.equals(devno)) {
				dlist.remove(deviceBean);// 不可逆
				break;
			}
		}
		LogUtil.v(MonitorApp.tag, "dlist size = "+dlist.size());
	}
	/**
	 * Example: "1:Door;2:Yard" gives {"1"="Door", "2"="Yard"}. Null or empty input gives an empty
	 * map, and a trailing ";" adds nothing because split drops trailing empty pieces.
	 */
	public static HashMap<String, String> splitterChName(String channame) {
		LogUtil.v(MonitorApp.tag, "channame="+channame);
		HashMap<String, String> chNameMap = new HashMap<>();
		if (channame != null && channame.length() > 0) {
			String pics[] = channame.split(";");
			for (int i = 0; i < pics.length; i++) {
				String channelItem[] = pics[i].split(":");
				// The length test skips pieces without a ":"; for "a:b:c" only "b" is kept as the
				// value.
				if (channelItem != null && channelItem.length > 1) {
					// For a repeated key the later piece overwrites the earlier one.
					chNameMap.put(channelItem[0], channelItem[1]);
				}
			}
		}
		return chNameMap;
	}
	/**
	 * Reverse of splitterChName: {"1"="Door"} becomes "1:Door;". Pairs come out in HashMap
	 * iteration order, which need not match the order of the string the map was built from. A key
	 * or value containing ":" or ";" would not split back into the same pair.
	 */
	public static String formatChName(HashMap<String, String> chanMap){
		StringBuilder builder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = chanMap.entrySet().iterator(); 
		while (iter.hasNext()) { 
				Map.Entry<String, String> entry = iter.next(); 
				String key = entry.getKey(); 
				String val = entry.getValue(); 
				builder.append(key+":"+val +";");
		}
		return builder.toString();
	}
}
