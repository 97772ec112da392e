package glnk.media;

import android.graphics.Bitmap;

import glnk.client.RecPlayCtrl;

/**
 * Stand-in (camera SDK): plays the stream of a GlnkDataSource on a VideoRenderer. Type 0 plays
 * live video, type 1 a recording, which can be paused and played faster or slower.
 */
public class GlnkPlayer {
	private static final int FPS = 5;
	private GlnkDataSource source;
	private VideoRenderer renderer;
	private int type;
	private boolean started, playing;
	private int position;

	public void setPlayerType(int type) {
		this.type = type;
	}

	public void prepare() {
		started = false;
		playing = false;
		position = 0;
	}

	public void setDataSource(GlnkDataSource source) {
		this.source = source;
		source.setPlayer(this);
	}

	public GlnkDataSource getDataSource() {
		return source;
	}

	public void setDisplay(VideoRenderer renderer) {
		this.renderer = renderer;
	}

	public int start() {
		started = true;
		return source.start();
	}

	public void stop() {
		started = false;
		playing = false;
		if (source != null) source.stop();
	}

	public void release() {
		if (source != null) {
			source.setPlayer(null);
			source.release();
			source = null;
		}
	}

	/** True once a picture of the stream is shown, until stopped. */
	public boolean isPlaying() {
		return playing;
	}

	/** A copy of the picture shown, for the caller to keep. */
	public Bitmap getFrame() {
		Bitmap frame = renderer == null ? null : renderer.getFrame();
		return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** The time of the picture shown, in ms from the start of the recording. */
	public long getCurrentPosition() {
		return position;
	}

	public int pause() {
		return ctrl(RecPlayCtrl.Play_Ctrl_Pause, 0);
	}

	public int resume() {
		return ctrl(RecPlayCtrl.Play_Ctrl_Resume, 0);
	}

	/** Negative modes slow down, positive ones speed up; returns the frames per second that follow. */
	public int speed(int mode) {
		if (type != 1 || !started) return -1;
		return mode < 0 ? Math.max(FPS / -mode, 1) : FPS * Math.max(mode, 1);
	}

	private int ctrl(RecPlayCtrl cmd, int value) {
		if (type != 1 || !started) return -1;
		return source.getGlnkChannel().remoteFileCtrlRequest(cmd, value, 0, 0);
	}

	Bitmap onFrame(byte[] data, int timestamp) {
		if (!started || renderer == null) return null;
		position = timestamp;
		playing = true;
		return renderer.render(data);
	}
}
