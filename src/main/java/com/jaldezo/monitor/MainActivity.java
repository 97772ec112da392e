/*
 * Runs the app's main screen: a sliding left menu beside a content area whose fragment changes
 * with menu picks, incoming intents and the state found at startup. onCreate picks the first
 * screen from saved settings and, when an account is remembered, starts a background login whose
 * result is posted back to the UI thread through mHandler. A switch puts a fragment in
 * R.id.content, usually makes it the right action-bar button's click listener, sets the title from
 * nav_drawer_items by position and marks that position in the menu. The shared flag
 * allowLandScape, set on each switch, decides in onConfigurationChanged whether landscape goes
 * full screen or is forced back to portrait.
 */
package com.jaldezo.monitor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.atcloud.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jaldezo.monitor.block.BlockService;
import com.jaldezo.monitor.flow.FlowCountService;
import com.jaldezo.monitor.fragment.FragmentAlarm;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentEquipment;
import com.jaldezo.monitor.fragment.FragmentGlobal;
import com.jaldezo.monitor.fragment.FragmentImageMgr;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.fragment.FragmentSet;
import com.jaldezo.monitor.fragment.FragmentWithListener;
import com.jaldezo.monitor.fragment.MenuFragment;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.PushService;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.interactive.update.PresnenterCallBack;
import com.jaldezo.monitor.interactive.update.UpDateApkPresenter;
import com.jaldezo.monitor.util.ActivityUtil;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;

