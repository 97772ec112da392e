package com.jaldezo.monitor.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.interactive.BeanCollections.GlobalShowBean;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.ui.component.PlayItemContainer;

/**
 * Plays live the channel that a global-show entry (extra "global") shares, in the live view's
 * video cell, under the camera's name and over its place and description.
 */
public class GlobalShowVideoPlayActivity extends BaseActivity {
	private PlayItemContainer cell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_show_play);
		// The "global" extra is required; without it, bean is null and the next line throws.
		GlobalShowBean bean = (GlobalShowBean) getIntent().getSerializableExtra("global");
		((TextView) findViewById(R.id.global_show_title)).setText(bean.devname);
		((TextView) findViewById(R.id.global_show_desc)).setText(bean.devplace + "\n" + bean.description);

		// the cell sizes its video from exact layout params: the screen's width at 16:10
		int width = getResources().getDisplayMetrics().widthPixels;
		cell = (PlayItemContainer) getLayoutInflater().inflate(R.layout.window_item, null);
		// The height uses integer division, e.g. for a width of 1080 it is 1080 * 10 / 16 = 675
		// plus the cell's bottom bar.
		cell.setLayoutParams(new LinearLayout.LayoutParams(width, width * 10 / 16 + cell.getBottomHeight()));
		((LinearLayout) findViewById(R.id.global_show_container)).addView(cell);
		DeviceInfo item = new DeviceInfo(bean.devno, bean.devname, bean.devuser, bean.devpwd,
				Integer.parseInt(bean.chano), bean.chaname, bean.gidtype);
		item.setEmpty(false);
		cell.setItem(item);
	}

	@Override
	protected void onDestroy() {
		// Stops the cell's playback when the screen goes.
		cell.stop();
		super.onDestroy();
	}
}
