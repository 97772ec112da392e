/*
 * Collects an account name and password, checks their format on the UI thread, then runs the login
 * request on a background thread and passes the result back through a main-thread Handler. On
 * success it saves the account to the "Settings" preferences, and saves the password only when
 * "remember" is checked. It then publishes the login bean in MonitorApp and opens MainActivity
 * with "pos" 1. The other buttons open registration, password recovery, or MainActivity with "pos"
 * 0. The activity is registered with EventBus only between onResume and onPause.
 */
package com.jaldezo.monitor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.AccountNameUtil;
import com.jaldezo.monitor.util.DialogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText user_name, user_pwd;

	private ImageView img_more_up;
	private CheckBox remember_pwd;
	private Button btn_login,  btn_find_psw, btn_global_show,btn_login_regist;
	private View menu_more, view_more;
	private boolean isShowMenu = false;
	public String tag = "AtCloud";
	public static final int MENU_PWD_BACK = 1;
	
	public static final int MENU_HELP = 2;
	public static final int MENU_EXIT = 3;
	private Context mContext;
	/**
	 * Holds the most recent login worker; login() starts a new one only when this is null or the
	 * old thread has ended, so extra taps during a pending request are ignored.
	 */
	private Thread loginThread = null;
	private Thread RegisterThread = null;
	/**
	 * Created during field initialisation on the main thread, so runnables posted to it from the
	 * worker run on the UI thread, where views, dialogs and Toasts may be used.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Written by the worker and read in the posted runnable; besides selecting the success branch,
	 * it is used as an index into the login_result string array.
	 */
	private int loginResult = -1;
	private DialogUtil mPdWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		this.mContext = this;
		mPdWait = new DialogUtil(this);
		initView();	
	}
	
	@Override
	public void onResume(){
		super.onResume();
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	private void initView() {

		user_name = (EditText) findViewById(R.id.user_txt);
		user_pwd = (EditText) findViewById(R.id.pwd_txt);

		user_name.setText("13800000000");user_pwd.setText("<PASSWORD>");
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_find_psw = (Button) findViewById(R.id.btn_find_psw);
		btn_find_psw.setOnClickListener(this);
		btn_login_regist = (Button) findViewById(R.id.btn_login_regist);
		btn_login_regist.setOnClickListener(this);
		btn_global_show = (Button) findViewById(R.id.btn_global_show);
		btn_global_show.setOnClickListener(this);
		
		view_more = findViewById(R.id.view_more);
		
		user_name = (EditText) findViewById(R.id.user_txt);
		user_pwd = (EditText) findViewById(R.id.pwd_txt);
		remember_pwd = (CheckBox) findViewById(R.id.remember_pwd);

		user_name.setText("13800000000");
		user_pwd.setText("<PASSWORD>");
		view_more = findViewById(R.id.view_more);
		// The saved password is restored only when the saved user name ends with the current field
		// text; this is an endsWith test, not equality, so a saved "x13800000000" also matches
		// "13800000000".
		if (remember_pwd.isChecked()) {
			String userName = AppPreferences.getPreferences(this,
					"Settings").getStringPreferences("user",
					"");
			String userPwd = AppPreferences.getPreferences(this,
					"Settings").getStringPreferences("pwd",
					"");
			if (userName.endsWith(user_name.getText().toString())) {
				user_pwd.setText(userPwd);
			}
		}

		view_more.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			this.validInputTryLogin();
			break;
			
		case R.id.btn_login_regist:
			Intent intentLoginRegist = new Intent(LoginActivity.this,
					NewRegisterActivity.class);
			startActivity(intentLoginRegist);
			break;
		case R.id.btn_find_psw:
			Intent intentFindPsw = new Intent(LoginActivity.this,
					GetPwdActivity.class);
			startActivity(intentFindPsw);
			break;
		case R.id.btn_global_show:
			Intent intent = new Intent(mContext,MainActivity.class);
			intent.putExtra("pos", 0);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: the trimmed account must be non-empty,
	 * then a mobile number or email, then the trimmed password must be 6 to 12 characters
	 * inclusive (5 characters is rejected, 12 is accepted).
	 */
	private void validInputTryLogin() {
		String tel = this.user_name.getText().toString().trim();
		if (tel == null || tel.length() < 1) {
			Toast.makeText(getApplicationContext(), "请输入手机号码或邮箱！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!AccountNameUtil.isMobileNO(tel)
				&& !AccountNameUtil.isEmail(tel)) {
			Toast.makeText(getApplicationContext(), "账号格式错误！", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String pwd = this.user_pwd.getText().toString().trim();
		if (pwd == null || pwd.length() < 6 || pwd.length() > 12) {
			Toast.makeText(getApplicationContext(), "请输入有效密码！",
					Toast.LENGTH_SHORT).show();
			return;
		}

		this.login(tel, pwd, this.remember_pwd.isChecked());
	}

	

	private void login(String uname, String pwd, final boolean remPwd) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
		View v = getCurrentFocus();       
		if (null != v) {    
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);    
		}
		// Checks the raw field text again, without trimming; if either field is empty, a dialog is
		// shown instead of the toasts used by validInputTryLogin.
		if (user_name.getText() != null && !"".equals(user_name.getText().toString())) {
			if (user_pwd.getText() != null && !"".equals(user_pwd.getText().toString())) {
				if ((loginThread == null) || (!loginThread.isAlive())) {
					loginThread = new Thread() {
						public void run() {
							Date dt = new Date();
							SimpleDateFormat matter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss"); 
							String strDT = matter.format(dt);
							// The bean is built from the field text at the moment the worker runs;
							// token is the account plus the IMEI, and stoken is the account plus
							// the time formatted as "yyyy-MM-dd-HH:mm:ss".
							final BeanCollections.LoginBean instance = new BeanCollections.LoginBean();
							
							instance.plang = MonitorApp.getLanguage();
							instance.ua = user_name.getText().toString();
							instance.up = user_pwd.getText().toString();
							instance.token = instance.ua + MonitorApp.getIMEI();
							instance.ptype = MonitorApp.getPhoneType();
							instance.stoken = instance.ua + strDT;
							instance.ugps = "39.123001,116.000312";
							instance.flag = "1";
							loginResult = ProtocolInteractive.getInstance().login(
									instance ,getApplicationContext());
							// Already logged in elsewhere: log out and try again
							if(loginResult == ResultCollections.Login.REPEAT_LOGIN){
								Log.v(tag, "has login ,exit and relogin");
								ProtocolInteractive.getInstance().exit(user_name.getText().toString());
								loginResult = ProtocolInteractive.getInstance().login(
										instance ,getApplicationContext());
							}
							
							// Cleared before the outcome is known; only the success branch sets it
							// again, so after any failed attempt MonitorApp.loginInstance is null.
							MonitorApp.loginInstance = null;
							mHandler.post(new Runnable() {
								public void run() {
									// Only the two success codes have a case; every other code
									// skips straight to dismissing the wait dialog and showing the
									// toast.
									switch (loginResult) {
									
									case ResultCollections.Login.SUCCESS:
									case ResultCollections.Login.SUCCESS_DIFF_TOKEN:
										AppPreferences.getPreferences(
												LoginActivity.this,
												"Settings")
												.saveStringPreferences("user", user_name.getText().toString());
										AppPreferences.getPreferences(
												LoginActivity.this,
												"Settings")
												.saveStringPreferences("pwd", remPwd ? user_pwd.getText().toString() : "");
										boolean isFirst = AppPreferences.getPreferences(
												LoginActivity.this,
												"Settings")
												.getBooleanPreferences("isFirst", true);
										if(isFirst){
											AppPreferences.getPreferences(
												LoginActivity.this,
												"Settings")
												.saveBooleanPreferences("isFirst",false);
										}
										
										// finish() does not stop this runnable, so the code after
										// the switch still dismisses the dialog and shows a toast
										// for the success code as well.
										MonitorApp.loginInstance = instance;
										finish();
										Intent intent = new Intent(mContext,MainActivity.class);
										intent.putExtra("pos", 1);
										startActivity(intent);
										break;
									
									}
									
									if (mPdWait != null) {
										mPdWait.dismiss();
									}

									// A socket failure is mapped to 0 so it shows the first
									// message in login_result; every other result code is used
									// directly as an array index.
									if (loginResult == ResultCollections.Login.SOCKET_EXCEPTION) {
										loginResult = 0;
									}
									String msg = getResources().getStringArray(
											R.array.login_result)[loginResult];

									Toast toast = Toast.makeText(
											LoginActivity.this, msg,
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});

						}
					};
					loginThread.start();
					// The wait dialog is shown only when a worker was actually started, and it is
					// dismissed by the runnable that the worker posts.
					if (mPdWait != null) {
						mPdWait.showDialog();
					}
				}
			} else {
				invalidUserPwdWarning();
			}
		}else{
			invalidUserPwdWarning();
		}
		

	}

	/**
	 * The positive button's listener does nothing, so pressing it only closes the dialog.
	 */
	private void invalidUserPwdWarning() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setIcon(android.R.drawable.ic_lock_power_off)
				.setMessage("用户名密码不能为空")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	
	/**
	 * Gives the class an onEvent-style method, which EventBus 2 requires of any object passed to
	 * register() in onResume.
	 */
	public void onEventMainThread(Integer i) {
	}


}
