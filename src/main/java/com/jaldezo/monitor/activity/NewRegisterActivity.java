/*
 * Registers a new account. The user asks for a verify code, then enters an account, a password
 * twice and the code. The activity checks the code and calls the register protocol on a worker
 * thread. Results come back as Integer events on EventBus to onEventMainThread, which dismisses
 * the wait dialog and then either posts a RegisterSucc event and closes, or shows a message. A
 * 60-second CountDownTimer swaps the send button for a countdown label after each request.
 * onCreate registers with EventBus and SMSSDK, and onDestroy undoes both and cancels the timer.
 */
package com.jaldezo.monitor.activity;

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
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.jaldezo.monitor.interactive.PushService;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

public class NewRegisterActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    // REGION_SELECT: region selection request; VERFIED_ERR: posted when the verify code check fails
    public static final int REGION_SELECT = 1;
    public static final int VERFIED_ERR = 100;

    private EditText et_user_name,et_password,et_password_confirm,et_verify;
    private ImageButton btn_title_left;
    private Button btn_title_right,bto_regist;
    private TextView tv_top_title, btn_send_code,tv_region_modify;
    /**
     * Kept so that register() can tell whether a registration is still running and refuse to start
     * another.
     */
    private Thread registerThread = null;
    private String account;
    private String pwd;
    /**
     * Verify code the server returned for the last request. It is set to null when that request
     * fails, so a later comparison against it fails.
     */
    private String emailGetVerifyCode;
    private String verifyCode;
    private boolean isEmailUser = false;
    private DialogUtil mPdWait;

    private Handler mHandler = new Handler();
    private int registerResult = -1;
    private TextView tv_reg_reget;
    /**
     * Created once in initView and restarted on each send, with 60000 ms in total and 1000 ms
     * ticks.
     */
    private MyCount mc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newregister);

        initView();
        // Registration must happen before any register thread posts, because onEventMainThread
        // only receives events while this activity is registered.
        EventBus.getDefault().register(this);
        mPdWait = new DialogUtil(this);

        initSDK();
    }

    private void initView() {
        tv_top_title = (TextView) findViewById(R.id.textview_title);
        tv_top_title.setText(getString(R.string.kAccountRegister));
        btn_title_left = (ImageButton) findViewById(R.id.button_back);
        btn_title_left.setOnClickListener(this);

        btn_send_code = (TextView) findViewById(R.id.btn_reg_reget);
        btn_send_code.setOnClickListener(this);
        bto_regist=(Button)findViewById(R.id.bto_regist);
        bto_regist.setOnClickListener(this);
        tv_region_modify=(TextView)findViewById(R.id.tv_region_modify);
        tv_region_modify.setOnClickListener(this);
        
        et_user_name=(EditText)findViewById(R.id.et_user_name);
        et_verify=(EditText)findViewById(R.id.et_verify);
        et_password=(EditText)findViewById(R.id.et_password);
        et_password_confirm=(EditText)findViewById(R.id.et_password_confirm);
        
        mc = new MyCount(60000, 1000);
        tv_reg_reget=(TextView)findViewById(R.id.tv_reg_reget);
    }

    private EventHandler eventHandler;

    private void initSDK() {
        SMSSDK.initSDK(this, MonitorApp.APPKEY, MonitorApp.APPSECRET);
        // Handler(Callback) binds to the looper of the calling thread, here the main thread, so
        // the SMSSDK callbacks forwarded below are delivered on the UI thread.
        final Handler handler = new Handler(this);
        eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // Packs event, result and data into arg1, arg2 and obj so that one Message carries
                // the whole callback.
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
    public boolean handleMessage(Message msg) {
        return isEmailUser;
    }

    @Override
    public void onClick(View v) {
    	 switch (v.getId()) {
         case R.id.button_back:
             finish();
             break;
         case R.id.btn_reg_reget:
             {
                 account = et_user_name.getText().toString();
                 Log.d("asdasd",account+"");
					btn_send_code.setText(getString(R.string.kSentAgain));
					// Starting the timer and hiding the send button keep the user from requesting
					// again until onFinish restores the button, about 60 seconds later.
					mc.start();
					tv_reg_reget.setVisibility(View.VISIBLE);
					btn_send_code.setVisibility(View.GONE);
					// Copied into a final local so the worker thread reads the account as it was
					// at the moment of the tap.
					final String user = account;
					new Thread(new Runnable() {
						public void run() {
					final StringBuilder sb = new StringBuilder();
					// Blocking network call made off the UI thread; on success sb holds the code,
					// which is read back below.
					final int code = ProtocolInteractive.getInstance().getValidateCode(user, MonitorApp.getLanguage(), sb);
					// The result is handled on the UI thread because it shows a Toast and reads
					// resources.
					runOnUiThread(new Runnable() {
						public void run() {
					int result = code;
					if (result == ResultCollections.GetValidateCode.SUCCESS) {
						emailGetVerifyCode = sb.toString();
					} else {
						// SOCKET_EXCEPTION is shown with entry 0 of register_result; any other
						// failure code is used directly as the array index, so each such code must
						// lie within the array.
						if (result == ResultCollections.GetValidateCode.SOCKET_EXCEPTION)
							result = 0;
						String msg = getResources().getStringArray(R.array.register_result)[result];
						Toast toast = Toast.makeText(NewRegisterActivity.this, msg, Toast.LENGTH_LONG);
		    			toast.setGravity(Gravity.CENTER, 0, 0);
		    			toast.show();
		    			emailGetVerifyCode = null;
					}
						}
					});
						}
					}).start();
					break;
             }
         case R.id.bto_regist:
             validInputTryRegist();
             break;
         default:

             break;
     }
    }

    /**
     * Passwords are trimmed and must be 6 to 12 characters long: "abc12" (5) is rejected and a
     * 12-character one is accepted. Only a matching confirmation leads on to register().
     */
    private void validInputTryRegist() {
        String password = et_password.getText().toString().trim();
        if (password.length() > 5 && password.length() < 13) {
            String password_confirm = et_password_confirm.getText().toString().trim();
            if (!password_confirm.equals(password))
                Toast.makeText(getApplicationContext(), getString(R.string.kErrorApplicationPasswordNotMatch), Toast.LENGTH_SHORT).show();
            else {
                account = et_user_name.getText().toString();
                pwd = password;
                verifyCode = et_verify.getText().toString();
                Log.d("yyy", "verify code entered");
                register();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.kSP7PasswordLengthLimit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the register thread, since the SMS branch makes a blocking network request. When
     * isEmailUser is false, it compares the entered code with emailGetVerifyCode, and the check
     * fails if no code was fetched (null). Otherwise it sends the app key, phone, zone 86 and code
     * to the SMS verify service and accepts only a response containing a status of 200.
     */
    private boolean checkVerifiedCode() {
        boolean result;
        if (!isEmailUser) {
            LogUtil.v(MonitorApp.tag, "checking email verify code");
            result = verifyCode.equals(emailGetVerifyCode);
        } else {
            String inputString = "appkey=" + MonitorApp.APPKEY + "&phone=" + account + "&zone=" + "86" + "&code=" + verifyCode;
            LogUtil.v(MonitorApp.tag, "checking sms verify code");
            String smsReturn = ProtocolUtil.requestData("https://api.sms.mob.com/sms/verify", inputString);
            result = smsReturn.contains("{\"status\":200}");
            LogUtil.v(MonitorApp.tag, "result = " + smsReturn + " return " + result);
        }
        return result;
    }

    /**
     * Starts at most one registration thread at a time; a tap while one is alive is ignored and no
     * second wait dialog appears. The thread posts VERFIED_ERR when the code check fails and
     * otherwise posts the Integer result of the register call, and onEventMainThread handles
     * either.
     */
    private void register() {
        if (registerThread == null || !registerThread.isAlive()) {
            LogUtil.v(MonitorApp.tag, "begin to register");
            registerThread = new Thread(new Runnable() {
                public void run() {
                    if (!checkVerifiedCode()) {
                        EventBus.getDefault().post(VERFIED_ERR);
                    } else {
                        BeanCollections.RegisterBean registerParams = new BeanCollections.RegisterBean();
                        registerParams.plang = MonitorApp.getLanguage();
                        registerParams.ua = account;
                        registerParams.up = pwd;
                        // The push token is TOKEN_PREFIX, a slash, then the device IMEI.
                        registerParams.token = PushService.TOKEN_PREFIX + "/" + MonitorApp.getIMEI();
                        registerParams.ptype = MonitorApp.getPhoneType();
                        int result = ProtocolInteractive.getInstance().register(registerParams);
                        EventBus.getDefault().post(result);
                        LogUtil.v(MonitorApp.tag, "result=" + registerResult);
                    }
                }
            });
            registerThread.start();
            // The dialog is shown after the thread starts and is dismissed only in
            // onEventMainThread.
            mPdWait.showDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the SMSSDK handler and stops the timer so that ticks stop updating the views of
        // a destroyed activity.
        SMSSDK.unregisterEventHandler(eventHandler);
        mc.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every Integer posted on the default EventBus, delivered on the main thread. The
     * wait dialog is dismissed first, whatever the result.
     */
    public void onEventMainThread(Integer result) {
        mPdWait.dismiss();

        switch (result) {
            case ResultCollections.Register.SUCCESS:
                RegisterSucc registerSucc=new RegisterSucc();
                registerSucc.user=account;
                registerSucc.pwd=pwd;
                // Hands the new credentials to subscribers of RegisterSucc before closing, with
                // autoSave left true.
                EventBus.getDefault().post(registerSucc);
                finish();
                break;
            case VERFIED_ERR:
                MonitorApp.showMessage(getResources().getString(R.string.kVerifyCodeError));
                break;
            default:
                // As in the send-code path, SOCKET_EXCEPTION maps to index 0 of register_result
                // and any other code is used as the index directly.
                result = (result == ResultCollections.Register.SOCKET_EXCEPTION) ? 0 : result;
                String msg = getResources().getStringArray(R.array.register_result)[result];
                MonitorApp.showMessage(msg);
                break;
        }
    }

    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division, so 59999 ms remaining is shown as 59.
            long second = millisUntilFinished / 1000;
            tv_reg_reget.setText(second + getString(R.string.kSecondSentAgain));

            if (second == 10) {
                tv_reg_reget.setText(9 + getString(R.string.kSecondSentAgain));
            }
            Log.i("PDA", (millisUntilFinished / 1000) + "");
        }

        @Override
        public void onFinish() {
            // Brings the send button back once the 60 seconds have run out.
            tv_reg_reget.setVisibility(View.GONE);
            btn_send_code.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Event posted on successful registration, carrying the account and password that were just
     * registered.
     */
    public static class RegisterSucc {
        public String user;
        public String pwd;
        public boolean autoSave = true;
    }
}
