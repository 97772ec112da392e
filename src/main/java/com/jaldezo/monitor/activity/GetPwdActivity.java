/*
 * Lets a user recover a password by account name. Input that passes AccountNameUtil.isEmail goes
 * to getPwd, input that passes isMobileNO opens GetPwdforphoneActivity with the number, and
 * anything else gets a toast; a separate link opens FindPwdActivity. getPwd makes the protocol
 * call on a worker thread behind a wait dialog, then on the main thread maps the result code to a
 * message, posts a NewFindPwd event and closes on success. The activity is registered with the
 * default EventBus from onCreate until onDestroy.
 */
package com.jaldezo.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.AccountNameUtil;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 
 * 邮箱找回密码页
 * 
 */
@SuppressWarnings("deprecation")
public class GetPwdActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

	private ImageButton btn_title_left; // 左上角返回按钮
	private Button btn_title_right; // 右上角按钮
	private TextView tv_top_title; // 标题
	private EditText et_user_name; // 输入的用户名（邮箱或者手机号）
	private TextView tv_region_modify; // 选择地区(无用)
	private LinearLayout verify_code_layout; // 输入验证码布局（无用）
	private EditText et_verify; // 输入验证码（无用）
	private Button btn_get_pwd; // 获取密码
	private TextView txt_get_verify; // 重新获取密码（无用）
	private TextView txt_verify_repeat; // 多少秒以后，才能重新输入信息获取密码

	public static final int REGION_SELECT = 1;
	public static final int VERFIED_ERR = 100;

	private String account;
	private String verifyCode;
	private String emailGetVerifyCode;
	private String pwd;

	private MyCount mc;

	private DialogUtil mPdWait;
	/**
	 * Only ever false in this class, so the worker always takes the fetchPwdByEmail branch and
	 * pwdValue stays empty.
	 */
	private boolean isEmailUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_pwd);
		initView();
		EventBus.getDefault().register(this);
		mPdWait = new DialogUtil(this);
	}

	private void initView() {
		tv_top_title = (TextView) findViewById(R.id.textview_title);
		tv_top_title.setText(getString(R.string.kGetPwd));
		btn_title_left = (ImageButton) findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(this);

		btn_get_pwd = (Button) findViewById(R.id.btn_get_pwd);
		btn_get_pwd.setOnClickListener(this);

		et_user_name = (EditText) findViewById(R.id.et_user_name);
		findViewById(R.id.txt_find_by_question).setOnClickListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false reports the message as not handled.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.btn_get_pwd:
			account = et_user_name.getText().toString();
			Log.d("username", account + "");
			// The email check runs first, so input that matches both patterns takes the email
			// path.
			if (AccountNameUtil.isEmail(account)) {
				getPwd();
			} else if (AccountNameUtil.isMobileNO(account)) {
				startActivity(new Intent(this, GetPwdforphoneActivity.class).putExtra("username", account));
			} else {
				Toast.makeText(this, getString(R.string.kInputValidEmail), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.txt_find_by_question:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		default:
			break;
		}
	}

	private Thread getPwdThread = null;
	private Handler mHandler = new Handler();

	private int registerResult = -1;
	private int getPwdResult = -1;
	private String pwdValue = "";

	private void getPwd() {
		// Taps made while the previous request thread is alive are ignored, so only one wait
		// dialog is shown per request.
		if (getPwdThread == null || !getPwdThread.isAlive()) {
			LogUtil.v(MonitorApp.tag, "begin to get pwd");
			getPwdThread = new Thread(new Runnable() {

				@Override
				public void run() {
					if (!isEmailUser) {
						getPwdResult = ProtocolInteractive.getInstance().fetchPwdByEmail(account);
					} else {
						StringBuilder pwd = new StringBuilder();
						getPwdResult = ProtocolInteractive.getInstance().fetchPwdByPhone(account, pwd);
						pwdValue = pwd.toString();
					}
					LogUtil.v("123123", "result=" + getPwdResult + " pwd=" + pwd);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mPdWait.dismiss();
							// Results are used as indexes into the get_pwd_result string array, so
							// a socket failure is folded into index 0. The dialog is dismissed
							// first, so every outcome clears it.
							if (getPwdResult == ResultCollections.FetchUserPwd.SOCKET_EXCEPTION) {
								getPwdResult = 0;
							}
							String[] resultMsg = GetPwdActivity.this.getResources().getStringArray(R.array.get_pwd_result);
							String msg = resultMsg[getPwdResult];
							Log.d("msg", msg + "");
							if (getPwdResult != ResultCollections.FetchUserPwd.SUCCESS) {
								MonitorApp.showMessage(msg);
							} else {
								if (!isEmailUser) {
									msg += getString(R.string.kPassword) + ":" + pwdValue;
								} else {
								}
							}

							// The event carries pwdValue and the result code on both success and
							// failure. The screen closes only on SUCCESS, so the user can retry
							// after a failure.
							EventBus.getDefault().post(new BeanCollections.NewFindPwd(pwdValue, getPwdResult));
							if (getPwdResult == ResultCollections.FetchUserPwd.SUCCESS) {
								finish();
							}
						}
					});
				}
			});
			getPwdThread.start();
			// Showing the dialog after start still comes before the dismiss, because the
			// dismissing runnable is posted to the main thread and runs only after this click
			// handler returns.
			mPdWait.showDialog();
		}
	}

	/**
	 * Countdown for a resend label. Each tick shows the whole seconds left, and onFinish swaps the
	 * label for the resend link.
	 */
	class MyCount extends CountDownTimer {
		/**
		 * 
		 * @param millisInFuture
		 *            表示以毫秒为单位 倒计时的总数
		 *            例如 millisInFuture=1000 表示1秒
		 * 
		 * @param countDownInterval
		 *            表示 间隔 多少毫秒 调用一次 onTick 方法
		 *            例如: countDownInterval =1000 ; 表示每1秒钟调用一次onTick()
		 * 
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			txt_verify_repeat.setVisibility(View.GONE);
			txt_get_verify.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds the seconds down, and a value of 10 is shown as 9, so 10500
			// ms left displays 9.
			long l = millisUntilFinished / 1000;
			txt_verify_repeat.setText(l + getString(R.string.kSecondSentAgain));
			if (l == 10) {
				txt_verify_repeat.setText(9 + getString(R.string.kSecondSentAgain));
			}
			Log.i("PDA", (millisUntilFinished / 1000) + "");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the default bus drops its reference to this
		// activity.
		EventBus.getDefault().unregister(this);
	};

	/**
	 * EventBus delivers posted Integer events here on the main thread; the body does nothing with
	 * them.
	 */
	public void onEventMainThread(Integer i) {

	}
}
