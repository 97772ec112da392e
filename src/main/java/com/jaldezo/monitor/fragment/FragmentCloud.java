/*
 * Drives the cloud account screen. It fills the login form from the "Settings" preferences and
 * shows either the logged-out panel or the logged-in panel, depending on whether
 * MonitorApp.loginInstance is set. Clicks are routed to the registration, password-recovery,
 * password-change, question-reset and local-network login screens. Login and logout each run their
 * blocking ProtocolInteractive call on a worker thread and post the outcome through mHandler1,
 * where panels, preferences and shared MonitorApp state are updated. EventBus delivers
 * registration and password-recovery results to the onEventMainThread handlers, so the
 * registration in onCreateView must stay paired with the unregister in onDestroyView.
 */
package com.jaldezo.monitor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.GetPwdActivity;
import com.jaldezo.monitor.activity.NewRegisterActivity;
import com.jaldezo.monitor.activity.ReQuestionActivity;
import com.jaldezo.monitor.activity.UpdatePasswordActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.PushService;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentCloud extends FragmentWithListener implements View.OnClickListener
{
	private View rootView;
	Button btn_ezviz_login_login, btn_native_login_login, bt_exit;

	EditText ce_ezviz_login_account, ce_ezviz_login_pwd;

	ImageView iv_ezviz_login_auto;

	LinearLayout ll_ezviz_login_reg;
	TextView  tv_ezviz_login_forget;
		
	/**
	 * Loaded in onCreateView, flipped by the checkbox and forced on after a confirmed
	 * registration; login writes it back to preferences only when the server accepts the
	 * credentials.
	 */
	private Boolean autoSave; // 是否自动记录账户
	private String savedName; // 保存的账号
	private String savedPwd; // 保存的密码

	private DialogUtil mPdWait;
	
	/**
	 * Kept so repeated taps while a login is still running are ignored; a new thread is created
	 * only when this is null or no longer alive.
	 */
	private Thread loginThread = null;
	private Thread RegisterThread = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment; both worker threads post
	 * their UI work through it.
	 */
	private Handler mHandler1 = new Handler(); // 更新界面
	
	/**
	 * Written by the login worker and read later by the runnable it posts, so it holds the last
	 * result only until the next login starts.
	 */
	private int loginResult = -1;
	
	private RelativeLayout rl_login_first, rl_login_second; // 未登录和已登录
	
	private Thread exitThread = null;
	/**
	 * Same hand-off as loginResult, but for the logout call.
	 */
	private int exitResult = -1;
	private Handler mHandler = new Handler();
	
	// 密码设置
	private LinearLayout password_updatepwd, password_requestion;
		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        
		ce_ezviz_login_account = (EditText) rootView.findViewById(R.id.ce_ezviz_login_account);
		ce_ezviz_login_pwd = (EditText) rootView.findViewById(R.id.ce_ezviz_login_pwd);
		iv_ezviz_login_auto = (ImageView) rootView.findViewById(R.id.iv_ezviz_login_auto);
		btn_ezviz_login_login = (Button) rootView.findViewById(R.id.btn_ezviz_login_login);
		btn_native_login_login = (Button)rootView.findViewById(R.id.btn_native_login_login);//local_wifi
		ll_ezviz_login_reg = (LinearLayout) rootView.findViewById(R.id.ll_ezviz_login_reg);
		tv_ezviz_login_forget = (TextView) rootView.findViewById(R.id.tv_ezviz_login_forget);

		rl_login_first = (RelativeLayout)rootView.findViewById(R.id.rl_login_first);
		rl_login_second = (RelativeLayout)rootView.findViewById(R.id.rl_login_second);

		password_updatepwd = (LinearLayout)rootView.findViewById(R.id.password_updatepwd);
		password_requestion = (LinearLayout)rootView.findViewById(R.id.password_requestion);
		bt_exit = (Button)rootView.findViewById(R.id.bt_exit);

		iv_ezviz_login_auto.setOnClickListener(this);
		btn_ezviz_login_login.setOnClickListener(this);
		ll_ezviz_login_reg.setOnClickListener(this);
		btn_native_login_login.setOnClickListener(this);
		tv_ezviz_login_forget.setOnClickListener(this);

		password_updatepwd.setOnClickListener(this);
		password_requestion.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
		
		// The saved password may be empty even when autoSave is on, because login stores ""
		// whenever remembering the password is off.
		autoSave = AppPreferences.getPreferences(this.getActivity(), "Settings")
				.getBooleanPreferences("autoSave", false);
		if (autoSave)
		{
			iv_ezviz_login_auto
					.setBackgroundResource(R.drawable.cloud_checkbox_sel);
			
			savedName = AppPreferences.getPreferences(this.getActivity(), "Settings")
					.getStringPreferences("user", "");
			savedPwd = AppPreferences.getPreferences(this.getActivity(), "Settings")
					.getStringPreferences("pwd", "");
			ce_ezviz_login_account.setText(savedName);
			ce_ezviz_login_pwd.setText(savedPwd);
		}
		else
		{
			iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox);
		}
				
		mPdWait = new DialogUtil(getActivity());
		//注册事件处理订阅
		EventBus.getDefault().register(this);
		
		// The panel choice is made once, when the view is created; later logins and logouts switch
		// the panels directly.
		if(MonitorApp.loginInstance != null)
		{
			rl_login_first.setVisibility(View.GONE);
			rl_login_second.setVisibility(View.VISIBLE);
		}
		else
		{
			rl_login_first.setVisibility(View.VISIBLE);
			rl_login_second.setVisibility(View.GONE);
		}

		return rootView;
    }
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		//解除事件处理订阅
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_ezviz_login_reg:
			{
				Intent intent = new Intent(this.getActivity(), NewRegisterActivity.class);
				startActivity(intent);
				break;
			}
		case R.id.iv_ezviz_login_auto:// 自动保存
			if (autoSave)
			{
				iv_ezviz_login_auto
						.setBackgroundResource(R.drawable.cloud_checkbox);
			}
			else
			{
				iv_ezviz_login_auto
						.setBackgroundResource(R.drawable.cloud_checkbox_sel);
			}
			// The new state is persisted immediately, independent of whether any login follows.
			autoSave = !autoSave;
			AppPreferences.getPreferences(this.getActivity(), "Settings").saveBooleanPreferences("autoSave", autoSave);
			break;
		case R.id.tv_ezviz_login_forget:
			{
				// 忘记密码
				startActivity(new Intent(this.getActivity(), GetPwdActivity.class));
				
				break;
			}
		case R.id.btn_ezviz_login_login:
			
			validInputTryLogin();
			break;
		case R.id.btn_native_login_login://local_wifi  内网登录

			 // The cast requires the hosting activity to be MainActivity.
			 MainActivity parentActivity = (MainActivity)getActivity();
			 parentActivity.nativeLogin();
			
			break;
		case R.id.password_updatepwd:
		{
			Intent in = new Intent();       	
        	in.setClass(getActivity(), UpdatePasswordActivity.class);
        	
            Bundle bundle = new Bundle();
        	// Passes whatever is currently typed in the fields, not the saved preference values.
        	bundle.putString("savedName", ce_ezviz_login_account.getText().toString());
        	bundle.putString("savedPwd", ce_ezviz_login_pwd.getText().toString());
        	in.putExtras(bundle);
            
        	startActivity(in);
		}
			break;
		case R.id.password_requestion:
		{
			Intent in = new Intent();       	
        	in.setClass(getActivity(), ReQuestionActivity.class);
        	
            Bundle bundle = new Bundle();
        	bundle.putString("savedName", ce_ezviz_login_account.getText().toString());
        	// The password comes from the current login bean rather than the field, so this branch
        	// requires MonitorApp.loginInstance to be set.
        	bundle.putString("savedPwd", MonitorApp.loginInstance.up);
        	in.putExtras(bundle);
        	
        	startActivity(in);
		}
			break;
		case R.id.bt_exit:
			
			//添加注销代码
			logout();

			break;
		default:
			break;
		}
	}
	
	/**
	 * Signs the account out on a worker thread. On success it switches back to the login panel,
	 * clears the shared login bean and device list, and stops playback. Any other result shows a
	 * failure toast.
	 */
	private void logout()
	{
		// A logout already in progress makes further taps do nothing.
		if(exitThread == null || !exitThread.isAlive())
		{
			LogUtil.v(MonitorApp.tag, "begin to updateQuestion");
			exitThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					StringBuilder json = new StringBuilder();
					exitResult = ProtocolInteractive.getInstance().exit(ce_ezviz_login_account.getText().toString());
						
					mHandler1.post(new Runnable()
					{
						@Override
						public void run()
						{
							mPdWait.dismiss();
							LogUtil.v(MonitorApp.tag, "exitResult=" + exitResult);
							// A socket exception is remapped to 0 before the success check, so the
							// outcome depends only on how 0 compares with SUCCESS.
							if (exitResult == ResultCollections.Exit.SOCKET_EXCEPTION)
							{
								exitResult = 0;
							}
								
							if(exitResult == ResultCollections.Exit.SUCCESS)
							{
								rl_login_first.setVisibility(View.VISIBLE);
								rl_login_second.setVisibility(View.GONE);
								
								MonitorApp.loginInstance = null;
								MonitorApp.mBeanCollections.dlist = null;
								
								//添加关闭播放
								FragmentPreview.closePlayingDevice();
									
							}
							else
							{
								ToastUtil.showToast(getActivity(), getString(R.string.kFail));
							}
						}
					});
				}
			});
			exitThread.start();
			// The dialog is shown after the thread starts. This is still safe: the posted dismiss
			// cannot run on the main thread until this click handler returns.
			mPdWait.showDialog();
		}
	}

	/**
	 * 尝试登录
	 */
	private void validInputTryLogin()
	{
		
		String account = ce_ezviz_login_account.getText().toString().trim();
		if (account == null || account.length() < 1)
		{
			Toast.makeText(this.getActivity(),
					getString(R.string.NewLoginInputUserName),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String pwd = ce_ezviz_login_pwd.getText().toString().trim();
		// Checks the trimmed password, so a 5-character entry such as "abc12" is rejected, while "
		// secret1 " passes as "secret1" (7 characters).
		if (pwd == null || pwd.length() < 6 || pwd.length() > 12)
		{
            Toast.makeText(getActivity(), getString(R.string.kSP7PasswordLengthLimit), Toast.LENGTH_SHORT).show();
			return;
		}
		else
		{
			// The checkbox state decides whether the password is remembered after a successful
			// login.
			login(account,pwd,autoSave);
		}
	}
	
	/**
	 * Offers to log in with a freshly registered account. The message differs depending on whether
	 * an account is already logged in; Cancel leaves the form untouched.
	 */
	public void onEventMainThread(final NewRegisterActivity.RegisterSucc result)
	{
		String message="";
		if(MonitorApp.loginInstance==null)
		{
			 message=getString(R.string.kRegisterSucc_LoginNow);
		}
		else
		{
			 message = getString(R.string.kRegisterSucc_LoginNow_WithNewAccount);
		}
		AlertDialog customDialog=new AlertDialog.Builder(this.getActivity())
		.setTitle(getString(R.string.App_Name)).setIcon(android.R.drawable.ic_lock_power_off).setMessage(message)
		.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The form and checkbox are overwritten and autoSave is set to true, but whether
				// the password is remembered follows result.autoSave.
				ce_ezviz_login_account.setText(result.user);
				ce_ezviz_login_pwd.setText(result.pwd);
				iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox_sel);
				autoSave=true;

				login(result.user,result.pwd,result.autoSave);
			}
		})
		.setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	}
	
	/**
	 * Only a result of 1 shows the recovered password; every other value is ignored silently.
	 */
	public void onEventMainThread(BeanCollections.NewFindPwd res)
	{
		if (res.res==1)
		{
			AlertDialog customDialog=new AlertDialog.Builder(this.getActivity())
			.setTitle(getString(R.string.App_Name)).setIcon(android.R.drawable.ic_lock_power_off).setMessage(getString(R.string.gettoast)+res.Password)
			.setPositiveButton(getString(R.string.NewDialogYes), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
			.show();
		}
	}
	
	
	/**
	 * 登录
	 * 
	 * @param account
	 *            帐号
	 * @param pwd
	 *            密码
	 */
	private void login(final String account,final String pwd,final boolean remPassword)
	{
		//关闭播放
		FragmentPreview.closePlayingDevice();

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Focus may be absent, in which case the keyboard is left alone.
		View view = getActivity().getCurrentFocus(); 
		if(view != null) 
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);	 
		}

		// This re-reads the raw fields instead of the arguments. If they are empty, a warning is
		// shown and no login starts, even when non-empty credentials were passed in.
		String user = ce_ezviz_login_account.getText().toString();
		String pwd1 = ce_ezviz_login_pwd.getText().toString();
		if (user == null || user.length() == 0 || pwd1 == null || pwd1.length() == 0)
		{
			invalidUserPwdWarning();
		}
		else if (loginThread == null || !loginThread.isAlive())
		{
			// Captured once so the worker and the posted runnable use the same activity for
			// preferences, resources and the MainActivity cast.
			final Activity activity = getActivity();
			loginThread = new Thread()
			{
				@Override
				public void run()
				{
					Date date = new Date();
					// The timestamp is used only to build stoken, which is the account name
					// immediately followed by the time in yyyy-MM-dd-HH:mm:ss form.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
					String currentTime = formatter.format(date);
					
					final BeanCollections.LoginBean loginBeanInstance = new BeanCollections.LoginBean();
					loginBeanInstance.plang = MonitorApp.getLanguage();
					loginBeanInstance.ua = account;
					loginBeanInstance.up = pwd;
					loginBeanInstance.token = "Atcl/" + MonitorApp.getIMEI();
					loginBeanInstance.ptype = MonitorApp.getPhoneType();
					loginBeanInstance.stoken = loginBeanInstance.ua + currentTime;
					loginBeanInstance.ugps = "39.123001,116.000312";
					loginBeanInstance.flag = "1";
					
					loginResult = ProtocolInteractive.getInstance().login(loginBeanInstance, activity);
					
					// 已登录时先退出再重新登录
					if (loginResult == ResultCollections.Login.REPEAT_LOGIN)
					{
						// Only one retry is made; the second login result is used whatever it is.
						Log.v(MonitorApp.tag, "has login ,exit and relogin");
						ProtocolInteractive.getInstance().exit(account);
						loginResult = ProtocolInteractive.getInstance().login(loginBeanInstance, activity);
					}

					// Cleared before the result is handled, so a failed or pending login leaves no
					// login bean; it is set again only in the success branch.
					MonitorApp.loginInstance = null;
					mHandler1.post(new Runnable()
					{
						@Override
						public void run()
						{
							switch (loginResult)
							{
							// Both success codes are handled alike. The account is always saved,
							// the password only when remPassword is true (otherwise ""), along
							// with the current autoSave flag.
							case ResultCollections.Login.SUCCESS_DIFF_TOKEN:
							case ResultCollections.Login.SUCCESS:
								AppPreferences.getPreferences(activity, "Settings").saveStringPreferences("user", account);
								AppPreferences.getPreferences(activity, "Settings").saveStringPreferences("pwd", remPassword ? pwd : "");
								AppPreferences.getPreferences(activity, "Settings").saveBooleanPreferences("autoSave", autoSave);

								MonitorApp.loginInstance = loginBeanInstance;
								// Push handling starts, then the parent activity switches to the
								// live view; this relies on the activity being MainActivity.
								PushService.getInstance().actionStart(MonitorApp.getContext());

								MainActivity parentActivity = (MainActivity)activity;
								parentActivity.switchLiveShow();

								break;
							default:
								break;
							}
							
							// The wait dialog closes for every result, after any success switching
							// has finished.
							mPdWait.dismiss();
							if (loginResult == ResultCollections.Login.SOCKET_EXCEPTION)
							{
								loginResult = 0;
							}
							
							// The toast text is picked by using the result code as an index into
							// the login_result array. For example, SOCKET_EXCEPTION becomes 0
							// above and so shows the first entry.
							String[] loginList = activity.getResources().getStringArray(R.array.login_result);
							String msg = loginList[loginResult];
							Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			};
			// As in logout, showing the dialog after start is ordered correctly because the
			// dismiss is posted to this same thread.
			loginThread.start();
			mPdWait.showDialog();
		}
	}
	

	/**
	 * 用户名或者密码没填写
	 */
	private void invalidUserPwdWarning()
	{
		// The Confirm handler does nothing beyond the dialog's default dismissal.
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.kPrompt))
		.setIcon(android.R.drawable.ic_lock_power_off)
		.setMessage(getString(R.string.kUserPwdIsNull))
		.setPositiveButton(getString(R.string.kConfirm),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).show();
	}
}
