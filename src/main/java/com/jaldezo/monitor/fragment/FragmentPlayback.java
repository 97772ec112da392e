/*
 * Shows recorded-video playback for a grid of device channels, with a toolbar of seven check
 * boxes, a page chooser, a speed bar and a time bar. Each configuration change inflates a fresh
 * layout, and init copies the checked and visibility state of the old controls onto the new ones
 * while keeping one LivePagedDropGridAdapter across rebuilds. A DeviceInfo list posted on EventBus
 * fills the grid, and a main-thread Handler then selects the first cell, hides the bars in
 * landscape and refreshes the time bar every 500 ms while resumed. The static instance and
 * playStop let other screens check or stop playback, and onAttach stops the live preview first.
 */
package com.jaldezo.monitor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.ChannelListPlayBackActivity;
import com.jaldezo.monitor.pagerdraggrid.OnPageChangedListener;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.pagerdraggrid.example.LivePagedDropGridAdapter;
import com.jaldezo.monitor.ui.component.PageIndicatorsView;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TimeBar;
import com.jaldezo.monitor.ui.component.TouchInterceptLayout;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ViewUtil;

import de.greenrobot.event.EventBus;

import glnk.media.AViewRenderer;

import java.util.ArrayList;

/**
 * 录像回放Fragment
 */
public class FragmentPlayback extends FragmentWithListener implements CompoundButton.OnCheckedChangeListener,TimeBar.TimeBarListener{

