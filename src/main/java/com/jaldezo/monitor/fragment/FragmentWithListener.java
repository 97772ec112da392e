package com.jaldezo.monitor.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A screen of MainActivity; MainActivity hands it the action bar's right button, whose taps come to
 * onClick.
 */
public class FragmentWithListener extends Fragment implements View.OnClickListener {
	/**
	 * Does nothing here; a screen that uses the right button overrides this to act on its taps.
	 */
	@Override
	public void onClick(View v) {
	}
}
