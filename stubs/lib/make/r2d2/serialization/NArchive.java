package make.r2d2.serialization;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in (serialization library): writes ints and shorts one after another into the buffer it
 * wraps.
 */
public class NArchive {
	private final ByteBuffer buffer;

	private NArchive(byte[] data, boolean bigEndian) {
		buffer = ByteBuffer.wrap(data).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
	}

	public static NArchive createFromBuffer(byte[] data, boolean bigEndian) {
		return new NArchive(data, bigEndian);
	}

	public void writeInt(int v) {
		buffer.putInt(v);
	}

	public void writeShort(short v) {
		buffer.putShort(v);
	}
}
