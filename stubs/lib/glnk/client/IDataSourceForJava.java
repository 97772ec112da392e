package glnk.client;

/**
 * Stand-in (camera SDK): the callbacks that the native side of a channel makes, through
 * JNIDataAdapter, to the channel's listener. The *2 forms other than onRemoteFileSearchItem2, and
 * onDevRecVersion, pass on to the plain forms.
 */
public abstract class IDataSourceForJava {
	public abstract void onConnecting();

	public abstract void onConnected(int mode, String ip, int port);

	public abstract void onModeChanged(int mode, String ip, int port);

	public abstract void onDisconnected(int errcode);

	public abstract void onReConnecting();

	/** result 1: the user and password are accepted. */
	public abstract void onAuthorized(int result);

	public abstract void onDataRate(int bytesPersecond);

	public abstract void onAVStreamFormat(byte[] data);

	public abstract void onVideoData(byte[] data, int frameIndex, int timestamp, boolean isIFrame);

	public abstract void onAudioData(byte[] data, int timestamp);

	public abstract void onIOCtrl(int type, byte[] data);

	public abstract void onKeepliveResp(int result);

	public abstract void onTalkingResp(int result, int audiofmt, int audioChannels, int audioSampleRate,
			int audioBitsPerSample);

	public abstract void onVideoDataByManu(byte[] data, byte[] frameInfo);

	public abstract void onAudioDataByManu(byte[] data, byte[] frameInfo);

	public abstract void onIOCtrlByManu(byte[] data);

	public abstract void onRemoteFileSearchResp(int result, int count);

	/** Months count from 1. */
	public abstract void onRemoteFileSearchItem(String framename, int recordType, int startYear, int startMonth,
			int startDay, int startHour, int startMinute, int startSecond, int startMs, int endYear, int endMonth,
			int endDay, int endHour, int endMinute, int endSecond, int endMs);

	protected abstract void onRemoteFileSearchItem2(int recordType, int startYear, int startMonth, int startDay,
			int startHour, int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay,
			int endHour, int endMinute, int endSecond, int endMs);

	protected void onRemoteFileSearchResp2(int result, int count) {
		onRemoteFileSearchResp(result, count);
	}

	protected void onRemoteFileResp2(int version, int result, int filelen) {
		onRemoteFileResp(version, result, filelen);
	}

	protected void onRemoteFileCtrlResp2(int result, int ctrlCmd) {
		onRemoteFileCtrlResp(result, ctrlCmd);
	}

	public void onEndOfFileCtrl(int reverse) {
	}

	public abstract void onRemoteFileResp(int version, int result, int filelen);

	public abstract void onRemoteFileCtrlResp(int result, int ctrlCmd);

	public abstract void onRemoteFileEOF();

	protected void onDevRecVersion(int nVersion, int nReserve) {
		onRecvDevRecVersion(nVersion, nReserve);
	}

	public abstract void onRecvDevRecVersion(int nVersion, int nReserve);

	public abstract void incomingData(byte[] data);
}
