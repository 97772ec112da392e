package glnk.client;

/**
 * Stand-in (camera SDK): the control commands of a playing recording.
 */
public enum RecPlayCtrl {
	Play_Ctrl_Pause(1), Play_Ctrl_Resume(2), Play_Ctrl_Plus(3), Play_Ctrl_Minus(4), Play_Ctrl_SeekTo(5);

	private final int value;

	RecPlayCtrl(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
