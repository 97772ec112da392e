package glnk.media;

import glnk.client.GlnkDataChannelListener;

/**
 * Stand-in (camera SDK): what a player's data source tells its owner, on the main thread.
 */
public interface GlnkDataSourceListener extends GlnkDataChannelListener {
	void onIOCtrl(int type, byte[] data);

	void onIOCtrlByManu(byte[] data);

	void onRemoteFileResp(int version, int result, int fileDuration);

	void onRemoteFileEOF();

	void onTalkingResp(int result);
}