import glnk.client.GlnkClient;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends SlidingFragmentActivity implements MenuFragment.SLMenuListOnItemClickListener {
	private SlidingMenu mSlidingMenu;
	MenuFragment menuFragment;

	FragmentEquipment fragmentEquipment;
	FragmentPreview fragmentPreview;
	FragmentAlarm fragmentAlarm;
	FragmentGlobal fragmentGlobal;
	FragmentCloud fragmentCloud;

	private DialogUtil mPdWait;
	/**
	 * Read by onConfigurationChanged; only the live preview and playback screens set it true, so
	 * every other screen is kept in portrait.
	 */
	private boolean allowLandScape = true;

	ImageButton btn_action_left;
	ImageButton btn_action_right;
	TextView tv_title;
	/**
	 * Index into nav_drawer_items and the menu: 1 is live preview, 2 equipment, 4 alarm, 6 cloud;
	 * switchAlarmWindow compares against it to avoid reloading the alarm screen.
	 */
	int currPos = 1;

	private boolean autoSave; // 是否自动登录
	/**
	 * Written on the login thread and read in the runnable posted to mHandler, which runs only
	 * after the write, so the UI sees the final value.
	 */
	int loginResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = getResources().getStringArray(R.array.nav_drawer_items);
		setTitle(titles[0]);

		setContentView(R.layout.frame_content);

		// Both calls come before the menu and action bar are built, so the update check and the
		// SDK start no matter which screen is shown first.
		initVersionCheck();
		initSDK();

		// set the Behind View
		setBehindContentView(R.layout.frame_left_menu);

		mPdWait = new DialogUtil(this);
		FragmentTransaction fragmentTransaction;

		// mSlidingMenu must be set before initActionBar runs below, because that method registers
		// its open and close listeners on it.
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(35.F / 100.0f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		boolean needLogin = true;
		fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		menuFragment = new MenuFragment();
		fragmentTransaction.replace(R.id.left_menu, menuFragment);

		{
			getActionBar().setCustomView(R.layout.frame_action_bar);

			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			getActionBar().setDisplayShowCustomEnabled(true);
			// Must run before the branch below, which uses btn_action_right; that field stays null
			// until initActionBar looks it up.
			initActionBar();
			String user;

			user = AppPreferences.getPreferences(this, "Settings").getStringPreferences("user", "");
			AppPreferences.getPreferences(this, "Settings").getStringPreferences("pwd", "");
			autoSave = AppPreferences.getPreferences(this, "Settings").getBooleanPreferences("autoSave", false);

			// With no saved user or auto login turned off, the cloud screen at position 6 is shown
			// and no login starts; otherwise the live preview at position 1 opens and login runs
			// after the title is set.
			if (user == null || user.length() == 0 || !autoSave) {
				currPos = 6;
				fragmentCloud = new FragmentCloud();
				fragmentTransaction.replace(R.id.content, fragmentCloud);// 是否有账号密码，显示不同的人界面。
				fragmentTransaction.commit();
				allowLandScape = false;
				btn_action_right.setOnClickListener(fragmentCloud);
				btn_action_right.setVisibility(View.GONE);
				needLogin = false;
			} else
			{
				currPos = 1;

				fragmentPreview = new FragmentPreview();
				fragmentTransaction.replace(R.id.content, fragmentPreview);// 是否有账号密码，显示不同的人界面。
				fragmentTransaction.commit();
				allowLandScape = true;
				btn_action_right.setOnClickListener(fragmentPreview);
			}

		}

		// An index outside the string array throws here and is swallowed, so the title simply
		// stays as it was.
		try {
			titles = getResources().getStringArray(R.array.nav_drawer_items);
			String title = titles[currPos];

			setTitle(title);
			tv_title.setText(getTitle());
		} catch (Exception e) {

		}
		menuFragment.selectPos(currPos);

		if (needLogin)
			login();
		// 横竖屏处理
		Configuration cf = this.getResources().getConfiguration(); // 获取设置的配置信息
		// Applies the orientation rules once at startup, since no configuration change is
		// delivered for the orientation the activity opens in.
		this.onConfigurationChanged(cf);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		startService(new Intent(this, BlockService.class));
		startService(new Intent(this, FlowCountService.class)); // 开启流量记录
	}

	private void initSDK() {

		GlnkClient gClient = GlnkClient.getInstance(); // get instance
		gClient.init(getApplication(), "YOUR_GLNK_VENDOR", "YOUR_GLNK_APP_ID", "YOUR_GLNK_APP_KEY", 101, 1);
		gClient.setStatusAutoUpdate(true);

		gClient.start();// 启动云接入线程
	}

	private void initVersionCheck() {
		UpDateApkPresenter presenter = new UpDateApkPresenter(this, new PresnenterCallBack() {

			@Override
			public void onAcivityResult(Object[] result) {
				int resultcode = (Integer) result[0];
				switch (resultcode) {
				}

			}

		});
		presenter.CheckVerson();

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intent不重新创建
		LogUtil.e("", "onNewIntent");

		setIntent(intent);
		// The "pos" extra picks the screen: -1 (absent) and 1 open the live preview, 4 opens the
		// alarm list, and any other value changes no screen.
		int switchPos = getIntent().getIntExtra("pos", -1);

		if (switchPos == -1)
			switchLiveShow();

		if (switchPos == 1) // 切换到预览
		{
			switchLiveShow();
		}

		if (switchPos == 4) // switch to alarm
		{
			switchAlarmWindow();
		}

		// Updated only after the switch, so switchAlarmWindow still sees the previous position
		// when it checks for 4.
		currPos = switchPos;
		LogUtil.v(MonitorApp.tag, "onStart = swtich pos " + switchPos);

	}

	private void switchAlarmWindow() {
		// Skips all work when the alarm screen is already the current one; the fragment is created
		// once and reused on later visits.
		if (currPos != 4) {
			if (fragmentAlarm == null)
				fragmentAlarm = new FragmentAlarm();
			FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();

			fragmentTransaction.replace(R.id.content, fragmentAlarm);

			fragmentTransaction.commit();
			allowLandScape = false;

			btn_action_right.setVisibility(View.INVISIBLE);
			try {
				String[] titles = getResources().getStringArray(R.array.nav_drawer_items);
				String title = titles[4];
				setTitle(title);
				tv_title.setText(getTitle());
			} catch (Exception e) {

			}
			menuFragment.selectPos(4);

		}

	}

	@Override
	public void onStart() {

		super.onStart();

	}

	private void login() {

		// A non-null loginInstance means a session already exists, so no second login is started.
		if (MonitorApp.loginInstance == null) {
			Log.d(MonitorApp.tag, "start Login...");

			final String user;
			final String password;

			user = AppPreferences.getPreferences(this, "Settings").getStringPreferences("user", "");
			password = AppPreferences.getPreferences(this, "Settings").getStringPreferences("pwd", "");

			// An empty saved user skips the login, and the wait dialog is never shown.
			if (user.length() != 0) {

				Thread loginThread = new Thread() {
					@Override
					public void run() {

						Date date = new Date();

						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
						String currentTime = formatter.format(date);

						final BeanCollections.LoginBean bean = new BeanCollections.LoginBean();
						bean.plang = MonitorApp.getLanguage();
						bean.ua = user;
						bean.up = password;
						// The push token joins the push prefix and the device IMEI with a slash.
						bean.token = PushService.TOKEN_PREFIX + "/" + MonitorApp.getIMEI();

						bean.ptype = MonitorApp.getPhoneType();

						// stoken joins the user name and the formatted current time directly, with
						// no separator.
						bean.stoken = bean.ua + currentTime;
						bean.ugps = "39.123001,116.000312"; // 加上gps信息
						bean.flag="1";//G3登录

						loginResult = ProtocolInteractive.getInstance().login(bean, getApplicationContext());
						// already logged in: log out and log in again
						if (loginResult == ResultCollections.Login.REPEAT_LOGIN) {
							Log.v("", "has login ,exit and relogin");

							ProtocolInteractive.getInstance().exit(user);
							loginResult = ProtocolInteractive.getInstance().login(bean, getApplicationContext());
						}

						// Cleared before the result is known; the posted runnable sets it again
						// only on one of the two success codes.
						MonitorApp.loginInstance = null;

						mHandler.post(new Runnable() {
							public void run() {

								switch (loginResult) {
								case ResultCollections.Login.SUCCESS:
								case ResultCollections.Login.SUCCESS_DIFF_TOKEN:
									MonitorApp.loginInstance = bean;

									// Push delivery is started only after a successful login, so a
									// failed login leaves it off.
									PushService.getInstance().actionStart(MonitorApp.getContext());

									break;

								}
								mPdWait.dismiss();

								// The socket error code is mapped to index 0 so it reads the first
								// message in login_result; every other code is used directly as an
								// index into that array.
								if (loginResult == ResultCollections.Login.SOCKET_EXCEPTION)
									loginResult = 0;

								String msg = getResources().getStringArray(R.array.login_result)[loginResult];
								Toast toast = Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

							}

						});
					}
				};

				loginThread.start();
				// Shown after the thread starts; it is dismissed in the posted runnable whatever
				// the result.
				mPdWait.showDialog();
			}

		}

	}

	/**
	 * Created when the activity is built on the main thread, so runnables posted from the login
	 * thread run on the UI thread, where views and toasts may be touched.
	 */
	private Handler mHandler = new Handler();

	private void initActionBar() {
		btn_action_left = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_left_bto);

		btn_action_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				toggle();
			}
		});
		btn_action_right = (ImageButton) getActionBar().getCustomView().findViewById(R.id.action_right_bto);
		btn_action_right.setImageResource(R.drawable.chanel_list_btn_selector);
		// A placeholder listener; each screen switch replaces it with the fragment it shows.
		btn_action_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		tv_title = (TextView) getActionBar().getCustomView().findViewById(R.id.action_title_text);
		tv_title.setText(getTitle());
		// Closing the menu hands orientation back to the sensor, so onConfigurationChanged can
		// then allow landscape again.
		mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				btn_action_left.setImageResource(R.drawable.menu_selector);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		});

		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			// When the menu is open
			@Override
			public void onOpen() {
				btn_action_left.setImageResource(R.drawable.left_button_menu_sel);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.toggle();
			break;
		// The right button's id toggles the secondary menu: shown means back to content, hidden
		// means show it.
		case R.id.action_right_bto:
			if (mSlidingMenu.isSecondaryMenuShowing()) {
				mSlidingMenu.showContent();
			} else {
				mSlidingMenu.showSecondaryMenu();
			}
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}

		return returnVal;
	}

	public void switchLiveShow() {

		if (fragmentPreview == null)
			fragmentPreview = new FragmentPreview();
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content, fragmentPreview);
		// commitAllowingStateLoss is used here because this can run from onNewIntent after state
		// is saved, where commit would throw. The support library in use removes and re-adds a
		// fragment that replaces itself, and its resume calls this again: a shown live view stays.
		if (!fragmentPreview.isAdded())
			fragmentTransaction.commitAllowingStateLoss();
		// The flag is set even when no commit happened above, because the live preview is then the
		// fragment already shown.
		allowLandScape = true;

		btn_action_right.setOnClickListener(fragmentPreview);
		btn_action_right.setImageResource(R.drawable.chanel_list_btn_selector);
		btn_action_right.setVisibility(View.VISIBLE);

		try {
			String[] titles = getResources().getStringArray(R.array.nav_drawer_items);
			String title = titles[1];
			setTitle(title);
			tv_title.setText(getTitle());

		} catch (Exception e) {

		}
		menuFragment.selectPos(1);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void selectItem(int position, final String title) {

		FragmentWithListener fragmentListener = null;
		// The button is made visible first, and only the screens that need it hidden set GONE in
		// their case.
		btn_action_right.setVisibility(View.VISIBLE);
		currPos = position;
		// Defaults to portrait; only cases 1 and 3 set it back to true.
		allowLandScape = false;
		switch (position) {
		case 0: // 全局概览
			if (fragmentGlobal == null)
				fragmentGlobal = new FragmentGlobal();

			fragmentListener = fragmentGlobal;

			btn_action_right.setImageResource(R.drawable.device_add_selector);
			btn_action_right.setVisibility(View.GONE);
			break;
		case 1: // 实时预览

			if (fragmentPreview == null)
				fragmentPreview = new FragmentPreview();
			allowLandScape = true;
			fragmentListener = fragmentPreview;
			btn_action_right.setImageResource(R.drawable.chanel_list_btn_selector);
			break;
		case 2: // 设备管理
			
			// Equipment, playback, image and settings screens get a new fragment on every pick,
			// while global, preview, alarm and cloud reuse one cached instance.
			fragmentListener = new FragmentEquipment();
			if (MonitorApp.loginInstance == null) {
				btn_action_right.setImageResource(R.drawable.device_add_selector);
				btn_action_right.setVisibility(View.VISIBLE);
			} else {
				btn_action_right.setImageResource(R.drawable.device_add_selector);
				btn_action_right.setVisibility(View.VISIBLE);
			}
			break;
		case 3: // 录像回放
			fragmentListener = new FragmentPlayback();

			allowLandScape = true;
			btn_action_right.setImageResource(R.drawable.chanel_list_btn_selector);
			break;

		case 4:
			if (fragmentAlarm == null)
				fragmentAlarm = new FragmentAlarm();
			fragmentListener = fragmentAlarm;
			btn_action_right.setVisibility(View.GONE);
			break;
		case 5: // mini图管理
			fragmentListener = new FragmentImageMgr();
			btn_action_right.setImageResource(R.drawable.device_edit_s);
			break;
		case 6: // 服务器切换
			if (fragmentCloud == null)
				fragmentCloud = new FragmentCloud();

			fragmentListener = fragmentCloud;
			btn_action_right.setImageResource(R.drawable.server_china_selector);
			btn_action_right.setVisibility(View.GONE);
			break;
		case 7:

			fragmentListener = new FragmentSet();

			btn_action_right.setVisibility(View.GONE);
			break;

		// An unknown position leaves fragmentListener null, so nothing is replaced and only an
		// error is logged, though currPos and allowLandScape are already changed.
		default:
			break;
		}
		if (fragmentListener != null) {
			btn_action_right.setOnClickListener(fragmentListener);
			FragmentManager fragmentManager = getSupportFragmentManager();
			// The support library removes a fragment that replaces itself and adds it back with no
			// view, so the screen already shown is kept.
			if (!fragmentListener.isAdded())
				fragmentManager.beginTransaction().replace(R.id.content, fragmentListener).commit();

			setTitle(title);
			tv_title.setText(getTitle());
			mSlidingMenu.showContent();

		} else {

			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back never closes the screen at once: it asks first and returns true so the system does
		// not handle the key as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle(getString(R.string.App_Name))
					.setIcon(android.R.drawable.ic_lock_power_off).setMessage(getString(R.string.kLogoutApp))
					.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Copies the auto login setting into "isload" before finishing, so the
							// two flags match after exit.
							if (AppPreferences.getPreferences(MainActivity.this, "Settings").getBooleanPreferences(
									"autoSave", false)) {

								AppPreferences.getPreferences(MainActivity.this, "Settings").saveBooleanPreferences(
										"isload", true);
							} else {
								AppPreferences.getPreferences(MainActivity.this, "Settings").saveBooleanPreferences(
										"isload", false);
							}
							MainActivity.this.finish();
						}
					}).setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(MonitorApp.tag, "prepare to end");

		// Ends the whole process after the activity is destroyed, so nothing held in static state
		// such as the login session outlives it.
		System.exit(0); // 彻底关闭
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			// Landscape goes full screen only when the current screen allows it and the menu is
			// closed; otherwise portrait is requested and the bars return.
			if (allowLandScape == false || getSlidingMenu().isMenuShowing()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getActionBar().show();
				ActivityUtil.hideStatusBar(this, false);
			} else {
				getActionBar().hide();
				ActivityUtil.hideStatusBar(this, true);
			}
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			ActivityUtil.hideStatusBar(this, false);
			getActionBar().show();

			break;
		}
	}

	/**
	 * Nothing is written to the bundle, so a recreated activity gets no saved fragments back and
	 * onCreate rebuilds the start screen from settings.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// do nothing
	}

	/**
	 * Opens the equipment screen at position 2, creating its fragment on first use and reusing it
	 * after that.
	 */
	public void nativeLogin() {
		if (fragmentEquipment == null)
			fragmentEquipment = new FragmentEquipment();
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();

		fragmentTransaction.replace(R.id.content, fragmentEquipment);
		// Uses commitAllowingStateLoss so the switch does not throw if it runs after the
		// activity's state has been saved.
		fragmentTransaction.commitAllowingStateLoss();

		allowLandScape = false;
		btn_action_right.setOnClickListener(fragmentEquipment);
		btn_action_right.setImageResource(R.drawable.device_add_selector);
		btn_action_right.setVisibility(View.VISIBLE);

		try {
			String[] titles = getResources().getStringArray(R.array.nav_drawer_items);

			String title = titles[2];
			setTitle(title);
			tv_title.setText(getTitle());

		} catch (Exception e) {

		}

		menuFragment.selectPos(2);
	}
}
