/*
 * Sits between IDataSourceForJava and concrete listeners. Connection, stream, talk and
 * remote-recording callbacks are empty here, a few callbacks hand control back to the base class,
 * and incomingData is closed to subclasses.
 */
package glnk.client;

/**
 * Gives empty defaults for the callbacks, so subclasses override only the ones they need. The *2
 * variants other than onRemoteFileSearchItem2, and onEndOfFileCtrl/onDevRecVersion, defer to the
 * base class instead; onRecvDevRecVersion is left to subclasses.
 */
public abstract class DataSourceListener2 extends IDataSourceForJava {
	
	@Override
	public void onConnecting() {

	}
	@Override
	public void onConnected(int mode, String ip, int port) {

	}
	@Override
	public void onModeChanged(int mode, String ip, int port) {

	}
	@Override
	public void onDisconnected(int errcode) {

	}
	@Override
	public void onReConnecting() {

	}
	@Override
	public void onAuthorized(int result) {

	}
	@Override
	public void onDataRate(int bytesPersecond) {

	}
	@Override
	public void onAVStreamFormat(byte[] data) {

	}
	@Override
	public void onVideoData(byte[] data, int frameIndex, int timestamp,
			boolean isIFrame) {

	}
	@Override
	public void onAudioData(byte[] data, int timestamp) {

	}
	@Override
	public void onIOCtrl(int type, byte[] data) {

	}
	@Override
	public void onKeepliveResp(int result) {

	}
	@Override
	public void onTalkingResp(int result, int audiofmt, int audioChannels,
			int audioSampleRate, int audioBitsPerSample) {

	}
	@Override
	public void onVideoDataByManu(byte[] data, byte[] frameInfo) {

	}
	@Override
	public void onAudioDataByManu(byte[] data, byte[] frameInfo) {

	}
	@Override
	public void onIOCtrlByManu(byte[] data) {

	}
	@Override
	public void onRemoteFileSearchResp(int result, int count) {

	}
	@Override
	public void onRemoteFileSearchItem(String framename, int recordType,
			int startYear, int startMonth, int startDay, int startHour,
			int startMinute, int startSecond, int startMs, int endYear,
			int endMonth, int endDay, int endHour, int endMinute,
			int endSecond, int endMs) {
	}
	/**
	 * Unlike onRemoteFileSearchResp2, this *2 callback never reaches the base class, so by default
	 * every item is dropped.
	 */
	@Override
	protected void onRemoteFileSearchItem2(int recordType, int startYear,
			int startMonth, int startDay, int startHour, int startMinute,
			int startSecond, int startMs, int endYear, int endMonth, int endDay,
			int endHour, int endMinute, int endSecond, int endMs) {
		
	}
	/**
	 * Delegates to IDataSourceForJava, so the base class's handling still runs unless a subclass
	 * overrides this without calling super.
	 */
	@Override
	protected void onRemoteFileSearchResp2(int result, int count) {
		super.onRemoteFileSearchResp2(result, count);
	}
	
	@Override
	protected void onRemoteFileResp2(int version, int result, int filelen) {
		super.onRemoteFileResp2(version, result, filelen);
	}
	
	@Override
	protected void onRemoteFileCtrlResp2(final int result, int ctrlCmd) {
		super.onRemoteFileCtrlResp2(result, ctrlCmd);
	}
	
	/**
	 * The base class's end-of-file handling runs here as well; an override that skips super drops
	 * it.
	 */
	@Override
	public void onEndOfFileCtrl(final int reverse) {
		super.onEndOfFileCtrl(reverse);
	}
	
	@Override
	public void onRemoteFileResp(int version, int result, int filelen) {

	}
	@Override
	public void onRemoteFileCtrlResp(int result, int ctrlCmd) {

	}
	@Override
	public void onRemoteFileEOF() {

	}
	@Override
	protected void onDevRecVersion(int nVersion, int nReserve) {
		super.onDevRecVersion(nVersion, nReserve);
	}
	/**
	 * Being final with an empty body, it discards raw incoming data, and no subclass can handle
	 * that data through this method.
	 */
	@Override
	public final void incomingData(byte[] data) {

	}
	
}
