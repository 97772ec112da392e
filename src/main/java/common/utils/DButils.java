/*
 * Converts device records between EyeDeviceInfo and BeanCollections.DeviceBean, whose fields are
 * all strings. oldInfoToBean encodes the address as either a UID (gidtype "1") or "host:port"
 * (gidtype "2"). beanToInfo reverses that encoding, so the two methods must agree on the type
 * codes and the separator.
 */
package common.utils;

import com.jaldezo.monitor.interactive.BeanCollections;

import common.device.EyeDeviceInfo;

import java.util.ArrayList;
import java.util.LinkedList;

public class DButils {
	/**
	 * 将EyeDeviceInfo转换为DeviceBean
	 */
	public static BeanCollections.DeviceBean oldInfoToBean(EyeDeviceInfo oldInfo){
		BeanCollections.DeviceBean dBean=new BeanCollections.DeviceBean();
		dBean.devname=oldInfo.getDeviceName();
		dBean.devuser=oldInfo.getUser();
		dBean.devpwd=oldInfo.getPassword();
		// 通道数为0时按1个通道保存
		if(Integer.valueOf(oldInfo.getChanTotal()).toString().equals("0")){
			dBean.chanums=Integer.valueOf(oldInfo.getChanTotal()+1).toString();
		}else{
			dBean.chanums=Integer.valueOf(oldInfo.getChanTotal()).toString();
		}
		if(oldInfo.getUID()!=null&&!oldInfo.getUID().equals("")){
			dBean.gidtype="1";
			dBean.devno=oldInfo.getUID();
		}else if(oldInfo.getHost()!=null){
			dBean.gidtype="2";
			dBean.devno=oldInfo.getHost()+":"+oldInfo.getPort();
		}
		dBean.pushflag=Integer.valueOf(oldInfo.getAlarmOpen()).toString();
		return dBean;
	}
	/**
	 * 将EyeDeviceInfo列表转换为DeviceBean列表
	 */
	public static ArrayList<BeanCollections.DeviceBean> oldDatasToBean(LinkedList<EyeDeviceInfo> oldInfo){
		ArrayList<BeanCollections.DeviceBean> Datas = new ArrayList<BeanCollections.DeviceBean>();
		for(EyeDeviceInfo device:oldInfo){
			Datas.add(oldInfoToBean(device));
		}
		return Datas;
	}
	/**
	 * 转换DeviceBean为EyeDeviceInfo
	 */
	public static EyeDeviceInfo beanToInfo(BeanCollections.DeviceBean devBean){
		EyeDeviceInfo dev=new EyeDeviceInfo(devBean.devname);
		if(devBean.gidtype.equals("1")){
			dev.setUID(devBean.devno);
		}else if(devBean.gidtype.equals("2")){
			// devno must contain a colon; "camhost:554" gives host "camhost" and port 554, and
			// without a colon adrs[1] throws ArrayIndexOutOfBoundsException.
			String[] adrs=devBean.devno.split(":");
			dev.setHost(adrs[0]);
			dev.setPort(Integer.valueOf(adrs[1]));
		}
		dev.setUser(devBean.devuser);
		dev.setPassword(devBean.devpwd);
		// byteValue keeps only the low 8 bits, so "300" becomes 44.
		dev.setChanTotal(Integer.valueOf(devBean.chanums).byteValue());
		dev.setAlarmOpen(Integer.valueOf(devBean.pushflag));
		dev.setAlarmCount(0);
		return dev;
	}
}
