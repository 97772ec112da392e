/*
 * Callbacks for a data channel's connection state, authorization, data rate, end-of-file control
 * and device recording version.
 */
package glnk.client;

public interface GlnkDataChannelListener {
	void onConnected(int mode,String ip,int port);
	void onDisconnected(int errcode);
	void onModeChanged(int mode,String ip,int port);
	void onConnecting();
	void onAuthorized(int result);
	void onReConnecting();
	void onDataRate(int bytesPerSecond);
	void onEndOfFileCtrl(int reverse);
	void onRecvDevRecVersion(int nVersion, int nReverse);
}
