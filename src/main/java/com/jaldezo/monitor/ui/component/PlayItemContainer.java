/*
 * A grid cell that shows one camera channel and drives it. setItem binds a DeviceInfo, looks up
 * the child views, adds an AView and calls play. play takes one of three paths. If a sorted list
 * of recordings already exists, it plays those files. If the item has a recording time range, it
 * first searches the device for recordings in that range. Otherwise it starts live view.
 * Data-source callbacks append timestamped lines to the bottom text and keep `connected` current,
 * and the Handler runs delayed UI work and file requests in message order. Capture, recording,
 * talk, tracking, PTZ, remote pause/resume/speed/seek and video-mode requests all go through the
 * current player and source, so they need setItem and play to have run.
 */
package com.jaldezo.monitor.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.atcloud.R;
import com.goolink.protocol._TLV_V_VideoModeResponse;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.util.BitmapUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;
import com.jaldezo.monitor.util.ViewUtil;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import make.r2d2.serialization.NArchive;

/**
 * The handler field is an anonymous Handler subclass that holds a reference to this view; the
 * annotation silences the lint check for that pattern.
 */
@SuppressLint("HandlerLeak")
public class PlayItemContainer extends LinearLayout implements GlnkDataSourceListener, VideoRenderer.OnVideoSizeChangedListener {
	/**
	 * Set by setItem; most methods dereference it, so setItem must be called before any of them.
	 */
	private DeviceInfo item;
	/**
	 * Null until play runs and null again after stop; repPlay stops and releases the old instance
	 * before play builds a new one.
	 */
	private GlnkPlayer player = null;
	/**
	 * Set true by onConnected and onRemoteFileResp, and false by onDisconnected; isConnected
	 * reports it only while a player exists.
	 */
	private boolean connected = false;
	/**
	 * Eight arrow image ids, going from left-up through left, down, right and back to up;
	 * showMoveAnmi reads index i together with MOVE_PTZ_CMDS[i].
	 */
	private static final int[] MOVE_ANMI_IMG_IDS = {
			R.id.arrow_left_up, R.id.arrow_left, R.id.arrow_left_down
			, R.id.arrow_down, R.id.arrow_right_down, R.id.arrow_right, R.id.arrow_right_up, R.id.arrow_up
		};
	// PTZ commands matching MOVE_ANMI_IMG_IDS by index
	private static final int[] MOVE_PTZ_CMDS = {
		21, 11, 22
		, 10, 24, 12, 23, 9
	};
	/**
	 * Filled by setItem only for items with a device user; until then the entries are null.
	 */
	private ImageView[] moveAnmiImgs = new ImageView[MOVE_ANMI_IMG_IDS.length];
	/**
	 * The arrow whose animation is running, or null when none is; message 0 hides it and clears
	 * this field.
	 */
	private ImageView currentAnmiImgs;

