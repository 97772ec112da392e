package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritevo.atcloud.R;

/**
 * Shows the about text under a custom action bar with a back button and a title.
 */
public class AboutActivity extends BaseActivity {
	/** The title and the layout of the text; HelpActivity shows its own. */
	protected int titleId = R.string.kAbout;
	/**
	 * onCreate reads these two fields, so a subclass must set them in its constructor, which runs
	 * before onCreate.
	 */
	protected int layoutId = R.layout.about_activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(titleId);
		setContentView(layoutId);

		// The custom bar replaces the default title, and its title text is taken from getTitle, so
		// it follows titleId.
		getActionBar().setCustomView(R.layout.frame_action_bar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);

		ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
		btn_action_left.setImageResource(R.drawable.back_selector);
		btn_action_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This screen has no action for the right button.
		getActionBar().getCustomView().findViewById(R.id.action_right_bto).setVisibility(View.GONE);
		((TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text)).setText(getTitle());
	}
}
