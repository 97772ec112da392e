/*
 * Checks the form on the UI thread, then sends the change on a background thread and posts the
 * result back through mHandler. On success, the new password replaces the remembered one and the
 * signed-in user's copy, and the screen closes. onClick sets oldPwd and newPwd before the worker
 * starts and reads them.
 */
package com.jaldezo.monitor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.ToastUtil;

/**
 * 修改账户密码: the old and the new password go to the cloud through editAccount.
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_old_pwd, et_new_pwd, et_new_pwd_confirm;
	private String username;
	private String oldPwd, newPwd;
	private Thread updateThread = null;
	/**
	 * Holds -1 until a reply arrives; the worker writes it and the posted runnable reads it.
	 */
	private int updateResult = -1;
	/**
	 * Created with the activity on the main thread, so what it posts runs there.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_password);
		username = getIntent().getExtras().getString("savedName");
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_old_pwd.setText(getIntent().getExtras().getString("savedPwd"));
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd_confirm = (EditText) findViewById(R.id.et_new_pwd_confirm);
		((TextView) findViewById(R.id.textview_title)).setText(getString(R.string.kUpdatePassword));
		((ImageButton) findViewById(R.id.button_back)).setOnClickListener(this);
		((Button) findViewById(R.id.bt_update_commit)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.bt_update_commit:
			oldPwd = et_old_pwd.getText().toString();
			// The old password is taken as typed and the new one trimmed; the checks below run on
			// the trimmed text.
			newPwd = et_new_pwd.getText().toString().trim();
			// The checks run in order, and the first failure shows its message and sends nothing.
			// The new password must be 6 to 12 characters: "abc12" (5) fails and "abc123" (6)
			// passes.
			if (oldPwd.equals("")) {
				ToastUtil.showToast(getApplicationContext(), getString(R.string.NewRestQuestionCurrentpwd));
			} else if (newPwd.length() < 6 || newPwd.length() > 12) {
				ToastUtil.showToast(getApplicationContext(), getString(R.string.kUpdatePwdLength));
			} else if (!newPwd.equals(et_new_pwd_confirm.getText().toString().trim())) {
				ToastUtil.showToast(getApplicationContext(), getString(R.string.kUpdatePwdNotMatch));
			} else {
				updatePassword();
			}
			break;
		default:
			break;
		}
	}

	private void updatePassword() {
		// Only one request runs at a time; a tap while the worker is alive is ignored.
		if (updateThread == null || !updateThread.isAlive()) {
			updateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					updateResult = ProtocolInteractive.getInstance().editAccount(username, oldPwd, newPwd);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A socket failure is shown as entry 0 of update_pwd_result; any other
							// code indexes that array directly.
							if (updateResult == ResultCollections.UpdateUsrPwd.SOCKET_EXCEPTION) {
								updateResult = 0;
							}
							ToastUtil.showToast(getApplicationContext(), getResources().getStringArray(R.array.update_pwd_result)[updateResult]);
							if (updateResult == ResultCollections.UpdateUsrPwd.SUCCESS) {
								// a remembered password is replaced by the new one
								AppPreferences settings = AppPreferences.getPreferences(UpdatePasswordActivity.this, "Settings");
								settings.saveStringPreferences("pwd", settings.getBooleanPreferences("autoSave", false) ? newPwd : "");
								// When someone is signed in, the user's password field gets the
								// new value too.
								if (MonitorApp.loginInstance != null)
									MonitorApp.loginInstance.up = newPwd;
								finish();
							}
						}
					});
				}
			});
			updateThread.start();
		}
	}
}
