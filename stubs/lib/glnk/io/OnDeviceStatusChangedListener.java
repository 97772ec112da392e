package glnk.io;

/**
 * Stand-in (camera SDK): told when a camera goes online (1) or offline (-1).
 */
public interface OnDeviceStatusChangedListener {
	void onChanged(String gid, int status);
}