    /**
     * Set by the constructor to the most recently built fragment; the static methods reach the
     * grid adapter through it.
     */
    private static FragmentPlayback instance;
    /**判断当前所有的视频是否是停止状态**/
    private static boolean playStop = true;
    /**判断设备id是否存在于正在播放的列表中**/
    public static boolean isDevicePlaying(String gid) {
        // Compares gid with each playing device number; a null gid, or a null instance, throws
        // inside the try and ends in the catch, so the result is false.
        boolean isexit = false;
        try {
            ArrayList<DeviceInfo> playbackList = instance.getCurrentPlayChildren();
            if(playbackList == null){
                return isexit;
            }
            for(DeviceInfo dInfo : playbackList){
                if(gid.equals(dInfo.getDevno())){
                    isexit = true;
                    return isexit;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isexit;
    }

    public FragmentPlayback() {
        instance = this;
    }

    /**停止播放**/
    public static void closePlayingDevice(){
        // The stop runs on a new thread, so this returns before stopPlay finishes; playStop is set
        // only when an adapter already exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(instance != null && instance.gridAdapter != null) {
                        instance.gridAdapter.stopPlay();
                        playStop = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**返回播放的列表**/
    public ArrayList<DeviceInfo> getCurrentPlayChildren() {
        // Null until the first init has created the adapter.
        return gridAdapter != null ? gridAdapter.getCurrentPlayChildren() : null;
    }

    LinearLayout rootLayout;
    PagedDragDropGrid gridview;

    TouchInterceptLayout gridview_container;
    PageIndicatorsView indicatorsView;
    RadioGroup upBarPageChooser;
    RadioGroup upBarSpeed;
    ViewGroup upBarTimer;
    TimeBar timeBar;

    /**
     * Indices follow btoIDs: 0 capture, 1 cut, 2 play/pause, 3 speed, 4 stop, 5 sound, 6 enlarge.
     * The array outlives view rebuilds so init can copy each box's checked state onto its
     * replacement.
     */
    CheckBox[] checkBoxs;
    LivePagedDropGridAdapter gridAdapter;
    boolean isLand = true;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootLayout must exist before the next call, because onConfigurationChanged clears and
        // refills it.
        rootLayout = new LinearLayout(getActivity());
        EventBus.getDefault().register(this);
        Configuration cf = this.getResources().getConfiguration(); //获取设置的配置信息
        // Calling the configuration handler directly builds the first view through init, so
        // gridview and gridAdapter are set before the next lines use them.
        onConfigurationChanged(cf);
        // The top-left cell of the first page starts as the selected cell.
        gridAdapter.currentChooseItem = (PlayItemContainer) gridview.getView(0, 0);
        gridAdapter.currentChooseItem.setChecked(true);
        // With no login or nothing playing, an empty device list is posted to this fragment's own
        // onEventMainThread, and the toolbar returns to its time-bar state.
        if((MonitorApp.loginInstance == null) || playStop){
            EventBus.getDefault().post(new ArrayList<DeviceInfo>());
            resetToolBar();
        }
        return rootLayout;
    }

    public void onDestroyView() {
        // Playback stops and the grid repaints before the EventBus subscription is dropped.
        gridAdapter.stopPlay();
        gridview.notifyDataSetChanged();
        indicatorsView.setPageInfo(0,gridAdapter.pageCount());
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onPause() {
        super.onPause();
        // Message 2 reposts itself, so removing it here ends the refresh loop; onResume starts it
        // again.
        handler.removeMessages(2); //停止刷新时间轴
    }
    public void onResume() {
        super.onResume();
        handler.sendEmptyMessage(2);
    }

    /**
     * These drawable IDs double as the check boxes' view IDs, which onClick switches on;
     * btoIDsland must keep the same length and order because index i picks from both arrays.
     */
    int btoIDs[] = { R.drawable.liveview_capturepic_selector, R.drawable.playback_cut_s,
            R.drawable.playback_playpause_s, R.drawable.playback_speed_one_s,
            R.drawable.liveview_stop_selector, R.drawable.liveview_sound_selector,
            R.drawable.liveview_enlarge_selector };
    int btoIDsland[] = { R.drawable.landscape_capturepic_selector, R.drawable.fullscreen_playback_cut_s,
            R.drawable.fullscreen_playback_playpause_s, R.drawable.fullscreen_playback_speed_one_s,
            R.drawable.landscape_stop_selector, R.drawable.landscape_sound_selector,
            R.drawable.landscape_enlarge_selector };

    @Override
    public void onAttach(Activity activity) {
        // Live preview playback is stopped before this screen attaches.
        FragmentPreview.closePlayingDevice();
        super.onAttach(activity);
    }

    FrameLayout topControlBar;
    RelativeLayout bottomToolBar;
    /**
     * rootView must come from the fragment_playback layout; fields that already hold controls from
     * an earlier view are read for their state before being replaced.
     */
    private void init(View rootView , boolean land) {

        topControlBar = (FrameLayout) rootView.findViewById(R.id.liveview_controlbar);
        bottomToolBar = (RelativeLayout) rootView.findViewById(R.id.toolbar_container);
        showBar(true);

        RadioGroup upBarPageChoosernew = (RadioGroup) rootView.findViewById(R.id.liveview_splite_page_frame);
        // On a rebuild the old chooser's selection and visibility carry over; on the first build
        // the four-cell layout is chosen.
        if (upBarPageChooser != null) {
            int checkId = upBarPageChooser.getCheckedRadioButtonId();
            upBarPageChoosernew.check(checkId);
            upBarPageChoosernew.setVisibility(upBarPageChooser.getVisibility());
        } else {
            upBarPageChoosernew.check(R.id.liveview_page_four_img);
        }
        upBarPageChooser = upBarPageChoosernew;

        ViewGroup upBarTimerNew = (ViewGroup) rootView.findViewById(R.id.liveview_playback_timebar_frame);
        if (upBarTimer != null) {
            upBarTimerNew.setVisibility(upBarTimer.getVisibility());
        }
        upBarTimer = upBarTimerNew;

        TimeBar timeBarNew = (TimeBar) rootView.findViewById(R.id.playback_timebar);
        if (timeBar != null) {
            // The time bar keeps its position across rotation by copying the old centre time.
            timeBarNew.setCenterTime(timeBar.getCenterTime());
        }
        timeBar = timeBarNew;
        if (land) {
            timeBar.setTextColor(Color.WHITE);
        }
        timeBar.setTimeBarListener(this);
        RadioGroup upBarSpeedNew = (RadioGroup) rootView.findViewById(R.id.playback_speed_bar_layout);
        if (upBarSpeed != null) {
            upBarSpeedNew.setVisibility(upBarSpeed.getVisibility());
            upBarSpeedNew.check(upBarSpeed.getCheckedRadioButtonId());
        }
        upBarSpeed = upBarSpeedNew;
        indicatorsView = (PageIndicatorsView) rootView.findViewById(R.id.liveview_pageindicator);
        if (land) {
            // Subtracting 0x44000000 lowers the alpha byte from 0xFF to 0xBB, so white becomes
            // 0xBBFFFFFF and black 0xBB000000, both partly transparent.
            indicatorsView.setTextColor(Color.WHITE - 0x44000000);
        } else {
            indicatorsView.setTextColor(Color.BLACK - 0x44000000);
        }
        LinearLayout scrollInnerLayout = (LinearLayout) rootView.findViewById(R.id.base_toolbar_inner_layout);

        HorizontalScrollView view = (HorizontalScrollView) rootView.findViewById(R.id.base_toolbar);

        rootView.findViewById(R.id.base_toolbar_container_arrowleft).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.base_toolbar_container_arrowright).setVisibility(View.VISIBLE);

        // Each toolbar button is 72 dp wide.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewUtil.dip2px(getActivity(), 72), LinearLayout.LayoutParams.MATCH_PARENT);

        // Created once; later builds reuse the array so the old boxes are still readable in the
        // loop.
        if (checkBoxs == null) {
            checkBoxs = new CheckBox[btoIDs.length];
        }
        for (int i = 0; i < btoIDs.length; i++) {
            CheckBox cBox = new CheckBox(getActivity());
            if (land) {
                cBox.setButtonDrawable(btoIDsland[i]);
            } else {
                cBox.setButtonDrawable(btoIDs[i]);
            }
            // The ID always comes from the portrait array, even in landscape, so onClick's cases
            // match in both orientations.
            int resID = btoIDs[i];
            cBox.setId(resID);
            cBox.setOnClickListener(this);
            cBox.setLayoutParams(layoutParams);

            // A rebuilt box takes its predecessor's state; on the first build only the stop box
            // (index 4) starts checked.
            if (checkBoxs[i] != null) {
                cBox.setChecked(checkBoxs[i].isChecked());
            } else if (i == 4) {
                cBox.setChecked(true);
            }
            checkBoxs[i] = cBox;
            scrollInnerLayout.addView(cBox);
        }

        // Zoom mode is read from the old container before the field is pointed at the new one.
        boolean isInZoomMode = false;
        if (gridview_container != null) {
            isInZoomMode = gridview_container.isInterceptZoom();
        }
        gridview_container = (TouchInterceptLayout) rootView.findViewById(R.id.gridview_container);

        // The old grid's cells are removed so they are detached before the same adapter is bound
        // to the new grid.
        if (gridview != null) {
            gridview.removeAllViews();
        }
        gridview = (PagedDragDropGrid) rootView.findViewById(R.id.gridview);

        // The adapter, and with it the playing cells, survives rotation; only its grid view is
        // swapped.
        if (gridAdapter == null) {
            gridAdapter = new LivePagedDropGridAdapter(getActivity(), gridview);
        } else {
            gridAdapter.setGridView(gridview);
        }

        gridview.setAdapter(gridAdapter);
        gridview.setClickListener(this);
        gridview.setBackgroundColor(Color.LTGRAY);
        gridview.setOnPageChangedListener(new OnPageChangedListener() {

            @Override
            public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {
                indicatorsView.setPageInfo(newPageNumber, gridAdapter.pageCount());
            }

            @Override
            public void onPageSizeChanged(PagedDragDropGrid sender, int newPageSize) {
                indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
            }
        });
        // This runs before the listener below is attached, so it does not call resetPages.
        upBarPageChooser.check(R.id.liveview_page_four_img);
        upBarPageChooser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.liveview_page_one_img:
                        // The column counts are 1 to 4, for the 1, 4, 9 and 16 cell layouts.
                        gridAdapter.resetPages(1);
                        break;
                    case R.id.liveview_page_four_img:
                        gridAdapter.resetPages(2);
                        break;
                    case R.id.liveview_page_nine_img:
                        gridAdapter.resetPages(3);
                        break;
                    case R.id.liveview_page_sixteen_img:
                        gridAdapter.resetPages(4);
                        break;
                }
                gridview.notifyDataSetChanged();
                indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
            }

        });

        upBarSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Negative values stand for slow motion, -4 a quarter and -2 half speed; an
                // unknown ID leaves 0. The speed is applied only to the selected cell, and only
                // while it plays a remote file.
                int speed = 0;
                switch (checkedId) {
                    case R.id.playback_speed_quarter:
                        speed = -4;
                        break;
                    case R.id.playback_speed_half:
                        speed = -2;
                        break;
                    case R.id.playback_speed_one:
                        speed = 1;
                        break;
                    case R.id.playback_speed_double:
                        speed = 2;
                        break;
                    case R.id.playback_speed_fourfold:
                        speed = 4;
                        break;
                }
                if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
                    gridAdapter.currentChooseItem.setRemoteSpeed(speed);
                }
            }
        });

        indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
        gridAdapter.setEmptyIndicator(checkBoxs[4]);

        // Unchecking and then performClick toggles the box back to checked and runs onClick's
        // enlarge branch, which applies zoom again on the new container.
        if (isInZoomMode) {
            checkBoxs[6].setChecked(false);
            checkBoxs[6].performClick();
        }

    }

    /**
     * lastClickTimeMills is shared by the stop-button click guard and the double-tap check on grid
     * cells.
     */
    private View lastClickedView;
    private long lastClickTimeMills = 0;
    @Override
    public void onClick(View view) {
        // Toolbar boxes are matched by the drawable IDs given to them in init, grid cells by
        // falling through to default.
        switch (view.getId()) {
            case R.drawable.liveview_alarm_selector:
                break;
            case R.drawable.liveview_capturepic_selector:
                if (gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.doCapture();
                }
                break;
            case R.drawable.liveview_enlarge_selector:
                if (((CheckBox) view).isChecked()) {
                    // Zoom is only allowed while the selected cell is connected and playing a
                    // remote file; otherwise the box is unchecked again.
                    if (gridAdapter.currentChooseItem == null || !gridAdapter.currentChooseItem.isConnected() || !gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
                        ((CheckBox) view).setChecked(false);
                        break;
                    }

                    // Zoom forces the one-cell layout and hides the speed bar and page chooser.
                    upBarPageChooser.setVisibility(View.INVISIBLE);
                    checkBoxs[3].setChecked(false);
                    upBarSpeed.setVisibility(View.GONE);
                    upBarPageChooser.check(R.id.liveview_page_one_img);
                    gridview_container.setInterceptZoom(true);
                    AViewRenderer renderer =
                            gridAdapter.currentChooseItem.getVideoRenderer();
                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    // The zoom area is the screen width less 2 px and 1 dp, by a height of width *
                    // 10 / 16; a 1080 px wide screen gives a height of 675 px.
                    gridview_container.setMatrix(renderer.getMatrix(), width - 2 -
                                    ViewUtil.dip2px(getActivity(), 1), (width * 10) / 16,
                            renderer.getVideoWidth(), renderer.getVideoHeight(),
                            gridAdapter.currentChooseItem.getTop(), null);
                } else {
                    gridview_container.setInterceptZoom(false);
                }
                break;
            case R.drawable.liveview_sound_selector:
                if (gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.doTrack((CheckBox) view);
                } else {
                    ((CheckBox) view).setChecked(false);
                }
                break;
            case R.drawable.liveview_stop_selector:
                Log.i("", "间隔："+(System.currentTimeMillis()-lastClickTimeMills));
                // A click less than 1000 ms after the last stop click flips the box back to its
                // previous state and shows a toast, so playback is neither stopped nor restarted.
                if(System.currentTimeMillis()-lastClickTimeMills<1000){
                    if (checkBoxs[4].isChecked())
                        checkBoxs[4].setChecked(false);
                    else
                        checkBoxs[4].setChecked(true);
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.kToast_Noquick));
                    break;
                }
                // Checked means stopped: playback ends, the indicator shows page 0 of 1 and the
                // time bar is cleared; unchecked restarts the adapter's devices.
                if(checkBoxs[4].isChecked()) {
                    gridAdapter.stopPlay();
                    gridview.notifyDataSetChanged();
                    indicatorsView.setPageInfo(0,1);
                    playStop = true;
                    timeBar.clearTimebar();//清除时间轴
                    timeBar.reset();
                } else {
                    gridAdapter.rePlay();
                    gridview.notifyDataSetChanged();
                    indicatorsView.setPageInfo(0 , gridAdapter.pageCount());
                    playStop = false;
                    timeBar.reset();
                }
                resetToolBar();
                lastClickTimeMills = System.currentTimeMillis();
                break;

            case R.drawable.playback_cut_s:
                if (gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.doRecord((CheckBox) view);
                } else {
                    ((CheckBox) view).setChecked(false);
                }

                break;
            case R.drawable.playback_playpause_s:
                CheckBox cButton = (CheckBox) view;
                // Checked means paused; without a connected selected cell the box is forced to
                // unchecked.
                if (gridAdapter.currentChooseItem == null || !gridAdapter.currentChooseItem.isConnected()) {
                    cButton.setChecked(false);
                    break;
                }
                if (cButton.isChecked()) {
                    if (gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
                        // When the pause call fails, the box reverts so it still matches the cell.
                        if (!gridAdapter.currentChooseItem.remotePause()) {
                            cButton.setChecked(false);
                        }
                    }

                } else {
                    if (!gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
                        if (!gridAdapter.currentChooseItem.remoteResume()) {
                            cButton.setChecked(true);
                        }
                    }
                }
                break;
            case R.drawable.playback_speed_one_s:
                // The speed box swaps between the speed bar and the time bar; the page chooser is
                // hidden either way and zoom is turned off.
                if (checkBoxs[3].isChecked()) {
                    upBarTimer.setVisibility(View.GONE);
                    upBarPageChooser.setVisibility(View.GONE);
                    upBarSpeed.setVisibility(View.VISIBLE);
                } else {
                    upBarTimer.setVisibility(View.VISIBLE);
                    upBarPageChooser.setVisibility(View.GONE);
                    upBarSpeed.setVisibility(View.GONE);
                }
                gridview_container.setInterceptZoom(false);
                checkBoxs[6].setChecked(false);
                break;
            case R.id.action_right_bto://跳转到列表回放
                // The currently playing devices are passed as the "beans" extra.
                Intent intent = new Intent(getActivity(), ChannelListPlayBackActivity.class);
                intent.putExtra("beans", gridAdapter.getCurrentPlayChildren());
                startActivity(intent);
                break;
            default:
                if (view instanceof PlayItemContainer) {
                    PlayItemContainer playItemContainer = (PlayItemContainer) view;
                    // A second tap on the same cell within 500 ms toggles between the one-cell and
                    // four-cell layouts; any other tap records its time and cell.
                    if (lastClickedView == playItemContainer && System.currentTimeMillis() - lastClickTimeMills < 500) {
                        if (upBarPageChooser.getCheckedRadioButtonId() == R.id.liveview_page_one_img)
                            upBarPageChooser.check(R.id.liveview_page_four_img);
                        else
                            upBarPageChooser.check(R.id.liveview_page_one_img);
                    } else {
                        lastClickTimeMills = System.currentTimeMillis();
                        lastClickedView = playItemContainer;
                    }

                    // Choosing another cell unchecks the old one, then resets the toolbar and
                    // speed bar from the new cell's state; tapping the selected cell in landscape
                    // shows or hides the bars.
                    if (playItemContainer != gridAdapter.currentChooseItem) {
                        gridAdapter.currentChooseItem.setChecked(false);
                        gridAdapter.currentChooseItem = playItemContainer;

                        resetToolBar();
                        resetSpeedCheck();
                    } else {
                        if (isLand) {// 横屏时
                            showBar(!isBarShowing);
                        }
                    }
                    // 点击空图像时打开通道列表
                    DeviceInfo item = gridAdapter.currentChooseItem.getItem();
                    // A cell with no device or an empty one opens the channel list so a device can
                    // be chosen.
                    if (item != null && !item.isEmpty()) {
                    } else {
                        Intent intentPreview = new Intent(getActivity(), ChannelListPlayBackActivity.class);
                        intentPreview.putExtra("beans", gridAdapter.getCurrentPlayChildren());
                        startActivity(intentPreview);
                    }
                    gridAdapter.currentChooseItem.click(getActivity());
                }
                break;
        }

    }

    /**
     * Returns the top bar to the time bar, clears the cut, speed and sound boxes and zoom, and
     * then syncs play/pause with the selected cell.
     */
    private void resetToolBar() {
        checkBoxs[1].setChecked(false);
        upBarTimer.setVisibility(View.VISIBLE);
        upBarPageChooser.setVisibility(View.GONE);
        upBarSpeed.setVisibility(View.GONE);

        /**更新页码指示**/
        indicatorsView.setPageInfo(gridview.currentPage(), gridAdapter.pageCount());
        checkBoxs[3].setChecked(false);
        checkBoxs[5].setChecked(false);
        gridview_container.setInterceptZoom(false);
        resetPlayPause();
    }

    /**
     * Maps the cell's speed back to a radio button, for example -2 to playback_speed_half; a speed
     * outside the five values, or a cell that is not playing, falls back to normal speed.
     */
    private void resetSpeedCheck() {
        if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
            switch (gridAdapter.currentChooseItem.getRemoteSpeed()) {
                case -4:
                    upBarSpeed.check(R.id.playback_speed_quarter);
                    return;
                case -2:
                    upBarSpeed.check(R.id.playback_speed_half);
                    return;
                case 1:
                    upBarSpeed.check(R.id.playback_speed_one);
                    return;
                case 2:
                    upBarSpeed.check(R.id.playback_speed_double);
                    return;
                case 4:
                    upBarSpeed.check(R.id.playback_speed_fourfold);
                    return;
            }
        }
        upBarSpeed.check(R.id.playback_speed_one);
    }

    /**
     * The box is checked (paused) unless the selected cell is connected and playing a remote file;
     * message 2 calls this every 500 ms, so the box follows the cell's state.
     */
    private void resetPlayPause() {
        checkBoxs[2].setChecked(true);
        if (gridAdapter.currentChooseItem != null && gridAdapter.currentChooseItem.isConnected()) {
            if (gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
                checkBoxs[2].setChecked(false);
            }
        }
    }


    /***
     * 回传选中的设备列表开始播放
     */
    public void onEventMainThread(ArrayList<DeviceInfo> children) {
        // The adapter takes the list; an empty list leaves playStop as it was. When a first cell
        // exists, message 3 selects and clicks it one second later.
        gridAdapter.addChildren(children);
        if(children.size()>0){
            playStop = false;
        }
        if(gridAdapter.getPlayItemContainer(0)!=null) {
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 隐藏控制bar
                    if (isLand) {
                        showBar(false);
                    }
                    break;
                case 1:// 显示控制bar
                    showBar(true);
                    break;
                case 2:// 刷新时间轴
                    try {
                        refreshTimeBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resetPlayPause();
                    // Rescheduling here keeps the loop going until onPause removes message 2.
                    handler.sendEmptyMessageDelayed(2, 500);
                    break;
                case 3:
                    // This case falls through to default, which only breaks. The cell is looked for
                    // again here: the grid is empty when the screen was left meanwhile.
                    if (gridAdapter.getPlayItemContainer(0) != null) {
                        gridAdapter.currentChooseItem = gridAdapter.getPlayItemContainer(0);
                        gridAdapter.currentChooseItem.setChecked(true);
                        gridAdapter.currentChooseItem.click(getActivity());
                    }
                default:
                    break;
            }
        };
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Tracks whether the bars are visible, so a tap on the selected cell can toggle them.
     */
    boolean isBarShowing = true;

    /**
     * The file list is always taken from the selected cell, but the centre time moves only while
     * it is connected and playing, so a paused cell keeps its position; with no selection the bar
     * is emptied and repainted.
     */
    private void refreshTimeBar() {
        if (gridAdapter.currentChooseItem != null) {
            timeBar.setRemoteFiles(gridAdapter.currentChooseItem.getRemoteFiles());
            if (gridAdapter.currentChooseItem.isConnected() && gridAdapter.currentChooseItem.isRemoteFilePlaying()) {
                timeBar.setCenterTime(gridAdapter.currentChooseItem.getCurrentRemotePosition());
            }
        } else {
            timeBar.setRemoteFiles(null);
            timeBar.postInvalidate();
        }

    }

    /**
     * 横竖屏切换控制栏的显示隐藏
     */
    private void showBar(boolean show) {
        if (show) {
            topControlBar.setVisibility(View.VISIBLE);
            bottomToolBar.setVisibility(View.VISIBLE);
        } else {
            topControlBar.setVisibility(View.GONE);
            bottomToolBar.setVisibility(View.GONE);
        }
        isBarShowing = show;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each change inflates a fresh layout and swaps it in; init then copies the state of the
        // previous controls onto the new ones.
        View rootView = View.inflate(getActivity(), R.layout.fragment_playback, null);

        rootLayout.removeAllViews();
        rootLayout.addView(rootView);

        switch (newConfig.orientation) {// 判断当前是横屏还是竖屏
            case Configuration.ORIENTATION_PORTRAIT:// 竖屏
                isLand = false;
                init(rootView, false);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:// 横屏
                isLand = true;
                init(rootView , true);
                // In landscape the bars hide after two seconds through message 0.
                handler.sendEmptyMessageDelayed(0, 2000); // 两秒后不做操作隐藏view
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserTouchDown() {
    }

    @Override
    public boolean onTimeChoose(long timeMills) {// 正在播放时可设置时间播放起点
        // Seeks the selected cell to the chosen time and returns its result to the TimeBar; with
        // no selected cell the choice is refused.
        if (gridAdapter.currentChooseItem != null) {
            return gridAdapter.currentChooseItem.seekRemotePosition(timeMills);
        }
        return false;
    }
}
