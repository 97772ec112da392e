/*
 * Process-wide entry point that creates the GlnkService singleton and forwards init, start, device
 * registration, the status listener and keep-hole settings to it. getInstance lazily builds the
 * single GlnkClient while holding the slock monitor. release shuts the service down and clears
 * that instance, so the next getInstance builds a fresh one. DataChannel obtains the service
 * through getGlnkService.
 */
package glnk.client;

import android.app.Application;

import glnk.io.GlnkService;
import glnk.io.OnDeviceStatusChangedListener;

public class GlnkClient {
	private static final String cVersion = "b110214";

	/**
	 * A zero-length array used only as the monitor that guards instance.
	 */
	private static byte[] slock = new byte[0];

	private static GlnkClient instance = null;

	/**
	 * 通道管理
	 */
	public static GlnkClient getInstance() {
		synchronized (slock) {
			if (instance == null) {
				instance = new GlnkClient();
			}
		}
		return instance;
	}

	private GlnkClient() {
		GlnkService.getInstance();
	}

	public GlnkService getGlnkService() {
		return GlnkService.getInstance();
	}
	/**
	 * Always returns 0; only the application context is passed on, and then both version strings
	 * are printed.
	 */
	public int init(Application app, String sID1, String sID2, String sID3,int iplatform,int iosidx) {
		GlnkService.getInstance().init(app.getApplicationContext(), sID1, sID2, sID3,iplatform,iosidx);
		System.out.println("GlnkCVersion: " + getGlnkCVersion());
		System.out.println("GlnkBuild: " + getGlnkBuildDate());
		return 0;
	}

	public int start() {
		return GlnkService.getInstance().start();
	}
	public int addGID(String gid){
		// Registers the GID with an empty server address and both ports set to 0.
		return addGID(gid, "", (short)0, (short)0);
	}
	
	public String getPushSvrInfo(String sDevId){
		return GlnkService.getInstance().GetPushSvrInfo(sDevId);
	}
	
	/*
		sIP，GID服务器
	*/
	public int addGID(String gid,String sIP1,short wPort1_26,short wPort2_21) {
		// A null server address becomes an empty string before it reaches the service.
		String sip = (null == sIP1 ? "" : sIP1);
		return GlnkService.getInstance().addGID(gid,sip,wPort1_26,wPort2_21);
	}
	/*
		删除设备（未实现）
	*/
	public void removeGid(String gid){
		
	}
	public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener l) {
		GlnkService.getInstance().setOnDeviceStatusChangedListener(l);
	}

	public int setNeedKeepHole(boolean keep) {
		return GlnkService.getInstance().setNeedKeepHole(keep);
	}

	public void release() {
		GlnkService.getInstance().release();
		synchronized (slock) {
			if (instance != null) {
				instance = null;
			}
		}
	}

	public int setStatusAutoUpdate(boolean sau) {
		// Passes 60 * 1000 = 60000 as the fixed second argument alongside the flag.
		return GlnkService.getInstance().setStatusAutoUpdate(sau, 60 * 1000);
	}

	public final static String getGlnkCVersion() {
		// Produces the IO library version, a hyphen, then cVersion.
		return String.format("%s-%s", GlnkService.getGlnkIOVersion(), cVersion);
	}

	public final static String getGlnkBuildDate() {
		return GlnkService.getGlnkBuildDate();
	}

}
