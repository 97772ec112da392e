package com.tonicartos.widget.langtao;

import java.io.Serializable;

/**
 * One snapshot or recording of the image grid, passed to the viewer in its intent.
 */
public class GridItem implements Serializable {
	/**
	 * Fixed, so items put in an intent still read back after compatible changes to this class.
	 */
	private static final long serialVersionUID = 1L;
	private final String path;

	public GridItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
