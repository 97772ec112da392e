package com.jaldezo.monitor.block;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.ui.component.ClearEditText;

/**
 * The lock prompt that BlockService puts over the app's screens: it goes away only for the right lock
 * password.
 */
public class BlockActivity extends Activity implements View.OnClickListener {
	ClearEditText block_password_edittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.block_prompt);
		setContentView(R.layout.block_layout);
		block_password_edittext = (ClearEditText) findViewById(R.id.block_password_edittext);
		findViewById(R.id.block_ok_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// locked is cleared before finish, so BlockService does not put the prompt back when the
		// screen below starts.
		if (new BlockPreference(this).isPasswordRight(block_password_edittext.getText().toString())) {
			BlockService.locked = false;
			finish();
		} else {
			Toast.makeText(this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the app, still locked, rather than uncovering its screens.
		moveTaskToBack(true);
	}
}
