package glnk.media;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import glnk.audiodevice.AudioBaseVersion;
import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in (camera SDK): a camera channel as a player's source. It hands the video to its player,
 * plays the sound while tracking, records the pictures and passes the channel's events to its
 * listener. A recording file is a sequence of frames, each an int length then a JPEG picture.
 */
public class GlnkDataSource {
	private final GlnkChannel channel;
	private GlnkDataSourceListener listener;
	private GlnkPlayer player;
	private DataOutputStream record;
	private AudioTrack track;
	private boolean talking;

	public GlnkDataSource(GlnkClient client) {
		channel = new GlnkChannel(new Callbacks());
	}

	public GlnkChannel getGlnkChannel() {
		return channel;
	}

	public void setGlnkDataSourceListener(GlnkDataSourceListener l) {
		listener = l;
	}

	public int setMetaData(String gid, String user, String passwd, int channelNO, int streamType, int dataType) {
		return channel.setMetaData(gid, user, passwd, channelNO, streamType, dataType);
	}

	public int setMetaData2(String ip, int port, String user, String passwd, int channelNO, int streamType,
			int dataType) {
		return channel.setMetaData2(ip, port, user, passwd, channelNO, streamType, dataType);
	}

	public int remoteFileRequest(String filename) {
		return channel.remoteFileRequest(filename);
	}

	void setPlayer(GlnkPlayer p) {
		player = p;
	}

	int start() {
		return channel.start();
	}

	void stop() {
		stopRecordVideo();
		stopTracking();
		stopTalking();
		channel.stop();
	}

	void release() {
		channel.release();
	}

	/** type is the container kind the caller asks for; the file always gets this source's own format. */
	public synchronized int startRecordVideo(int type, String filename) {
		try {
			stopRecordVideo();
			record = new DataOutputStream(new FileOutputStream(filename));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public synchronized void stopRecordVideo() {
		if (record != null) {
			try {
				record.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			record = null;
		}
	}

	private synchronized void record(Bitmap picture) {
		if (record == null || picture == null) {
			return;
		}
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
			record.writeInt(jpeg.size());
			jpeg.writeTo(record);
		} catch (IOException e) {
			e.printStackTrace();
			stopRecordVideo();
		}
	}

	public int startTalking() {
		int r = channel.startTalking();
		talking = r == 0;
		return r;
	}

	public boolean isTalking() {
		return talking;
	}

	public void stopTalking() {
		if (talking) {
			channel.stopTalking();
			talking = false;
		}
	}

	/** Tracking plays the camera's sound. */
	public synchronized int startTracking() {
		if (track == null) {
			track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, 3200, AudioTrack.MODE_STREAM);
			track.play();
		}
		return 0;
	}

	public synchronized boolean isTracking() {
		return track != null;
	}

	public synchronized void stopTracking() {
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
	}

	private synchronized void play(byte[] sound) {
		if (track != null) {
			AudioBaseVersion.get().write(track, sound);
		}
	}

	private class Callbacks extends DataSourceListener2 {
		@Override
		public void onConnecting() {
			if (listener != null) listener.onConnecting();
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			if (listener != null) listener.onConnected(mode, ip, port);
		}

		@Override
		public void onDisconnected(int errcode) {
			if (listener != null) listener.onDisconnected(errcode);
		}

		@Override
		public void onAuthorized(int result) {
			if (listener != null) listener.onAuthorized(result);
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			if (listener != null) listener.onIOCtrl(type, data);
		}

		@Override
		public void onTalkingResp(int result, int audiofmt, int audioChannels, int audioSampleRate,
				int audioBitsPerSample) {
			if (listener != null) listener.onTalkingResp(result);
		}

		@Override
		public void onRemoteFileResp(int version, int result, int filelen) {
			if (listener != null) listener.onRemoteFileResp(version, result, filelen);
		}

		@Override
		public void onRemoteFileEOF() {
			if (listener != null) listener.onRemoteFileEOF();
		}

		@Override
		public void onVideoData(byte[] data, int frameIndex, int timestamp, boolean isIFrame) {
			if (player != null) record(player.onFrame(data, timestamp));
		}

		@Override
		public void onAudioData(byte[] data, int timestamp) {
			play(data);
		}

		@Override
		public void onRecvDevRecVersion(int nVersion, int nReserve) {
			if (listener != null) listener.onRecvDevRecVersion(nVersion, nReserve);
		}
	}
}
