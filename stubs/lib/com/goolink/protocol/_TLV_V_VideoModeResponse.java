package com.goolink.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in (camera protocol): a camera's answer to a video mode request (result, channel, mode).
 */
public class _TLV_V_VideoModeResponse {
	public int result;
	public short channel;
	public short reserve;
	public int mode;

	public static _TLV_V_VideoModeResponse deserialize(byte[] data, int offset) throws IOException {
		if (data == null || data.length - offset < 12) {
			throw new IOException("short video mode response");
		}
		ByteBuffer b = ByteBuffer.wrap(data, offset, 12).order(ByteOrder.LITTLE_ENDIAN);
		_TLV_V_VideoModeResponse r = new _TLV_V_VideoModeResponse();
		r.result = b.getInt();
		r.channel = b.getShort();
		r.reserve = b.getShort();
		r.mode = b.getInt();
		return r;
	}
}
