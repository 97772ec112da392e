/*
 * Lets a user recover a password by phone number. The number typed in et_user_name, prefilled from
 * the "username" intent extra, is checked first. An SMS code is then requested through SMSSDK, and
 * a 60-second MyCount countdown replaces the request label until it can be used again. Tapping
 * btn_get_pwd reads the number and the typed code. getPwd then verifies the code over HTTP on a
 * worker thread and, if it is accepted, calls fetchPwdByPhone, posting the outcome to the main
 * thread as a toast that includes the password on success. The EventBus and SMSSDK registrations
 * made in onCreate are removed in onDestroy.
 */
package com.jaldezo.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.AccountNameUtil;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * @description:找回密码界面
 * */
public class GetPwdforphoneActivity extends BaseActivity implements View.OnClickListener,Handler.Callback {
	private EditText et_user_name; //用户账号 
	private EditText et_verify;//验证码 
	
	
	private ImageButton  btn_title_left;
	private Button btn_title_right;
	private TextView tv_top_title;
	private TextView tv_region_modify;//区域选择
	private Button btn_get_pwd;//获得密码
	private TextView txt_get_verify,txt_verify_repeat;
	private LinearLayout verify_code_layout;//验证码布局
	public static final int REGION_SELECT = 1;
	
	public static final int VERFIED_ERR = 100;
	
	/**
	 * Sixty-second countdown created in initView and started when a code is requested.
	 */
	private MyCount mc;
	private String pwd;
	
	private DialogUtil  mPdWait;
	
	private String username;
	
	private String verifyCode;//验证码
	private String emailGetVerifyCode;
	private String account;
	/**
	 * Selects a branch in onClick and getPwd: when true, the SMS request and the code check are
	 * skipped and fetchPwdByEmail is used.
	 */
	private boolean isEmailUser = false;//是否是邮箱用户
	
	/**
	 * Worker that runs the check and fetch; getPwd starts a new one only when this is null or has
	 * finished.
	 */
	private Thread getPwdThread = null;
	/**
	 * Created on the main thread during construction, so runnables posted to it run on the main
	 * thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private int registerResult = -1;//注册结果
	/**
	 * Written by the worker thread and read by the posted runnable as an index into
	 * get_pwd_result.
	 */
	private int getPwdResult = -1;//找回密码结果
	
