/*
 * Takes an account name, asks the server for that account's security question, and on success
 * opens VerifyAnswerActivity with the question and the account. The next button is enabled only
 * while the field holds text. Tapping it rejects empty input with a toast and otherwise calls
 * getPwd. getPwd runs the network call on a worker thread and hands the outcome to the main thread
 * through the getQuResult and quValue fields and mHandler.
 */
package com.jaldezo.monitor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.ToastUtil;

/**
 * 新找回密码 找回密码页
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton btn_title_left; // 左上角返回按钮
	private TextView tv_top_title; // 标题
	private String username;
	private EditText et_username; // 输入的用户名
	private String account;
	/**
	 * Cleared in onDestroy only if it still points at this activity, so a newer instance created
	 * before an older one is destroyed keeps its reference.
	 */
	public static FindPwdActivity instance = null;
	private Button bt_next;
	private ToastUtil toastUtil;
	private LinearLayout ll_retrieve_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpassword);
		instance = this;
		toastUtil = new ToastUtil();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

	private void initView() {
		tv_top_title = (TextView) findViewById(R.id.textview_title);
		tv_top_title.setText(getString(R.string.kGetPwd));
		ll_retrieve_password = (LinearLayout) findViewById(R.id.ll_retrieve_password);
		ll_retrieve_password.setOnClickListener(this);
		btn_title_left = (ImageButton) findViewById(R.id.button_back);
		// 返回按钮的点击事件
		btn_title_left.setOnClickListener(this);
		// 输入用户名和邮箱
		et_username = (EditText) findViewById(R.id.et_username);
		bt_next = (Button) findViewById(R.id.bt_next);
		username = bt_next.getText().toString();
		// 监听输入
		et_username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_username.getText().toString().equals("")) {
					bt_next.setEnabled(false);
				} else if (!et_username.getText().toString().equals("")) {
					bt_next.setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (et_username.getText().toString().equals("")) {
					bt_next.setEnabled(false);
				} else if (!et_username.getText().toString().equals("")) {
					bt_next.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!et_username.getText().toString().equals("")) {
					bt_next.setEnabled(true);
				} else if (et_username.getText().toString().equals("")) {
					bt_next.setEnabled(false);
				}

			}
		});
		bt_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.ll_retrieve_password:
			// Tapping the background container hides the soft keyboard.
			hintKbTwo();
			break;
		case R.id.bt_next:
			// 判断输入的账号是否为空
			account = et_username.getText().toString();
			if (account == null || account.equals("")) {
				ToastUtil.showToast(FindPwdActivity.this.getApplicationContext(), getString(R.string.NewLoginUsernameEmpty));
			} else {
				getPwd();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭输入法
	 */
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A focused view with a window token is required because hideSoftInputFromWindow works
		// from that token.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private Thread getPwdThread = null;
	private int getQuResult = -1;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it can
	 * update views.
	 */
	private Handler mHandler = new Handler();
	private String quValue = "";

	private void getPwd() {
		// Taps made while the previous lookup thread is still alive do nothing.
		if (getPwdThread == null || !getPwdThread.isAlive()) {
			getPwdThread = new Thread(new Runnable() {

				@Override
				public void run() {
					StringBuilder pwdQuestion = new StringBuilder();
					// The return value is a status code, and the question text is read back from
					// the StringBuilder passed in.
					getQuResult = ProtocolInteractive.getInstance().fetchPwdByQuestion(account, pwdQuestion);
					quValue = pwdQuestion.toString();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (getQuResult == ResultCollections.FetchSecurityQu.SOCKET_EXCEPTION) {
								// The result code is used as an index into the
								// get_securityqu_result string array. A socket failure is
								// therefore mapped to index 0, and every other code must lie
								// within the array.
								getQuResult = 0;
							}
							String[] resultMsg = FindPwdActivity.this.getResources().getStringArray(R.array.get_securityqu_result);
							String msg = resultMsg[getQuResult];
							if (getQuResult != ResultCollections.FetchSecurityQu.SUCCESS) {
								ToastUtil.showToast(FindPwdActivity.this.getApplicationContext(), msg);
							} else {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("question", quValue);
								bundle.putString("username", account);
								intent.setClass(FindPwdActivity.this.getApplicationContext(), VerifyAnswerActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					});
				}
			});
			getPwdThread.start();
		}
	}
}
