package glnk.audiodevice;

import android.media.AudioTrack;

import java.nio.ByteBuffer;

/**
 * Stand-in (camera SDK): writes a camera's sound to an AudioTrack in the way the Android version
 * allows.
 */
public abstract class AudioBaseVersion {
	public static AudioBaseVersion get() {
		return new AudioOnLollipopOrHigher();
	}

	abstract int writeAudioTrack(AudioTrack at, ByteBuffer audioData, int sizeInBytes);

	public int write(AudioTrack at, byte[] data) {
		return writeAudioTrack(at, ByteBuffer.wrap(data), data.length);
	}
}