	/**
	 * Filled from the StringBuilder passed to fetchPwdByPhone and shown in the success toast.
	 */
	private String pwdValue = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_pwd_phone);
		Intent intent = getIntent();
		// The intent must carry extras, since getExtras() returns null otherwise and this line
		// throws.
		username = intent.getExtras().getString("username");
		initView();
		EventBus.getDefault().register(this);
		mPdWait = new DialogUtil(this);
		initSDK();
	}
	/**
	 * 定时器  一分钟内不能再次获取验证码
	 * */
	 class MyCount extends CountDownTimer {  
	   
	        public MyCount(long millisInFuture, long countDownInterval) {  
	            super(millisInFuture, countDownInterval);  
	        }  
	        //计时完毕时触发  
	        @Override  
	        public void onFinish() {  
	        	// When the run ends, the countdown label is hidden and the get-code label shown,
	        	// so a new code can be requested.
	        	txt_verify_repeat.setVisibility(View.GONE);
	        	txt_get_verify.setVisibility(View.VISIBLE);  
	        }  
	        //计时过程显示  
	        @Override  
	        public void onTick(long millisUntilFinished) {  
	        	// Integer division truncates, e.g. 59,400 ms left gives 59.
	        	long  second = millisUntilFinished/1000;
	        	txt_verify_repeat.setText(second + getString(R.string.kSecondSentAgain));
	        	// A truncated count of 10 is shown as 9, e.g. 10,300 ms left displays 9 followed
	        	// by the kSecondSentAgain text.
	        	if(second == 10){
	        		txt_verify_repeat.setText(9 + getString(R.string.kSecondSentAgain));
	        	}
	        	Log.i("PDA",millisUntilFinished/1000+"");
	        }  
	    }    
	/**
	 * init views.
	 */
	private void initView() {
		tv_top_title = (TextView) findViewById(R.id.textview_title);
		tv_top_title.setText(getString(R.string.kGetPwd));
		btn_title_left = (ImageButton) findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(this);
		btn_get_pwd = (Button)findViewById(R.id.btn_get_pwd);
		btn_get_pwd.setOnClickListener(this);
		tv_region_modify = (TextView)findViewById(R.id.tv_region_modify);
		tv_region_modify.setOnClickListener(this);
		et_user_name = (EditText)findViewById(R.id.et_user_name);
		et_verify = (EditText) findViewById(R.id.et_verify);
		txt_get_verify = (TextView) findViewById(R.id.txt_get_verify);
		txt_verify_repeat = (TextView) findViewById(R.id.txt_verify_repeat);
		txt_get_verify.setOnClickListener(this);
		txt_verify_repeat.setOnClickListener(this);
		verify_code_layout = (LinearLayout)findViewById(R.id.verify_code_layout);
		// 60,000 ms in total with a 1,000 ms tick, which sets the one-minute wait before another
		// code can be requested.
		mc = new MyCount(60 * 1000,1000);
		et_user_name.setText(username);
	}
	private EventHandler eventHandler;

	/*initSDK*/
	private void initSDK() {
		   SMSSDK.initSDK(this, MonitorApp.APPKEY, MonitorApp.APPSECRET);
	        // Handler(this) binds to the main looper and hands its messages to handleMessage
	        // below.
	        final Handler handler = new Handler(this);
	        eventHandler = new EventHandler(){
	        	
				@Override
				public void afterEvent(int event, int result, Object data) {
					// Each SMSSDK callback is repacked into a Message (event in arg1, result in
					// arg2, data in obj) so that it is handled on the handler's thread.
					Message msg = new Message();
					msg.arg1 = event;
					msg.arg2 = result;
					msg.obj = data;
					handler.sendMessage(msg);
				}
	        };
	        SMSSDK.registerEventHandler(eventHandler);
	}

	@Override
	public boolean handleMessage(Message arg0) {
		// Returning false reports the message as unhandled, so SMSSDK events get no further
		// processing here.
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		case R.id.txt_get_verify://获取验证码
			// Re-read on each tap, since the user may have edited the prefilled number.
			account = et_user_name.getText().toString();
			if(!AccountNameUtil.isMobileNO(account)){
				Toast.makeText(this, getString(R.string.kInputValidPhoneNo), Toast.LENGTH_SHORT).show();
				return;
			}
			// Starting the countdown and hiding txt_get_verify keeps the request from being tapped
			// again until onFinish shows it.
			txt_get_verify.setText(getString(R.string.kSentAgain));
			mc.start();
			txt_verify_repeat.setVisibility(View.VISIBLE);
			txt_get_verify.setVisibility(View.GONE);
			//获取验证码
			if(!isEmailUser)
				SMSSDK.getVerificationCode("86", account, null);
			break;
		case R.id.btn_get_pwd:
			 // Read again here, so that the code is checked against the number currently shown.
			 account = et_user_name.getText().toString();
			if(!AccountNameUtil.isMobileNO(account)){
				Toast.makeText(this, getString(R.string.kInputValidPhoneNo), Toast.LENGTH_SHORT).show();
				return;
			}
			//校验验证码 获得密码
			verifyCode = et_verify.getText().toString();
			// An empty code only shows a toast and no request is made.
			if(verifyCode != null && verifyCode.length() != 0){
					getPwd();
			}else{
				Toast.makeText(this, getString(R.string.kVerifyCodeNotNull), Toast.LENGTH_SHORT).show();
				break;
			}
				
		}
	}
	/**
	 * Sends appkey, account as phone, zone cc and verifyCode as form parameters through
	 * ProtocolUtil.requestData. It reports success only when the response contains the exact text
	 * {"status":200}. Any exception, including one from a null response, is logged and yields
	 * false.
	 */
	private boolean checkVerifiedCode(){
		boolean result = false;
		try {
			String cc = "86";
			String params = "appkey=" + MonitorApp.APPKEY + "&phone=" + account + "&zone=" + cc + "&code=" + verifyCode;
			String r = ProtocolUtil.requestData("https://api.sms.mob.com/sms/verify", params);
			boolean isSuc = r.contains("{\"status\":200}");
			LogUtil.v(MonitorApp.tag, "result = " + r + " return " + isSuc);
			result = isSuc;
		} catch (Exception e) {
			LogUtil.v(MonitorApp.tag, "err = " + e.getMessage());
		}
		return result;
	}
	private void getPwd() {
		if(getPwdThread == null || !getPwdThread.isAlive()){
			LogUtil.v(MonitorApp.tag, "begin to get pwd");
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// This runs on the worker thread because checkVerifiedCode makes an HTTP
					// request. A rejected code stops here, with the dialog dismissed and a message
					// shown, and no password fetch takes place.
					if(!isEmailUser && checkVerifiedCode() == false)
					{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mPdWait.dismiss();
								MonitorApp.showMessage("Invalid Verify Code");
							}
						});
					}else{					
					
					   if(isEmailUser)
						   getPwdResult = ProtocolInteractive.getInstance().fetchPwdByEmail(account);
					   else
					   {
						   // fetchPwdByPhone receives this builder, and whatever text the builder
						   // holds afterwards becomes pwdValue.
						   StringBuilder builder = new StringBuilder();
						   getPwdResult = ProtocolInteractive.getInstance().fetchPwdByPhone(account, builder);
						   pwdValue = builder.toString();
					   }
					LogUtil.v(MonitorApp.tag, "result=" + getPwdResult + " pwd=" + pwd);
					
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mPdWait.dismiss();
							// A socket error is mapped to index 0, so the lookup below reads the
							// first array entry.
							if(getPwdResult == ResultCollections.FetchUserPwd.SOCKET_EXCEPTION){
								getPwdResult = 0;
							}
							String[] strRet = GetPwdforphoneActivity.this.getResources().getStringArray(R.array.get_pwd_result);
							String msg = strRet[getPwdResult];
							// Only a successful phone fetch appends the password: SUCCESS yields
							// the array entry followed by the kPassword text, ":" and pwdValue.
							if(getPwdResult == ResultCollections.FetchUserPwd.SUCCESS && !isEmailUser){
								msg += GetPwdforphoneActivity.this.getString(R.string.kPassword) + ":" + pwdValue;
							}
							Toast toast = Toast.makeText(GetPwdforphoneActivity.this, msg, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
					}
				}
			};
			getPwdThread = new Thread(r);
			getPwdThread.start();
			// This is shown after start() but still before any dismissal, because the posted
			// dismissing runnables can run only after this click handler returns.
			mPdWait.showDialog();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes both registrations made in onCreate, so that neither SMSSDK nor EventBus keeps
		// delivering to this finished activity.
		SMSSDK.unregisterEventHandler(eventHandler);
		EventBus.getDefault().unregister(GetPwdforphoneActivity.this);
	}
	/**
	 * Gives the EventBus subscriber registered in onCreate a method for Integer events; it takes
	 * no action.
	 */
	public void onEventMainThread(Integer errCode)  {
		
	}
}
