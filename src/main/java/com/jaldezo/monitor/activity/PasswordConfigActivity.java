/*
 * Shows whether the app-lock password is on and sends changes to PasswordEditActivity. onResume
 * re-reads the stored flag from BlockPreference each time, so the checkbox and the modify row
 * reflect any change made there once the user comes back. Tapping the checkbox opens the edit
 * screen in disable mode when the lock is on and in enable mode when it is off; the modify row
 * opens it in edit mode.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.block.BlockPreference;

public class PasswordConfigActivity extends BaseActivity implements View.OnClickListener {

    CheckBox password_switch;
    LinearLayout password_modify_layout;

    BlockPreference blockPreference;
    boolean blockEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.kModifyPassword);
        setContentView(R.layout.password_config_layout);

        // The custom action bar view must be set before initActionBar, which looks up its buttons
        // and title inside that view.
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        initActionBar();

        blockPreference = new BlockPreference(this);
        password_switch = (CheckBox) findViewById(R.id.password_switch);
        password_switch.setOnClickListener(this);
        password_modify_layout = (LinearLayout) findViewById(R.id.password_modify_layout);
        password_modify_layout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The modify row is enabled only while the lock is on. The checkbox is reset here from the
        // stored flag, which undoes the toggle a tap makes before the edit screen has saved
        // anything.
        blockEnable = blockPreference.isBlock();
        password_modify_layout.setEnabled(blockEnable);
        password_switch.setChecked(blockEnable);
        super.onResume();
    }

    private void initActionBar() {
        ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        btn_action_left.setImageResource(R.drawable.back_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PasswordConfigActivity.this.finish();
            }
        });
        ((ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto)).setVisibility(View.GONE);
        TextView tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
        tv_title.setText(getTitle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_switch:
                Intent intent = new Intent(this, PasswordEditActivity.class);
                // blockEnable holds the value read in the last onResume, not the checkbox state
                // after this tap.
                if (blockEnable){
                    intent.putExtra("mode", PasswordEditActivity.MODE_DISABLE);
                }else{
                    intent.putExtra("mode", PasswordEditActivity.MODE_ENABLE);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.password_modify_layout:
                Intent intent2 = new Intent(this, PasswordEditActivity.class);
                intent2.putExtra("mode", PasswordEditActivity.MODE_EDIT);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