	/**
	 * Four corner arrows for each zoom frame, filled by setItem in the order of the matching id
	 * array.
	 */
	private ImageView[] focalAddAnmiImgs = new ImageView[4];
	private int[] focalAddAnmiImgIds = {
			R.id.arrow_add_left_up,R.id.arrow_add_left_down,R.id.arrow_add_right_down,R.id.arrow_add_right_up
	};
	private RelativeLayout focalAddLayout;
	private ImageView[] focalSubAnmiImgs = new ImageView[4];
	private int[] focalSubAnmiImgIds = {
			R.id.arrow_sub_left_up,R.id.arrow_sub_left_down,R.id.arrow_sub_right_down,R.id.arrow_sub_right_up
	};
	private RelativeLayout focalSubLayout;
	private RelativeLayout video_container;
	private AView mVideoView;
	private AViewRenderer renderer;
	private LinearLayout window_record_frame;
	private ImageView imgViewAdd,flash_imageview;
	private ImageView imgViewRefresh;
	private TextView tvBottom;
	/**
	 * While false, initMatrix stretches the video to fill both axes of the window instead of
	 * keeping its aspect ratio.
	 */
	private static boolean KEEP_SCALE = false;
	/**
	 * Window size in pixels, written by videoviewLocateTo; initMatrix reads right and bottom as
	 * the width and height.
	 */
	private Rect rect = new Rect();
	/**
	 * Data source of the latest live or file playback. PTZ, record, talk, track and video-mode
	 * calls go through its channel, and each null-checks it or assumes a playing player.
	 */
	private GlnkDataSource source;
	private int lastCMD = -1;
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that constructs
	 * this view. Worker-thread callbacks and delayed timers post here so that view changes and
	 * file requests happen in order.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The null check covers a second hide message arriving after the arrow was already
				// cleared.
				if (currentAnmiImgs != null) {
					currentAnmiImgs.setVisibility(View.GONE);
					AnimationDrawable animationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
			        animationDrawable.stop();
			        currentAnmiImgs = null;
				}
				break;
			case 1://flash
				flash_imageview.setVisibility(View.GONE);
				break;
			case 2://focal add
				stopFocalAddAnmi();
				break;
			case 3://focal sub
				stopFocalSubAnmi();
				break;
			case 4://stop ptz
				stopPTZ();
				break;
			// Asks the current player's data source for the recording at intentremoteFile; any
			// exception, such as a missing list or a bad index, is printed and ignored.
			case HANDLER_REMOTEFILEREQUEST://远程文件播放
				try {
					if (player != null) {
						GlnkDataSource dataSource = (GlnkDataSource) player.getDataSource();
						if (dataSource != null)
							dataSource.remoteFileRequest(remoteFiles.get(intentremoteFile).getFileName());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6://远程播放定位
				// needseek is a percentage set by seekRemotePosition. Zero means no seek is
				// pending, so the seek message posted after each file response does nothing unless
				// a seek was asked for.
				if (needseek > 0) {
					GlnkChannel glnkChannel = source.getGlnkChannel();
					glnkChannel.remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_SeekTo, needseek, 0,0);
					needseek = 0; // reset after seek.
				}
				break;
			case 7: //repPlay
				// Message 7 restarts playback only while a player exists and is disconnected;
				// message 8 restarts it unconditionally.
				if (player != null && !connected) {
					repPlay();
				}
				break;
			case 8:
				repPlay();
				break;
			}
		}
	};

	private boolean isTalking = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
	/**
	 * Each callback appends a line here, and the whole text is then written into tvBottom.
	 */
	private StringBuffer infoBuffer = new StringBuffer();
	private static final int HANDLER_REMOTEFILEREQUEST = 5;
	/**
	 * Type tags for the video-mode request sent by setVideoMode and for the response matched in
	 * onIOCtrl.
	 */
	public static final int TLV_T_VIDEOMODE_REQ = 0x01AF;
	public static final int TLV_T_VIDEOMODE_RSP = 0x01B0;
	/**
	 * Mode values passed to setVideoMode; currentVideoMode starts at TLV_VIEWMODE_SD.
	 */
	public static final int TLV_VIEWMODE_SD = 6;
	public static final int TLV_VIEWMODE_LD = 5;
	public static final int TLV_VIEWMODE_LLD = 4;
	public static final int TLV_VIEWMODE_HD = 7;
	
	/**
	 * The constructors only forward to LinearLayout; no views are looked up until setItem.
	 */
	public PlayItemContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlayItemContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayItemContainer(Context context) {
		super(context);
	}
	
	/**
	 * For a non-empty item the add and refresh icons and the bottom text are looked up; the other
	 * views only when it also has a device user, and only then is the video view added and
	 * playback started; otherwise those fields stay null.
	 */
	public void setItem(DeviceInfo _item){
		this.item=_item;
		// Empty items leave every view untouched.
		if(!item.isEmpty()){
			// Runs before the views below are looked up; on false it stops record, talk and track,
			// each of which null-checks source.
			setChecked(item.isChecked());
            imgViewAdd = (ImageView)findViewById(R.id.window_addchannel_imageview);
            imgViewAdd.setVisibility(View.GONE);
            imgViewRefresh = (ImageView)findViewById(R.id.window_refresh_imageview);
            imgViewRefresh.setVisibility(View.VISIBLE);
            tvBottom = (TextView)findViewById(R.id.window_bottom_textview);
            tvBottom.setText(""+item.getDevname());
            // Without a device user the refresh icon stays visible, and none of the arrows, zoom
            // frames or video view are created.
            if(item.getDevuser()!=null){
	            imgViewRefresh.setVisibility(View.GONE);
	            flash_imageview = (ImageView)findViewById(R.id.window_flash_imageview);
	            for (int i=0; i<MOVE_ANMI_IMG_IDS.length; i++) {
	            	moveAnmiImgs[i] = (ImageView) findViewById(MOVE_ANMI_IMG_IDS[i]);
	            }
	            
	            focalAddLayout = (RelativeLayout) findViewById(R.id.arrow_add_frame);
	            for (int i=0; i<focalAddAnmiImgIds.length; i++) {
	            	focalAddAnmiImgs[i] = (ImageView) findViewById(focalAddAnmiImgIds[i]);
	            }
	            
	            focalSubLayout = (RelativeLayout) findViewById(R.id.arrow_sub_frame);
	            for (int i=0; i<focalSubAnmiImgIds.length; i++) {
	            	focalSubAnmiImgs[i] = (ImageView) findViewById(focalSubAnmiImgIds[i]);
	            }
	            
	            video_container = (RelativeLayout)findViewById(R.id.video_container);
	            
	            // The video view is created in code and added at full size; initVideoWindowLayout
	            // then sizes it from this cell. It must exist before play, because the renderer is
	            // built on it.
	            mVideoView = new AView(getContext());
	            mVideoView.setBackgroundColor(Color.BLACK);
	            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	    		viewParams.leftMargin = 0;
	    		viewParams.topMargin = 0;
	            video_container.addView(mVideoView, viewParams);
	            initVideoWindowLayout();
	            play();
            }
		}
	}
	
	/**
	 * Selected cells get an opaque red background and unselected ones a background with zero
	 * alpha; deselecting also ends any recording, talk or tracking.
	 */
	public void setChecked(boolean Checked){
		item.setChecked(Checked);
		if(Checked){
			setBackgroundColor(0xffff0000);
		}else{
			setBackgroundColor(0x00ffd700);
			stopRecord();
			stopTalk();
			stopTrack();
		}
	}

	public DeviceInfo getItem() {
		return item;
	}

	/**
	 * Selects the cell; if the refresh icon is showing, as after a disconnect, it is hidden and
	 * playback restarts.
	 */
	public void click(Context context){
		this.setChecked(true);
		if(imgViewRefresh!=null&&imgViewRefresh.getVisibility()==View.VISIBLE){
			imgViewRefresh.setVisibility(View.GONE);
			this.repPlay();
		}
	}
	
	/**
	 * 18 dp converted to pixels, which is the height kept free for the bottom text.
	 */
	public int getBottomHeight(){
		return ViewUtil.dip2px(getContext(), 18);
	}
	
	/**
	 * Uses the cell's layout-param width and height directly, so they must be concrete pixel
	 * sizes. Example: 400x300 with 4 px padding on each side and a 36 px bottom height gives a
	 * 392x256 window.
	 */
	private void initVideoWindowLayout() {
		videoviewLocateTo(getLayoutParams().width - getPaddingLeft() - getPaddingRight()
				, getLayoutParams().height - getBottomHeight() - getPaddingTop() - getPaddingBottom());
	}
	
	/**
	 * Requires mVideoView to already carry RelativeLayout.LayoutParams, as given by addView in
	 * setItem; zero margins pin the video to the top-left of the container.
	 */
	private void videoviewLocateTo(int width, int height) {
		rect.left = 0;
		rect.top = 0;
		rect.right = width;
		rect.bottom = height;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = 0;
		params.width = width;
		params.height = height;
		mVideoView.setLayoutParams(params);
	}
	
	/**
	 * For use after the cell is resized: it recomputes the window, reapplies the matrix to the
	 * last known video size, and restarts if the player has disconnected.
	 */
	public void resetVideoSize() {
		initVideoWindowLayout();		
		if (renderer != null) {
			initMatrix(renderer.getMatrix(), renderer.getVideoWidth(), renderer.getVideoHeight());
		}
		if (player != null && !connected)
			repPlay();
	}
	
	public AViewRenderer getVideoRenderer(){
		return renderer!=null?renderer:null;
	}
	
	/**
	 * Maps video pixels onto the window in rect.
	 */
	private void initMatrix(Matrix matrix, int videoWidth, int videoHeight) {
		// The renderer's matrix is reused, so it is reset to keep transforms from accumulating
		// across size changes.
		matrix.reset();
		final int winWidth = rect.right;
		final int winHeight = rect.bottom;
		if (KEEP_SCALE) {
			// A video that fits on both axes is centred without scaling. Example: 320x240 in
			// 392x256 is shifted by (36, 8).
			if (videoWidth <= winWidth && videoHeight <= winHeight) {
				float translateX = (float) (winWidth - videoWidth) / 2;
				float translateY = (float) (winHeight - videoHeight) / 2;
				matrix.postTranslate(translateX, translateY);
			} else {	
				// Chooses the axis on which the video overflows the window by more pixels.
				// Example: 1280x720 in 392x256 overflows by 888 vs 464, so ratio = 392/1280 =
				// 0.30625, the scaled height is 220.5 and translateY = 17.75.
				if ((videoWidth - winWidth) > (videoHeight - winHeight)) {
					// 以宽为基准
					float ratio = winWidth / (videoWidth * 1.0f);
					matrix.postScale(ratio, ratio);
					float translateY = (winHeight - (videoHeight * ratio)) / 2;
					matrix.postTranslate(0, translateY);
				} else {
					// 以高为基准
					float ratio = winHeight / (videoHeight * 1.0f);
					matrix.postScale(ratio, ratio);
					float translateX = (winWidth - (videoWidth * ratio)) / 2;
					matrix.postTranslate(translateX, 0);
				}
			}
		} else {
			// Stretching mode: 640x480 in 392x256 scales by 0.6125 horizontally and 0.5333
			// vertically.
			float ratioX = winWidth / (videoWidth * 1.0f);
			float ratioY = winHeight / (videoHeight * 1.0f);
			System.out.println(">>>>>>>>>>>>>-====");
			System.out.println(">>>>>>>>>>>>>ratioX: = " + ratioX);
			System.out.println(">>>>>>>>>>>>>ratioY: = " + ratioY);
			System.out.println(">>>>>>>>>>>>>winWidth: = " + winWidth);
			System.out.println(">>>>>>>>>>>>>winHeight: = " + winHeight);
			System.out.println(">>>>>>>>>>>>>videoWidth: = " + videoWidth);
			System.out.println(">>>>>>>>>>>>>videoHeight: = " + videoHeight);
				matrix.postScale(ratioX, ratioY);
			matrix.postTranslate(0, 0);
		}
	}
	
	/**
	 * Runs on a pool thread, so the caller is not blocked by stopping and releasing the old
	 * player. play is synchronized on this cell, which serialises it with stop.
	 */
	private synchronized void repPlay(){
    	  ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
					if (player != null) {
						player.stop();
						player.release();
						play();
					} else {
						play();
					}
            	}
          });
          
	}
	
	private synchronized boolean play(){
		// A recording list left by an earlier search is replayed directly, without searching
		// again.
		if (remoteFiles != null && remoteFiles.size() > 0) {
			playRemoteFile();
		} else if (item.getVodStartTime() != null && item.getVodEndTime() != null) {
			// Starting a new search resets the file counters and list, and stops any earlier
			// search channel. Results arrive on MyGlnkVodSearchDataSource, which calls
			// playRemoteFile once every expected file has been listed.
			remoteFileCount = 0;
			intentremoteFile = 0;
			currentremoteFile = 0;
			needseek = 0;
			remoteFiles = new ArrayList<RemoteFile>();
			if (vodChannel != null) vodChannel.stop();
			vodSource = new MyGlnkVodSearchDataSource();
			vodChannel = new GlnkChannel(vodSource);

			// Type "1" addresses the device by number; any other value uses IP and port.
			if (item.getGidtype().equals("1")) {
				vodChannel.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 0);
			} else {
				vodChannel.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 0);
			}
			vodChannel.start();
		} else {
			// Live path. The renderer reports the stream size back to onVideoSizeChanged, which
			// sets the matrix.
			renderer = new AViewRenderer(getContext(),mVideoView);
		    renderer.setOnVideoSizeChangedListener(this);   
		    
			source = new GlnkDataSource(GlnkClient.getInstance());
			// Only types "1" and "2" set metadata here; any other type starts a source that has
			// none.
			if (item.getGidtype().equals("1")) {
				source.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 1, 2);
			} else if(item.getGidtype().equals("2")){
				source.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 1, 2);
			}

			source.getGlnkChannel().setReconnectable(true);
			source.setGlnkDataSourceListener(this);
			player = new GlnkPlayer();
			player.setPlayerType(0);
			player.prepare();
			player.setDataSource(source);
			player.setDisplay(renderer);
			player.start();
		}
		return true;
	}
	
	/**
	 * Same setup as live view, but with the channel-mode arguments and player type used for
	 * recorded files. The actual file is requested later, when onAuthorized sees remoteFileCount
	 * above zero.
	 */
	private synchronized boolean playRemoteFile() {
			renderer = new AViewRenderer(getContext(),mVideoView);
		    renderer.setOnVideoSizeChangedListener(this);
		    
			source = new GlnkDataSource(GlnkClient.getInstance());
			if (item.getGidtype().equals("1")) {
				source.setMetaData(item.getDevno(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 2);
			} else {
				source.setMetaData2(item.getIp(), item.getPort(), item.getDevuser(), item.getDevpwd(), item.getChannel(), 2, 2);
			}

			source.getGlnkChannel().setReconnectable(true);
			source.setGlnkDataSourceListener(this);
			player = new GlnkPlayer();
			player.setPlayerType(1);
			player.prepare();
			player.setDataSource(source);
			player.setDisplay(renderer);
			player.start();
		return true;
	}
	
	/**
	 * The recording search is stopped, and recording is stopped before the player is released.
	 */
	public synchronized void stop(){
		if (vodChannel != null) vodChannel.stop();
		if (player != null){
			stopRecord();
			// Clearing player makes isConnected return false and makes handler message 7 skip its
			// restart.
			player.stop();
			player.release();
			player = null;
		} 
	}
	
	public boolean isConnected(){
		return player!=null?connected:false;
	}
	
	/**
	 * Each command is sent as a short pulse: message 4 sends the stop 800 ms later. Commands
	 * without an arrow draw no arrow, and commands 6 and 5 also show the zoom-in and zoom-out
	 * frames.
	 */
	public void sentPtzCMD(int cmd, int arg) {
		lastCMD = cmd;
		showMoveAnmi(lastCMD);
		if (cmd == 6) startFocalAddAnmi();
		if (cmd == 5) startFocalSubAnmi();
		if (source != null) source.getGlnkChannel().sendPTZCmd(cmd, arg);
		handler.sendEmptyMessageDelayed(4, 800);
	}
	
	public void stopPTZ() {
		// Sends the fixed stop pair this class uses and clears lastCMD; it does nothing on the
		// device if no source exists.
		if (source != null) source.getGlnkChannel().sendPTZCmd(0, 4);
		lastCMD = -1;
	}
	
	/**
	 * Finds the arrow whose command matches; for example, command 11 is index 1, the left arrow.
	 * Unknown commands do nothing. Each drawable must be an AnimationDrawable, since it is cast
	 * without a check.
	 */
	private void showMoveAnmi(int PtzCMD) {
		for (int i=0; i<MOVE_PTZ_CMDS.length; i++) {
			if (PtzCMD != MOVE_PTZ_CMDS[i])
				continue ;
            if (currentAnmiImgs != null) {
            	currentAnmiImgs.setVisibility(View.GONE);
            	AnimationDrawable animationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
            	animationDrawable.stop();
            }
            currentAnmiImgs = moveAnmiImgs[i];
            currentAnmiImgs.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) currentAnmiImgs.getDrawable();
            animationDrawable.start();
            handler.sendEmptyMessageDelayed(0, 1200);
            return ;
		}
	}
	
	/**
	 * The zoom-out frame is hidden first, so only one zoom frame shows; message 2 hides this one
	 * after 1200 ms. Needs the views that setItem finds for items with a device user.
	 */
	public void startFocalAddAnmi() {
		stopFocalSubAnmi();
		focalAddLayout.setVisibility(View.VISIBLE);
		for(int i=0; i<focalAddAnmiImgs.length; i++) {
			ImageView imageView = focalAddAnmiImgs[i];
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
	        animationDrawable.start();
		}
		handler.sendEmptyMessageDelayed(2, 1200);
	}
	
	public void stopFocalAddAnmi() {
		focalAddLayout.setVisibility(View.GONE);
		for(int i=0; i<focalAddAnmiImgs.length; i++) {
			ImageView imageView = focalAddAnmiImgs[i];
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
			animationDrawable.stop();
		}
	}

	/**
	 * The mirror of startFocalAddAnmi: it hides the zoom-in frame and schedules message 3.
	 */
	public void startFocalSubAnmi() {
		stopFocalAddAnmi();
		focalSubLayout.setVisibility(View.VISIBLE);
		for(int i=0; i<focalSubAnmiImgs.length; i++) {
			ImageView imageView = focalSubAnmiImgs[i];
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
	        animationDrawable.start();
		}
		handler.sendEmptyMessageDelayed(3, 1200);
	}
	
	public void stopFocalSubAnmi() {
		focalSubLayout.setVisibility(View.GONE);
		for(int i=0; i<focalSubAnmiImgs.length; i++) {
			ImageView imageView = focalSubAnmiImgs[i];
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
			animationDrawable.stop();
		}
	}
	
	/**
	 * Works only while playing. The flash overlay shows for 100 ms. The file name is the device
	 * number with ':' and '.' replaced by '_', a dash and the current milliseconds; for example,
	 * "ab:cd.ef" becomes "ab_cd_ef-<millis>.jpg". The result is true once a frame was obtained,
	 * whatever saveBitmap did.
	 */
	public boolean doCapture(){
		boolean captured = false;
		if(player!=null && player.isPlaying()){
			flash_imageview.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(1, 100);
			Bitmap bitmap = player.getFrame();
			if (bitmap != null) {
				File dir = new File(MonitorApp.LOCAL_MEDIA_PATH);
				if (!dir.exists())
					dir.mkdirs();
				String filename = MonitorApp.LOCAL_MEDIA_PATH+"/"+item.getDevno().replace(":", "_").replace(".", "_")+"-"+System.currentTimeMillis()+".jpg";
				LogUtil.v(MonitorApp.tag, "create file "+filename);
				BitmapUtil.saveBitmap(bitmap, filename);
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();
				captured = true;
			}
		}
		return captured;
	}
	
	/**
	 * The checkbox state drives the action. A start result of 0 shows the recording frame, and any
	 * other result unchecks the box. When nothing is playing, the box is simply unchecked.
	 */
	public void doRecord(CheckBox v){
		if(player!=null && player.isPlaying()){
			if(window_record_frame==null)
				window_record_frame = (LinearLayout)findViewById(R.id.window_record_frame);
			if(v.isChecked()){
				File dir = new File(MonitorApp.LOCAL_MEDIA_PATH);
				if (!dir.exists()) dir.mkdirs();
				String filename = MonitorApp.LOCAL_MEDIA_PATH+"/"+item.getDevno().replace(":", "_").replace(".", "_")+"-"+System.currentTimeMillis()+".mp4";
				LogUtil.v(MonitorApp.tag, "create file "+filename+" success");
		    	int wrs = ((GlnkDataSource)player.getDataSource()).startRecordVideo(2, filename);
		    	if (wrs == 0) {
			    	window_record_frame.setVisibility(View.VISIBLE);
		    	} else {
		    		v.setChecked(false);
		    		window_record_frame.setVisibility(View.GONE);
		    	}
			}else{
				stopRecord();
			}
		}else{
			v.setChecked(false);
		}
	}

	/**
	 * Needs a source; the recording frame is only hidden if doRecord has already looked it up.
	 */
	private void stopRecord()
	{
		if (source != null)
		{
			if(window_record_frame!=null)
			window_record_frame.setVisibility(View.GONE);
			source.stopRecordVideo();
		}
	}
	
	/**
	 * Starting talk stops tracking first and then ticks the track box to show that talk has taken
	 * it over. A failed start, an unchecked box or no playback unticks both boxes.
	 */
	public void doTalk(CheckBox v,CheckBox track){
		if(player!=null && player.isPlaying()){
			if(v.isChecked()){
				if(source.isTracking()){
					source.stopTracking();
				}
		    	int wrs = source.startTalking();
				if (wrs != 0){
					v.setChecked(false);
					track.setChecked(false);
					isTalking = false;
				}else{
					track.setChecked(true);
					isTalking = true;
				}
			}else{
				stopTalk();
				track.setChecked(false);
				isTalking = false;
			}
		}else{
			v.setChecked(false);
			track.setChecked(false);
			isTalking = false;
		}
	}

	private void stopTalk(){
		this.isTalking = false;
		if (source != null && source.isTalking()){
			source.stopTalking();
		}
	}
	
	/**
	 * While talking, the track box is forced on and tracking is not touched. Otherwise a non-zero
	 * start result unticks the box.
	 */
	public void doTrack(CheckBox v){
		if(player!=null && player.isPlaying()){
			if(isTalking){
				v.setChecked(true);
			}else{
				if(v.isChecked()){
			    	int wrs = source.startTracking();
					if (wrs != 0) v.setChecked(false);
				}else{
					stopTrack();
				}
			}
		}else{
			v.setChecked(false);
		}
	}
	
	private void stopTrack() {
		if (source != null && source.isTracking())
			source.stopTracking();
	}
		
	@Override
	public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
	    
		initMatrix(((AViewRenderer) renderer).getMatrix(), width, height);    
	}
	
    /*****************glnk********************/    
    
    
   @Override
    public void onConnecting() {
        // Data-source callbacks all write to tvBottom, which setItem sets only for non-empty
        // items.
        infoBuffer.append(String.format("\n[%s]onConnecting", dateFormat.format(new Date())));
        tvBottom.setText(infoBuffer.toString());
    }
    
    long lastDisconnMills = 0L;
    
    
    
    /**
     * Listener for the recording-search channel. It forwards the connect, starts the search once
     * authorized, collects the listed files, and hands over to playRemoteFile when the count is
     * reached.
     */
    class MyGlnkVodSearchDataSource extends DataSourceListener2 {
    	private boolean connected = false;
    	private boolean authorized = false;
    	private int fileCount = 0;
    	
    	@Override
    	public void onConnected(int mode, String ip, int port) {
    		PlayItemContainer.this.onConnected(mode, ip, port);
    	}

    	@Override
    	public void onAuthorized(int result) {
            infoBuffer.append(String.format("\n[%s]onAuthorized:search\nresult: %d", dateFormat.format(new Date()), result));
            tvBottom.setText(infoBuffer.toString());  
            
            // The search covers the start hour from :00:00 through the end hour at :59:59, with
            // months converted to 1-based. The channel mask sets one bit; channel 3 gives 8.
            Calendar c1 = Calendar.getInstance();
		    c1.setTime(item.getVodStartTime());
		    Calendar c2 = Calendar.getInstance();
		    c2.setTime(item.getVodEndTime());
			int rs = vodChannel.searchRemoteFile((1 << item.getChannel()), 0xFF, c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1, c1.get(Calendar.DAY_OF_MONTH)
					, c1.get(Calendar.HOUR_OF_DAY), 0, 0, c2.get(Calendar.YEAR), c2.get(Calendar.MONTH) + 1, c2.get(Calendar.DAY_OF_MONTH), c2.get(Calendar.HOUR_OF_DAY), 59, 59);    		
			// A negative result shows a toast and goes through the outer onDisconnected, so the
			// refresh icon appears.
			if (rs < 0) {
				Toast.makeText(getContext(), getContext().getString(R.string.kSearchFailed), Toast.LENGTH_SHORT).show();
				PlayItemContainer.this.onDisconnected(result);
			}
       }

	 	@Override
	 	public void onDisconnected(int errcode) {
	 		// Once files have been found, a disconnect of the search channel is ignored, since
	 		// playback uses its own source.
	 		if (remoteFiles == null || remoteFiles.size() == 0)
	 			PlayItemContainer.this.onDisconnected(errcode);
	   }

		@Override
		public void onIOCtrlByManu(byte[] buff) {
	   }
		
		@Override
		public void onRemoteFileSearchItem(String framename, int recordType,
				int startYear, int startMonth, int startDay, int startHour,
				int startMinute, int startSecond, int startMs, int endYear,
				int endMonth, int endDay, int endHour, int endMinute,
				int endSecond, int endMs) {
			String s = String.format(
					"onRemoteFileSearchItem, fileName: %s, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d", framename, recordType, 
					startYear, startMonth, startDay, startHour, startMinute, startSecond, startMs, endYear, endMonth, endDay, endHour, endMinute, endSecond, endMs);
			
			// Months are turned back into Calendar's 0-based form; the millisecond arguments are
			// not used.
			Calendar startDate = Calendar.getInstance();
			startDate.set(Calendar.YEAR, startYear);
			startDate.set(Calendar.MONTH, startMonth - 1);
			startDate.set(Calendar.DAY_OF_MONTH, startDay);
			startDate.set(Calendar.HOUR_OF_DAY, startHour);
			startDate.set(Calendar.MINUTE, startMinute);
			startDate.set(Calendar.SECOND, startSecond);
			
			Calendar endDate = Calendar.getInstance();
			endDate.set(Calendar.YEAR, endYear);
			endDate.set(Calendar.MONTH, endMonth - 1);
			endDate.set(Calendar.DAY_OF_MONTH, endDay);
			endDate.set(Calendar.HOUR_OF_DAY, endHour);
			endDate.set(Calendar.MINUTE, endMinute);
			endDate.set(Calendar.SECOND, endSecond);
			
			RemoteFile file = new RemoteFile(framename, recordType, startDate.getTimeInMillis(), endDate.getTimeInMillis());
			// The check runs after each item and again after the count response, since either can
			// arrive last.
			remoteFiles.add(file);
			checkIsSearchOver();
		}

	 	@Override
	 	public void onRemoteFileSearchResp(int result, int count) {
		    String s = " onRemoteFileSearchResp: " + result + ", count: " + count;
		   fileCount = count;
			infoBuffer.append(s);
	        tvBottom.setText(infoBuffer.toString());  
	 		// A zero count is treated like a disconnect, which shows the refresh icon.
	 		if (count > 0) {
	 			remoteFileCount = count;
			    checkIsSearchOver();
	 		} else {
	 			remoteFileCount = 0;
	 			PlayItemContainer.this.onDisconnected(result);
	 		}
		}
	 	
	 	private void checkIsSearchOver() {
		    // Example: with a count of 3, playback starts when the third item is added. The list
		    // is sorted by RemoteFile's natural order, and playRemoteFile runs on this callback's
		    // thread.
		    if ((remoteFileCount > 0) && remoteFiles.size() >= remoteFileCount) {
			    Collections.sort(remoteFiles);
			    playRemoteFile();
		    }
	   }
	 	@Override
		public void onRecvDevRecVersion(int verssion, int state) {
		}
    }
    
    @Override
    public void onConnected(int mode, final String ip, final int port) {
        infoBuffer.append(String.format("\n[%s]onConnected\nmode: %d, ip: %s, port: %d", dateFormat.format(new Date()), mode, ip, port));
        tvBottom.setText(infoBuffer.toString());  
        // Only the outer field is set here; the search listener forwards its onConnected to this
        // method.
        connected = true;
    }

  	@Override
    public void onAuthorized(int result) {
        System.out.println("Robin>>>onAuthorized: " + result);
  		infoBuffer.append(String.format("\n[%s]onAuthorized\nresult: %d", dateFormat.format(new Date()), result));
        tvBottom.setText(infoBuffer.toString());    
	    // A positive count means this is file playback, so the first file is requested through the
	    // handler after authorization.
	    if (remoteFileCount > 0) {
	        handler.sendEmptyMessage(HANDLER_REMOTEFILEREQUEST);
	    }
    }

    @Override
    public void onDataRate(int bytesPresecond) {
    }

    @Override
    public void onDisconnected(int errcode) {
        System.out.println("Robin>>>onDisconnected: " + errcode);
        infoBuffer.append(String.format("\n[%s]onDisconnected\nresult: %d", dateFormat.format(new Date()), errcode));
        tvBottom.setText(infoBuffer.toString()); 
    	// Showing the refresh icon lets click restart playback.
    	imgViewRefresh.setVisibility(View.VISIBLE);
        connected = false;
    	if (System.currentTimeMillis()-lastDisconnMills > 5*1000) {
		}
        lastDisconnMills = System.currentTimeMillis();
    }

    @Override
    public void onModeChanged(int mode, String ip, int port) {
        infoBuffer.append(String.format("\n[%s]onModeChanged\nmode: %d, ip: %s, port: %d", dateFormat.format(new Date()), mode, ip, port));
        tvBottom.setText(infoBuffer.toString());
    }

    @Override
    public void onReConnecting() {

	    // During file playback a reconnect moves on to the next file, when one exists, and
	    // requests it. After the last file, it only logs.
	    if (remoteFiles != null && intentremoteFile < remoteFiles.size() - 1) {
	    	++intentremoteFile;
		    handler.sendEmptyMessage(HANDLER_REMOTEFILEREQUEST);
		    remoteFilePlaying = false;
		    remoteFilePausing = false;
	    } else {
	        infoBuffer.append(String.format("\n[%s]onReConnecting", dateFormat.format(new Date())));
	        tvBottom.setText(infoBuffer.toString());
	    }
    }

	@Override
	public void onIOCtrl(int type, byte[] data) {
		// Only video-mode responses are handled; they mark the mode as enabled.
		if (type == TLV_T_VIDEOMODE_RSP) {
			currentVideoModeEnable = true;
			try {
				_TLV_V_VideoModeResponse rsp = _TLV_V_VideoModeResponse.deserialize(data, 0);
			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onIOCtrlByManu(byte[] data) {
	}

	@Override
	public void onRemoteFileResp(int version, int result, int fileDuration) {
		imgViewRefresh.setVisibility(View.GONE);
		connected = true;
		remoteFilePlaying = true;
		remoteFilePausing = false;
		currentremoteFile = intentremoteFile;
		handler.sendEmptyMessageDelayed(6, 200);
	}

	@Override
	public void onRemoteFileEOF() {
		// After the last file the index equals the list size, and no further request is posted.
		++intentremoteFile;
		if (remoteFiles != null && intentremoteFile < remoteFiles.size()) {
			handler.sendEmptyMessage(HANDLER_REMOTEFILEREQUEST);
		}
		remoteFilePlaying = false;
		remoteFilePausing = false;
	}

	@Override
	public void onRecvDevRecVersion(int verssion, int state) {
	}

	@Override
	public void onTalkingResp(int result) {
	}
	
	/**
	 * Null until the first recording search; after that it holds the found files, sorted once the
	 * count is reached.
	 */
	private ArrayList<RemoteFile> remoteFiles;
	private GlnkChannel vodChannel;
	private MyGlnkVodSearchDataSource vodSource;
    /**
     * remoteFileCount is the total reported by the search, intentremoteFile the file last asked
     * for, and currentremoteFile the one the device confirmed.
     */
    private int remoteFileCount = 0;
	private int intentremoteFile = 0;
	private int currentremoteFile = 0;
	private boolean remoteFilePlaying = false;
	private boolean remoteFilePausing = false;
	/**
	 * Percentage 0–99 waiting for handler message 6; 0 means none is pending.
	 */
	private int needseek = 0;
	private boolean first = true;
	private int remoteSpeed = 1;
	private int currentVideoMode = TLV_VIEWMODE_SD;
	private boolean currentVideoModeEnable = true;
    /**
     * Adds the player position, with negatives clamped to 0, to the current file's start time. Any
     * exception, such as a null list, gives 0.
     */
    public long getCurrentRemotePosition() {
    	if (player != null) {
    		try {
    			long currentPosition = 0;
    			if (player.getCurrentPosition() > 0) {
    				currentPosition = player.getCurrentPosition();
    			}
    			long startTime = remoteFiles.get(currentremoteFile).getStartMills();
    			return startTime + currentPosition;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
        return 0;
    }
    
    /**
     * The position must fall after the first file's start and no later than the last file's end. A
     * position in a gap between files, or exactly at the last end, returns false.
     */
    public boolean seekRemotePosition(long position) {
    	try {
    		long firstMills = remoteFiles.get(0).getStartMills();
    		long endMills = remoteFiles.get(remoteFiles.size() - 1).getEndMills();
    		if (position > firstMills && position <= endMills) {
    			for (int i=0; i<remoteFiles.size(); i++) {
    				RemoteFile file = remoteFiles.get(i);
    				if (position >= file.getStartMills() && position < file.getEndMills()) {
    					long filetime = file.getEndMills() - file.getStartMills();
    					long seektime = position - file.getStartMills();
    					// Example: a 600000 ms file with a position 180000 ms into it gives
    					// needseek = 30.
    					needseek = (int) ((double)seektime / filetime * 100);
    					first = false;
    					// The index is assigned after posting. When this runs on the handler's
    					// thread, the queued request still sees the new value, because messages
    					// are handled only after this method returns.
    					if (intentremoteFile != i) {
    						handler.sendEmptyMessage(HANDLER_REMOTEFILEREQUEST);
    						handler.sendEmptyMessage(7);
    						intentremoteFile = i;
    					} else {
    						handler.sendEmptyMessage(6);
    					}
    					return true;
    				}
    			}
    		} else {
    			return false;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    	
    	return false;
    }
    
    
    public ArrayList<RemoteFile> getRemoteFiles() {
    	return remoteFiles;
    }
    
    public boolean isRemoteFilePlaying() {
    	return remoteFilePlaying;
    }
	
    /**
     * A 0 from the player counts as success; any exception, including a null player, gives false.
     */
    public boolean remoteResume() {
    	try {
            int result = player.resume();
            if (result == 0) {
            	remoteFilePlaying = true;
                remoteFilePausing = false;
            }
            
            return result == 0;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}        
        
        return false;
    }
    
    /**
     * Mirror of remoteResume: on success it marks the file as paused.
     */
    public boolean remotePause() {
    	try {
            int result = player.pause();
            if (result == 0) {
            	remoteFilePlaying = false;
                remoteFilePausing = true;
            }
            
            return result == 0;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        
        return false;
    }
    
    public boolean setRemoteSpeed(int speedMode) {
    	try {
    		// A result of 0 from the device counts as success; otherwise the call still counts
    		// as success if the local player gives a positive frame rate. On success remoteSpeed
    		// is stored.
    		int result = 0;
    		// The local player is sped up first. A negative mode is sent to the device as a minus
    		// step with its magnitude, so -2 becomes minus 2.
    		int fps = player.speed(speedMode);
    		if (speedMode < 0) {
    			result = source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Minus, -speedMode, 0, 0);
    		} else {
    			result = source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Plus, speedMode, 0, 0);
    		}
    		
    		if (result == 0) {
    			remoteSpeed = speedMode;
    			return true;
    		}
    		if (fps > 0) {
    			remoteSpeed = speedMode;
    			
    			return true;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return false;
    }
    
    public int getRemoteSpeed() {
    	return remoteSpeed;
    }
    
	public void setVideoMode(int mode) {
		// Does nothing without a source or when the mode is unchanged.
		if (source == null || mode == currentVideoMode) {
			return ;
		}
		
		// A 12-byte payload: int 0, short channel, short 0, int mode. The mode is stored as
		// current without waiting for the response.
		byte[] data = new byte[4*3];
		NArchive ar = NArchive.createFromBuffer(data, false);
		ar.writeInt(0);
		ar.writeShort((short) item.getChannel());
		ar.writeShort((short) 0);
		ar.writeInt(mode);
		source.getGlnkChannel().sendData(TLV_T_VIDEOMODE_REQ, data);
		currentVideoMode = mode;
		currentVideoModeEnable = true;
	}
	
	public int getCurrentVideoMode() {
		return currentVideoMode;
	}
	
	public boolean isCurrentVideoModeEnable() {
		return currentVideoModeEnable;
	}

	@Override
	public void onEndOfFileCtrl(int ctrl) {
	}
}
