package com.jaldezo.monitor.activity;

import com.pritevo.atcloud.R;

/**
 * Shows the help text under a custom action bar with a back button and a title.
 */
public class HelpActivity extends AboutActivity {

	/**
	 * These are set before AboutActivity.onCreate reads them, so it shows the help title and
	 * layout.
	 */
	public HelpActivity() {
		titleId = R.string.kHelp;
		layoutId = R.layout.help_activity;
	}
}
