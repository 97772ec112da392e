/*
 * Screen for the Wi-Fi configuration tool that shows a fixed layout under a custom action bar. The
 * left button closes the screen, the right one is hidden, and the title text is copied from the
 * activity title.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritevo.atcloud.R;

public class WifiConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initActionBar, because the custom title view is filled from getTitle().
        setTitle(R.string.kWiFiConfigTool);
        setContentView(R.layout.wifi_config_layout);

        // The custom view must be installed before initActionBar, which looks up its buttons and
        // title through getCustomView().
        this.getActionBar().setCustomView(R.layout.frame_action_bar);
        this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getActionBar().setDisplayShowCustomEnabled(true);

        initActionBar();
    }

    private void initActionBar() {
        ImageButton btn_action_left = (ImageButton) this.getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        btn_action_left.setImageResource(R.drawable.back_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiConfigActivity.this.finish();
            }
        });

        ImageButton btn_action_right = (ImageButton) this.getActionBar().getCustomView().findViewById(R.id.action_right_bto);
        btn_action_right.setVisibility(View.GONE);

        TextView tv_title = (TextView) this.getActionBar().getCustomView().findViewById(R.id.action_title_text);
        // Shows the kWiFiConfigTool string set in onCreate.
        tv_title.setText(getTitle());
    }
}
