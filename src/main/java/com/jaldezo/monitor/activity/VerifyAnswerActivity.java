/*
 * Sends the typed answer to the security question for the account in extra "username" on a
 * background thread, and posts the reply back to the UI thread. A failed reply shows its message.
 * A right one shows the password in a dialog whose OK closes this screen and FindPwdActivity.
 */
package com.jaldezo.monitor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.ToastUtil;

/**
 * 回答密保问题找回密码: shows the account's security question; the right answer shows the password.
 */
public class VerifyAnswerActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_answer;
	private String username;
	private String answer;
	private Thread verifyThread = null;
	/**
	 * Holds -1 until a reply arrives; 1 means the answer was right.
	 */
	private int verifyResult = -1;
	private String pwdValue = "";
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verify_answer);
		Bundle data = getIntent().getExtras();
		username = data.getString("username");
		((TextView) findViewById(R.id.textview_title)).setText(getString(R.string.kGetPwd));
		((TextView) findViewById(R.id.tv_question)).setText(data.getString("question"));
		et_answer = (EditText) findViewById(R.id.et_answer);
		((ImageButton) findViewById(R.id.button_back)).setOnClickListener(this);
		((Button) findViewById(R.id.bt_verify_answer)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.bt_verify_answer:
			answer = et_answer.getText().toString();
			// Only an empty answer is refused here; the answer is sent as typed, not trimmed.
			if (answer.equals("")) {
				ToastUtil.showToast(getApplicationContext(), getString(R.string.NewReQuestionCustomAnswerisempty));
			} else {
				verify();
			}
			break;
		default:
			break;
		}
	}

	private void verify() {
		// A tap while a check is running starts nothing.
		if (verifyThread == null || !verifyThread.isAlive()) {
			verifyThread = new Thread(new Runnable() {
				@Override
				public void run() {
					StringBuilder pwd = new StringBuilder();
					// The password comes back through the builder passed in; the return value is
					// the result code.
					verifyResult = ProtocolInteractive.getInstance().fetchAnswerByQuestion(username, answer, pwd);
					pwdValue = pwd.toString();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// -1 (no reply) shows entry 0 of verify_answer_result; any other code
							// except 1 indexes that array directly, so 2 shows entry 2.
							if (verifyResult == -1) {
								verifyResult = 0;
							}
							if (verifyResult != 1) {
								ToastUtil.showToast(getApplicationContext(), getResources().getStringArray(R.array.verify_answer_result)[verifyResult]);
								return;
							}
							new AlertDialog.Builder(VerifyAnswerActivity.this).setTitle(getString(R.string.kGetPwd))
									.setMessage(getString(R.string.kPassword) + ":" + pwdValue)
									.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// FindPwdActivity is closed too when its instance is
											// set, so both screens go away.
											if (FindPwdActivity.instance != null)
												FindPwdActivity.instance.finish();
											finish();
										}
									}).show();
						}
					});
				}
			});
			verifyThread.start();
		}
	}
}
