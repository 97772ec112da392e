/*
 * One screen for turning the app-lock password on, changing it or turning it off, chosen by the
 * "mode" extra, which defaults to MODE_ENABLE. onCreate hides the rows the mode does not use and
 * sets the title. The save button in the action bar calls onClick, which validates the fields for
 * that mode and writes the result to BlockPreference before closing. Whenever a check fails, the
 * screen stays open and a toast explains why.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.block.BlockPreference;
import com.jaldezo.monitor.ui.component.ClearEditText;

public class PasswordEditActivity extends BaseActivity implements View.OnClickListener {

    public static final int MODE_ENABLE = 1;
    public static final int MODE_EDIT = 2;
    public static final int MODE_DISABLE = 3;

    TableRow password_tablerow, old_password_tablerow, new_password_tablerow, confirm_password_tablerow;
    ClearEditText password_edittext, old_password_edittext, new_password_edittext, confirm_password_edittext;
    View password_underline;

    TextView tv_title;
    int mode;

    BlockPreference blockPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.kTurnPasswordOn);
        setContentView(R.layout.password_edit_layout);

        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);
        // Must run before the mode switch below, since it assigns tv_title, which that switch
        // writes to.
        initActionBar();

        mode = getIntent().getIntExtra("mode", MODE_ENABLE);
        blockPreference = new BlockPreference(this);

        password_edittext = $(R.id.password_edittext);
        old_password_edittext = $(R.id.old_password_edittext);
        new_password_edittext = $(R.id.new_password_edittext);
        confirm_password_edittext = $(R.id.confirm_password_edittext);
        password_tablerow = $(R.id.password_tablerow);
        password_underline = $(R.id.password_underline);
        old_password_tablerow = $(R.id.old_password_tablerow);
        new_password_tablerow = $(R.id.new_password_tablerow);
        confirm_password_tablerow = $(R.id.confirm_password_tablerow);
        // ENABLE shows the password and confirm rows, EDIT shows the old, new and confirm rows,
        // and DISABLE shows the password row alone. A value that matches no case leaves every row
        // visible, keeps the title from getTitle, and makes save do nothing.
        switch (mode) {
            case MODE_ENABLE:
                old_password_tablerow.setVisibility(View.GONE);
                new_password_tablerow.setVisibility(View.GONE);
                tv_title.setText(R.string.kTurnPasswordOn);
                break;
            case MODE_EDIT:
                password_tablerow.setVisibility(View.GONE);
                tv_title.setText(R.string.kModifyPassword);
                break;
            case MODE_DISABLE:
                old_password_tablerow.setVisibility(View.GONE);
                new_password_tablerow.setVisibility(View.GONE);
                confirm_password_tablerow.setVisibility(View.GONE);
                password_underline.setVisibility(View.GONE);
                tv_title.setText(R.string.kTurnPasswordOff);
                break;
        }
    }

    /**
     * Casts the found view to whatever type the assignment expects; a wrong type throws
     * ClassCastException at the call site rather than here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    private void initActionBar() {
        ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);
        btn_action_left.setImageResource(R.drawable.back_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PasswordEditActivity.this.finish();
            }
        });
        ImageButton btn_action_right = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
        btn_action_right.setImageResource(R.drawable.device_save_s);
        // The save button shares the activity's onClick, which is why that method does not check
        // the view id.
        btn_action_right.setOnClickListener(this);

        tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
        tv_title.setText(getTitle());
    }

    @Override
    public void onClick(View v) {
        // All four fields are read whatever the mode, but only those the mode shows are checked.
        String password = password_edittext.getText().toString();
        String password_old = old_password_edittext.getText().toString();
        String password_new = new_password_edittext.getText().toString();
        String password_confirm = confirm_password_edittext.getText().toString();

        switch (mode) {
            case MODE_ENABLE:
                // && stops at the first invalid field, so valid shows at most one toast. Matching
                // ignores case, so "Abc" and "abc" count as the same password.
                if (valid(password) && valid(password_confirm)) {
                    if (!password.equalsIgnoreCase(password_confirm)) {
                        Toast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
                    } else {
                        blockPreference.setBlock(true);
                        blockPreference.setBlockPassword(password);
                        finish();
                    }
                }
                break;
            case MODE_EDIT:
                if (valid(password_old)) {
                    // The old password must match the stored one before the new pair is checked at
                    // all.
                    if (!blockPreference.isPasswordRight(password_old)) {
                        Toast.makeText(this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
                    } else if (valid(password_new) && valid(password_confirm)) {
                        if (!password_new.equalsIgnoreCase(password_confirm)) {
                            Toast.makeText(this, R.string.kErrorApplicationPasswordNotMatch, Toast.LENGTH_SHORT).show();
                        } else {
                            blockPreference.setBlock(true);
                            blockPreference.setBlockPassword(password_new);
                            finish();
                        }
                    }
                }
                break;
            case MODE_DISABLE:
                if (valid(password)) {
                    if (!blockPreference.isPasswordRight(password)) {
                        Toast.makeText(this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
                    } else {
                        blockPreference.setBlock(false);
                        // Turning the lock off also replaces the stored password with an empty
                        // string.
                        blockPreference.setBlockPassword("");
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Accepts 1 to 10 characters. Null or empty input shows the empty-password toast, and 11 or
     * more characters show the placeholder-text toast; both failures return false.
     */
    private boolean valid(String text) {
        boolean valid = true;
        if (text != null && text.length() >= 1) {
            if (text.length() > 10) {
                valid = false;
                Toast.makeText(this, R.string.kApplicationPasswordPlaceHolder, Toast.LENGTH_SHORT).show();
            }
        } else {
            valid = false;
            Toast.makeText(this, R.string.kErrorApplicationPasswordNull, Toast.LENGTH_SHORT).show();
        }
        return valid;
    }
}
