/*
 * Writes a ByteBuffer to an AudioTrack in blocking mode, waiting for the write instead of
 * returning early.
 */
package glnk.audiodevice;

import android.media.AudioTrack;

import java.nio.ByteBuffer;

class AudioOnLollipopOrHigher extends AudioBaseVersion {
	
	@Override
	int writeAudioTrack(AudioTrack at, ByteBuffer audioData, int sizeInBytes) {
		return at.write(audioData, sizeInBytes, AudioTrack.WRITE_BLOCKING);
	}
}
