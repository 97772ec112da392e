/*
 * Runs a live-view screen that shows device video tiles in a paged drag-and-drop grid, with a
 * toolbar of toggle buttons, a page-layout chooser, a quality selector and a pan-tilt-zoom (PTZ)
 * control bar. Every orientation change inflates a fresh layout and calls init, which wires the
 * new views and copies state over from the previous views before replacing the field references.
 * State that outlives a rebuild includes the one grid adapter, the checkBoxs array, the quality
 * listener, the static playStop flag and the static instance. Device lists arrive through EventBus
 * in onEventMainThread, and a delayed handler message then selects the first tile. onCreateView
 * must run onConfigurationChanged before it reads gridAdapter, because init is what creates the
 * adapter.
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
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.ChannelListActivity;
import com.jaldezo.monitor.pagerdraggrid.OnPageChangedListener;
import com.jaldezo.monitor.pagerdraggrid.PagedDragDropGrid;
import com.jaldezo.monitor.pagerdraggrid.example.DeviceInfo;
import com.jaldezo.monitor.pagerdraggrid.example.LivePagedDropGridAdapter;
import com.jaldezo.monitor.ui.component.PageIndicatorsView;
import com.jaldezo.monitor.ui.component.PlayItemContainer;
import com.jaldezo.monitor.ui.component.TouchInterceptLayout;
import com.jaldezo.monitor.ui.component.wheel.NumberPicker;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.monitor.util.ViewUtil;

import de.greenrobot.event.EventBus;

import glnk.media.AViewRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for every toolbar box, PTZ button and grid tile, and as the
 * checked-change listener for the PTZ toggles.
 */
public class FragmentPreview extends FragmentWithListener implements CompoundButton.OnCheckedChangeListener{

    /**
     * Portrait button images, and also the view ids of the toolbar boxes in both orientations,
     * which is why onClick switches on R.drawable values. Index order matters: 2 is PTZ, 3
     * quality, 4 stop, 5 sound, 6 talk and 7 enlarge.
     */
    int[] btoIDs = {R.drawable.liveview_capturepic_selector,R.drawable.liveview_record_selector,
            R.drawable.liveview_ptz_selector,R.drawable.liveview_quality_selector,R.drawable.liveview_stop_selector,
            R.drawable.liveview_sound_selector,R.drawable.liveview_voicetalk_selector,R.drawable.liveview_enlarge_selector};
    /**
     * Landscape button images in the same index order as btoIDs; only the image comes from here,
     * the id always comes from btoIDs.
     */
    int[] btoIDsland = {R.drawable.landscape_capturepic_selector,R.drawable.landscape_record_selector,
            R.drawable.landscape_ptz_selector,R.drawable.landscape_quality_selector,R.drawable.landscape_stop_selector,
            R.drawable.landscape_sound_selector,R.drawable.landscape_voicetalk_selector,R.drawable.landscape_enlarge_selector};
    FrameLayout topControlBar;
    RelativeLayout bottomToolBar;
    RadioGroup upBarQuality;
    RadioGroup upBarPageChooser;
    ViewGroup upBarPtz;
    LinearLayout rootLayout;
    /**
     * Set in onConfigurationChanged before init runs, and read by onClick to decide between the
     * landscape boxes and the portrait ckStop/ckZoom controls.
     */
    boolean isLand = true;
    /**
     * Allocated once with btoIDs.length slots and reused across rebuilds so checked states can be
     * copied. A portrait build does not fill slots 3, 4 and 7, so those slots keep a box from an
     * earlier landscape build or stay null.
     */
    CheckBox[] checkBoxs;
    PagedDragDropGrid gridview;
    PageIndicatorsView indicatorsView;
    LivePagedDropGridAdapter gridAdapter;
    /**
     * Static, so it outlives fragment re-creation; true means playback is stopped. It starts true
     * and is changed by the stop control, closePlayingDevice and non-empty device lists.
     */
    private static boolean playStop = true;
    CheckBox ckStop;
    CheckBox ckZoom;
    /**
     * Before init looks this up again, it reads the old container's zoom-intercept flag so that
     * zoom mode can be restored after a rotation.
     */
    TouchInterceptLayout gridview_container;
    /**
     * Built once and reattached to each new quality group; resetQualityCheck detaches it while it
     * sets the selection from code.
     */
    RadioGroup.OnCheckedChangeListener qualityCheckListener;

    /**
     * Kept in step by showBar; a tap on the already selected tile in landscape flips it.
     */
    boolean isBarShowing = true;

    private  View view1;
    private  View view2;
    private ViewPager vp_viwepager;
    private  List<View> viewList;

    /**
     * Set by the constructor, so it refers to the most recently constructed fragment; the static
     * helpers reach the adapter through it.
     */
    private static FragmentPreview instance;

    /**
     * Walks the adapter's current children and compares gid with each getDevno. If no instance
     * exists yet, or gid is null, the call throws inside the try and the method returns false.
     */
    public static boolean isDevicePlaying(String gid) {
        boolean bPlaying = false;
        try {
            ArrayList<DeviceInfo> currentPlayChildren = instance
                    .getCurrentPlayChildren();
            if (currentPlayChildren != null) {
                for (DeviceInfo info : currentPlayChildren) {
                    if (gid.equals(info.getDevno())) {
                        bPlaying = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bPlaying;
    }

    /**
     * Runs stopPlay on a new background thread, so the caller returns before stopping finishes;
     * playStop is set only when an adapter exists.
     */
    public static void closePlayingDevice() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (instance != null) {
                        if (instance.gridAdapter != null) {
                            instance.gridAdapter.stopPlay();
                            playStop = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    public FragmentPreview() {
        instance = this;
    }

    /**
     * Message 0 hides the bars, and only in landscape (posted 2 s after a landscape rebuild).
     * Message 1 shows them. Message 2 selects and clicks the first tile (posted 500 ms after a
     * device list arrives).
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (isLand)
                        showBar(false);

                    break;
                case 1:

                    showBar(true);

                    break;
                case 2:
                    // Does nothing when there is no first tile yet. The previously chosen tile is
                    // not unchecked here.
                    if (gridAdapter.getPlayItemContainer(0) != null) {
                        gridAdapter.currentChooseItem = gridAdapter
                                .getPlayItemContainer(0);
                        gridAdapter.currentChooseItem.setChecked(true);
                        gridAdapter.currentChooseItem
                                .click(mActivity);
                    }

                    break;
            }
        }
    };

    /**
     * Returns null before init has created the adapter.
     */
    public ArrayList<DeviceInfo> getCurrentPlayChildren() {
        if (gridAdapter != null)
            return gridAdapter.getCurrentPlayChildren();
        else
            return null;
    }

    /**
     * Builds a new root container on each call and registers for EventBus device-list events. The
     * current configuration is then passed to onConfigurationChanged, which inflates the layout
     * and runs init.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootLayout = new LinearLayout(mActivity);
        EventBus.getDefault().register(this);
        Configuration cf = getResources().getConfiguration();
        onConfigurationChanged(cf);
        // On first creation no tile is selected yet, so the grid's getView(0, 0) becomes the
        // checked current tile.
        if (gridAdapter.currentChooseItem == null) {
            gridAdapter.currentChooseItem = (PlayItemContainer) gridview
                    .getView(0, 0);
            gridAdapter.currentChooseItem.setChecked(true);
        }
        return rootLayout;
    }

    /**
     * Pairs with the register call in onCreateView so that events stop once the view is gone.
     */
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Wires a freshly inflated layout. At entry the view fields still point at the previous layout
     * (or are null on the first call), and several steps copy the old visibility or checked state
     * into the new view before replacing the reference.
     */
    private void init(View rootView, boolean land) {

        topControlBar = (FrameLayout) rootView
                .findViewById(R.id.liveview_controlbar);
        bottomToolBar = (RelativeLayout) rootView
                .findViewById(R.id.toolbar_container);
        // Bars always start visible after a rebuild; in landscape, message 0 hides them 2 s later.
        showBar(true);

        // Portrait-only set-up: the toolbar is a two-page horizontal scroll that snaps to whole
        // screen widths.
        if (!land) {
            scrollTollBar = (HorizontalScrollView) rootView
                    .findViewById(R.id.hs_control_view);
            scollContainer = (RelativeLayout) rootView
                    .findViewById(R.id.scollview_container);

            // On release, scollRight says which page is showing. From the first page, a drag past
            // a quarter screen snaps to page two; from page two, the view returns unless it is
            // still past three quarters. With screenWidth 1080 the thresholds are scrollX 270 and
            // 810. Returning true only on ACTION_UP skips the view's own release handling, so the
            // snap target stands; other events scroll normally.
            scrollTollBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    boolean f = false;
                    HorizontalScrollView sv = (HorizontalScrollView) view;
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        if (scollRight) {
                            if (sv.getScrollX() > MonitorApp.screenWidth / 4) {
                                sv.smoothScrollTo(MonitorApp.screenWidth, 0);
                                scollRight = false;
                            } else {
                                sv.smoothScrollTo(0, 0);
                            }
                        } else {
                            if (sv.getScrollX() < MonitorApp.screenWidth * 3 / 4) {
                                sv.smoothScrollTo(0, 0);
                                scollRight = true;
                            } else {
                                sv.smoothScrollTo(MonitorApp.screenWidth, 0);
                            }
                        }
                        f = true;
                    }
                    return f;

                }
            });

            // Page two is made exactly one screen wide, so it begins at scrollX = screenWidth, the
            // snap target used above.
            LinearLayout scrollLy = (LinearLayout) rootView
                    .findViewById(R.id.scoll_page_two);
            ViewGroup.LayoutParams params2 = scrollLy.getLayoutParams();
            params2.width = MonitorApp.screenWidth;
            scrollLy.setLayoutParams(params2);
        }

        RadioGroup upBarPageChoosernew = (RadioGroup) rootView
                .findViewById(R.id.liveview_splite_page_frame);
        ViewGroup.LayoutParams params1 = upBarPageChoosernew.getLayoutParams();
        if (!land) {
            // In portrait the page chooser fills one screen width, which matches the first page of
            // the scroll toolbar.
            params1.width = MonitorApp.screenWidth;
            upBarPageChoosernew.setLayoutParams(params1);
        }
        // Carries the layout choice over from the old chooser, defaulting to the four-tile layout.
        // The new chooser has no listener yet, so this check does not call resetPages.
        if (upBarPageChooser != null) {
            upBarPageChoosernew.check(upBarPageChooser.getCheckedRadioButtonId());
            upBarPageChoosernew.setVisibility(upBarPageChooser.getVisibility());
        } else
            upBarPageChoosernew.check(R.id.liveview_page_four_img);
        upBarPageChooser = upBarPageChoosernew;

        ViewGroup upBarPtzNew = (ViewGroup) rootView
                .findViewById(R.id.liveview_ptz_frame);
        // initPtz looks the PTZ toggles up inside upBarPtz, so the new PTZ frame must be assigned
        // before that call.
        if (upBarPtz != null)
            upBarPtzNew.setVisibility(upBarPtz.getVisibility());
        upBarPtz = upBarPtzNew;
        initPtz(rootView);

        RadioGroup upBarQualityNew = (RadioGroup) rootView
                .findViewById(R.id.liveview_quality_frame);
        // Carries over the old quality selection; the listener is attached only further down, so
        // no video mode is sent to the device here.
        if (upBarQuality != null) {
            upBarQualityNew.setVisibility(upBarQuality.getVisibility());
            upBarQualityNew.check(upBarQuality.getCheckedRadioButtonId());
        }
        upBarQuality = upBarQualityNew;
        ckStop = (CheckBox) rootView.findViewById(R.id.ckBoxStop);
        ckStop.setChecked(playStop);
        ckZoom = (CheckBox) rootView.findViewById(R.id.ckBoxZoom);

        indicatorsView = (PageIndicatorsView) rootView
                .findViewById(R.id.liveview_pageindicator);
        if (land) {
            // The page indicator uses semi-transparent white text in landscape and
            // semi-transparent black text in portrait.
            indicatorsView.setTextColor(0xBBFFFFFF);
        } else {
            indicatorsView.setTextColor(0xBB000000);
        }
        LinearLayout scrollInnerLayout = (LinearLayout) rootView
                .findViewById(R.id.base_toolbar_inner_layout);
        // Every toolbar box gets a fixed width of 72 dp and the full height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewUtil.dip2px(mActivity, 72), LinearLayout.LayoutParams.MATCH_PARENT);
        if (checkBoxs == null)
            checkBoxs = new CheckBox[btoIDs.length];
        for (int i = 0; i < btoIDs.length; i++) {
            // Portrait skips quality (3), stop (4) and enlarge (7), so it adds five boxes while
            // landscape adds all eight. Portrait uses the layout's ckStop and ckZoom and an
            // always-visible quality bar instead.
            if (land || ((i != 3) && (i != 4) && (i != 7))) {
                CheckBox cBox = new CheckBox(mActivity);
                if (land)
                    cBox.setButtonDrawable(btoIDsland[i]);
                else
                    cBox.setButtonDrawable(btoIDs[i]);
                int resID = btoIDs[i];

                // The id comes from btoIDs even in landscape, so one set of onClick cases serves
                // both orientations.
                cBox.setId(resID);
                cBox.setOnClickListener(this);
                cBox.setLayoutParams(layoutParams);
                // Other boxes copy the checked state of the old box at the same index. setChecked
                // does not fire the click listener, so no record, sound or talk action is
                // replayed.
                if (i == 4) {
                    // The stop button shows playStop on every build.
                    cBox.setChecked(playStop);
                } else if (checkBoxs[i] != null) {
                    cBox.setChecked(checkBoxs[i].isChecked());
                }
                checkBoxs[i] = cBox;
                scrollInnerLayout.addView(cBox);
            }

        }
        // In portrait, ckStop and ckZoom take the same width and click handling as the generated
        // boxes. The quality bar is shown permanently in portrait and hidden in landscape until
        // the quality box is toggled.
        if (!land) {

            ckStop.setLayoutParams(layoutParams);
            ckZoom.setLayoutParams(layoutParams);
            ckStop.setOnClickListener(this);
            ckZoom.setOnClickListener(this);
            upBarQuality.setVisibility(View.VISIBLE);

        } else
            upBarQuality.setVisibility(View.GONE);
        // Must be read before gridview_container is replaced by the new layout's container.
        boolean isInZoomMode = false;
        if (gridview_container != null) {

            isInZoomMode = gridview_container.isInterceptZoom();
        }
        gridview_container = (TouchInterceptLayout) rootView
                .findViewById(R.id.gridview_container);
        // Empties the previous grid before the reused adapter is pointed at the new one.
        if (gridview != null)
            gridview.removeAllViews();
        gridview = (PagedDragDropGrid) rootView
                .findViewById(R.id.gridview);
        // The adapter is created once and kept, so the playing children and the current tile
        // survive rotation.
        if (gridAdapter == null)
            gridAdapter = new LivePagedDropGridAdapter(mActivity, gridview);
        else
            gridAdapter.setGridView(gridview);
        gridview.setAdapter(gridAdapter);

        gridview.setClickListener(this);
        gridview.setBackgroundColor(Color.LTGRAY);
        gridview.setOnPageChangedListener(new OnPageChangedListener() {
            @Override
            public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {
                indicatorsView.setPageInfo(newPageNumber,
                        gridAdapter.pageCount());
            }

            @Override
            public void onPageSizeChanged(PagedDragDropGrid sender, int newPageSize) {
                indicatorsView.setPageInfo(gridview.currentPage(),
                        gridAdapter.pageCount());

            }
        });
        // Maps the four layout buttons to resetPages(1) to resetPages(4). getUpBarCheckId performs
        // the reverse mapping from columnCount(), so the argument is the column count; the
        // nine-tile button, for example, gives 3.
        upBarPageChooser
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.liveview_page_one_img:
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
                        indicatorsView.setPageInfo(gridview.currentPage(),
                                gridAdapter.pageCount());
                    }
                });

        // Maps the radio id to a view mode (0 for an unknown id). A connected tile that allows
        // mode switching gets setVideoMode. When switching is not allowed and the mode differs,
        // the radio selection is put back to the tile's real mode. Without a connected tile the
        // selection is forced to clear. That nested callback finds quality_clear already checked;
        // RadioGroup.check ignores an id that is already checked, so the recursion stops.
        if (qualityCheckListener == null) {
            qualityCheckListener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    int mode = 0;
                    switch (checkedId) {
                        case R.id.quality_low:
                            mode = PlayItemContainer.TLV_VIEWMODE_LLD;
                            break;
                        case R.id.quality_clear:
                            mode = PlayItemContainer.TLV_VIEWMODE_SD;
                            break;
                        case R.id.quality_high:
                            mode = PlayItemContainer.TLV_VIEWMODE_HD;
                            break;
                        case R.id.quality_fluent:
                            mode = PlayItemContainer.TLV_VIEWMODE_LD;
                            break;
                    }
                    if (gridAdapter.currentChooseItem != null
                            && gridAdapter.currentChooseItem.isConnected()) {
                        if (gridAdapter.currentChooseItem
                                .isCurrentVideoModeEnable()) {
                            gridAdapter.currentChooseItem.setVideoMode(mode);
                        } else {

                            if (gridAdapter.currentChooseItem
                                    .getCurrentVideoMode() != mode) {
                                resetQualityCheck();
                            }
                        }
                    } else {
                        upBarQuality.check(R.id.quality_clear);
                    }

                }
            };
        }
        upBarQuality.setOnCheckedChangeListener(qualityCheckListener);

        indicatorsView.setPageInfo(gridview.currentPage(),
                gridAdapter.pageCount());

        // The adapter is handed the stop control of the current orientation: box 4 in landscape,
        // ckStop in portrait.
        if (land)
            gridAdapter.setEmptyIndicator(checkBoxs[4]);
        else
            gridAdapter.setEmptyIndicator(ckStop);
        // Restores zoom after a rotation. Unchecking first lets performClick toggle the box back
        // on and run the zoom branch of onClick, which recomputes the matrix for the new screen
        // size.
        if (isInZoomMode) {
            if (!land) {
                ckZoom.setChecked(false);
                ckZoom.performClick();
            } else {
                checkBoxs[7].setChecked(false);
                checkBoxs[7].performClick();
            }

        }
    }

    /**
     * On a rebuild the old PTZ toggles are unchecked first. That fires onCheckedChanged on the old
     * views, hiding their pop-ups and turning move interception off on the container, which is
     * still the old one at this point.
     */
    private void initPtz(View rootView) {
        if (ptz_auto != null) {
            resetPtzBar();
        }
        ptz_pop_focal_length_frame = (LinearLayout) rootView
                .findViewById(R.id.ptz_pop_focal_length_frame);
        ptz_pop_focus_frame = (LinearLayout) rootView
                .findViewById(R.id.ptz_pop_focus_frame);
        ptz_pop_aperture_frame = (LinearLayout) rootView
                .findViewById(R.id.ptz_pop_aperture_frame);
        ptz_pop_preset_frame = (LinearLayout) rootView
                .findViewById(R.id.ptz_pop_preset_frame);

        ptz_pop_focal_length_add = (ImageButton) rootView
                .findViewById(R.id.ptz_pop_focal_length_add);
        ptz_pop_focal_length_subtract = (ImageButton) rootView
                .findViewById(R.id.ptz_pop_focal_length_subtract);
        ptz_pop_focus_add = (ImageButton) rootView
                .findViewById(R.id.ptz_pop_focus_add);
        ptz_pop_focus_subtract = (ImageButton) rootView
                .findViewById(R.id.ptz_pop_focus_subtract);
        ptz_pop_aperture_add = (ImageButton) rootView
                .findViewById(R.id.ptz_pop_aperture_add);
        ptz_pop_aperture_subtract = (ImageButton) rootView
                .findViewById(R.id.ptz_pop_aperture_subtract);

        ptz_pop_focal_length_add.setOnClickListener(this);
        ptz_pop_focal_length_subtract.setOnClickListener(this);
        ptz_pop_focus_add.setOnClickListener(this);
        ptz_pop_focus_subtract.setOnClickListener(this);
        ptz_pop_aperture_add.setOnClickListener(this);
        ptz_pop_aperture_subtract.setOnClickListener(this);

        hundred_picker_view = (NumberPicker) rootView
                .findViewById(R.id.hundred_picker_view);
        ten_picker_view = (NumberPicker) rootView
                .findViewById(R.id.ten_picker_view);
        one_picker_view = (NumberPicker) rootView
                .findViewById(R.id.one_picker_view);

        // The hundreds digit only offers 0 to 2, which keeps assembled preset numbers below 300
        // before the 256 limit is applied.
        ArrayList<String> stringData = new ArrayList<String>();
        stringData.add("0");
        stringData.add("1");
        stringData.add("2");

        hundred_picker_view.setData(stringData);
        hundred_picker_view.setOnSelectListener(onSelectListener);

        ten_picker_view.setOnSelectListener(onSelectListener);
        one_picker_view.setOnSelectListener(onSelectListener);

        ptz_pop_preset_set = (Button) rootView
                .findViewById(R.id.ptz_pop_preset_set);
        ptz_pop_preset_del = (Button) rootView
                .findViewById(R.id.ptz_pop_preset_del);
        ptz_pop_preset_get = (Button) rootView
                .findViewById(R.id.ptz_pop_preset_get);
        ptz_pop_preset_set.setOnClickListener(this);
        ptz_pop_preset_del.setOnClickListener(this);
        ptz_pop_preset_get.setOnClickListener(this);
        ptz_auto = (CheckBox) upBarPtz.findViewById(R.id.ptz_auto);
        ptz_focal_length = (CheckBox) upBarPtz
                .findViewById(R.id.ptz_focal_length);
        ptz_focus = (CheckBox) upBarPtz.findViewById(R.id.ptz_focus);
        ptz_aperture = (CheckBox) upBarPtz.findViewById(R.id.ptz_aperture);
        ptz_preset_point = (CheckBox) upBarPtz
                .findViewById(R.id.ptz_preset_point);
        ptz_auto.setOnCheckedChangeListener(this);
        ptz_focal_length.setOnCheckedChangeListener(this);
        ptz_focus.setOnCheckedChangeListener(this);
        ptz_aperture.setOnCheckedChangeListener(this);
        ptz_preset_point.setOnCheckedChangeListener(this);

    }

    LinearLayout ptz_pop_focal_length_frame;// 长短焦弹出框
    LinearLayout ptz_pop_focus_frame;// 聚焦弹出框
    LinearLayout ptz_pop_aperture_frame;// 光圈弹出框
    LinearLayout ptz_pop_preset_frame;// 预置点弹出框

    ImageButton ptz_pop_focal_length_add;
    ImageButton ptz_pop_focal_length_subtract;
    ImageButton ptz_pop_focus_add;
    ImageButton ptz_pop_focus_subtract;
    ImageButton ptz_pop_aperture_add;
    ImageButton ptz_pop_aperture_subtract;

    NumberPicker hundred_picker_view;
    NumberPicker ten_picker_view;
    NumberPicker one_picker_view;
    /**
     * Concatenates the three selected digits and parses them, so "0","4","2" gives 42. A value
     * such as 2-6-0 = 260 exceeds the limit and the tens and ones pickers are reset with
     * setDefault(5) and setDefault(6); 2-5-6 is left alone.
     */
    NumberPicker.OnSelectListener onSelectListener = new NumberPicker.OnSelectListener() {

        @Override
        public void endSelect(int id, String text) {
            String hundreds = hundred_picker_view.getSelectedText();
            String tens = ten_picker_view.getSelectedText();
            String ones = one_picker_view.getSelectedText();
            String num = hundreds + tens + ones;
            // preset numbers are capped at 256
            if (Integer.parseInt(num) > 256) {
                ten_picker_view.setDefault(5);
                one_picker_view.setDefault(6);
            }

        }

        @Override
        public void selecting(int id, String text) {

        }
    };

    Button ptz_pop_preset_set;
    Button ptz_pop_preset_del;
    Button ptz_pop_preset_get;

    CheckBox ptz_auto;
    CheckBox ptz_focal_length;
    CheckBox ptz_focus;
    CheckBox ptz_aperture;
    CheckBox ptz_preset_point;

    /**
     * Applies the same check as endSelect and also clamps the returned value, so a reading of 290
     * sends 256 whatever the pickers show afterwards.
     */
    private int getPresetNumber() {
        String hundreds = hundred_picker_view.getSelectedText();
        String tens = ten_picker_view.getSelectedText();
        String ones = one_picker_view.getSelectedText();
        String num = hundreds + tens + ones;
        int res = Integer.parseInt(num);
        if (res > 256) {
            ten_picker_view.setDefault(5);
            one_picker_view.setDefault(6);
            res = 256;
        }
        return res;
    }

    /**
     * Each setChecked(false) runs onCheckedChanged for a box that was checked, which hides its
     * pop-up or ends move interception.
     */
    private void resetPtzBar() {
        ptz_auto.setChecked(false);
        ptz_focal_length.setChecked(false);
        ptz_focus.setChecked(false);
        ptz_aperture.setChecked(false);
        ptz_preset_point.setChecked(false);
    }

    /**
     * Keeps the five PTZ toggles mutually exclusive: checking one unchecks the other four, and
     * each nested uncheck re-enters this method with isChecked false to hide its own frame. Auto
     * makes the grid container intercept move gestures for the current tile; the other four
     * toggles show their pop-up frames.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.ptz_auto:
                if (isChecked) {
                    ptz_focal_length.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_aperture.setChecked(false);
                    ptz_preset_point.setChecked(false);
                    gridview_container.setInterceptMove(true);
                    gridview_container
                            .setItemContainer(gridAdapter.currentChooseItem);
                } else {
                    gridview_container.setInterceptMove(false);
                }
                break;
            case R.id.ptz_focal_length:
                if (isChecked) {
                    ptz_pop_focal_length_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_aperture.setChecked(false);
                    ptz_preset_point.setChecked(false);
                } else {
                    ptz_pop_focal_length_frame.setVisibility(View.GONE);
                }
                break;
            case R.id.ptz_focus:
                if (isChecked) {
                    ptz_pop_focus_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focal_length.setChecked(false);
                    ptz_aperture.setChecked(false);
                    ptz_preset_point.setChecked(false);
                } else {
                    ptz_pop_focus_frame.setVisibility(View.GONE);
                }
                break;
            case R.id.ptz_aperture:
                if (isChecked) {
                    ptz_pop_aperture_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focal_length.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_preset_point.setChecked(false);
                } else {
                    ptz_pop_aperture_frame.setVisibility(View.GONE);
                }
                break;
            case R.id.ptz_preset_point:
                if (isChecked) {
                    ptz_pop_preset_frame.setVisibility(View.VISIBLE);
                    ptz_auto.setChecked(false);
                    ptz_focal_length.setChecked(false);
                    ptz_focus.setChecked(false);
                    ptz_aperture.setChecked(false);
                } else {
                    ptz_pop_preset_frame.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Time of the last tile click that started a double-click window (500 ms).
     */
    private long lastClickTimeMills = 0;
    /**
     * Time of the last accepted stop click; a rejected click does not move it, so the 1000 ms
     * window counts from the last accepted click.
     */
    private long lastStopClickMills = 0;

    /**
     * Dispatches on view id. Toolbar boxes carry drawable ids, PTZ and layout controls carry
     * layout ids, and grid tiles fall through to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.drawable.liveview_capturepic_selector:
                if (gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.doCapture();
                }
                break;
            case R.drawable.liveview_stop_selector:
            case R.id.ckBoxStop:

                Log.i("", "间隔：" + (System.currentTimeMillis() - lastStopClickMills));
                // A CheckBox has already toggled itself when onClick runs, so a click within 1000
                // ms of the last accepted one flips the box back and shows a toast. For example,
                // with an accepted click at t = 0, a click at 700 ms is rejected and one at 1200
                // ms is accepted.
                if (System.currentTimeMillis() - lastStopClickMills < 1000L) {
                    // clicked too quickly: undo the toggle
                    if(!isLand){
                        if(ckStop.isChecked()){
                            ckStop.setChecked(false);
                        }else{
                            ckStop.setChecked(true);
                        }
                    }else if (checkBoxs[4].isChecked()) {
                        checkBoxs[4].setChecked(false);
                    } else {
                        checkBoxs[4].setChecked(true);
                    }
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.kToast_Noquick));
                    return;
                }
                lastStopClickMills = System.currentTimeMillis();
                if(!isLand){
                    // Stopping empties the grid view, so the indicator shows page 0 of 1;
                    // replaying restores the adapter's real page count.
                    if (ckStop.isChecked()) {
                        gridAdapter.stopPlay();
                        gridview.notifyDataSetChanged();
                        indicatorsView.setPageInfo(0, 1);
                        playStop = true;
                    } else {
                        gridAdapter.rePlay();
                        gridview.notifyDataSetChanged();
                        indicatorsView.setPageInfo(0, gridAdapter.pageCount());
                        playStop = false;
                    }
                }else
                if (checkBoxs[4].isChecked()) {
                    gridAdapter.stopPlay();
                    gridview.notifyDataSetChanged();
                    indicatorsView.setPageInfo(0, 1);
                    playStop = true;
                } else {
                    gridAdapter.rePlay();
                    gridview.notifyDataSetChanged();
                    indicatorsView.setPageInfo(0, gridAdapter.pageCount());
                    playStop = false;
                }

                // Either path ends by clearing the record, PTZ, sound, talk and zoom states
                // through resetToolBar.
                resetToolBar();
                break;
            case R.drawable.liveview_record_selector:
                if (gridAdapter.currentChooseItem != null) {
                    // doRecord receives the box so the tile can set its state; without a current
                    // tile the click is undone.
                    gridAdapter.currentChooseItem.doRecord((CheckBox) v);
                } else {
                    ((CheckBox) v).setChecked(false);
                }
                break;
            case R.drawable.liveview_sound_selector:
                if (gridAdapter.currentChooseItem != null) {
                    gridAdapter.currentChooseItem.doTrack((CheckBox) v);
                } else {
                    ((CheckBox) v).setChecked(false);
                }
                break;
            // PTZ needs a connected current tile. Turning it on hides the chooser and quality bar
            // in landscape, or the scroll toolbar in portrait, shows the PTZ bar and switches to
            // the one-tile layout. Turning it off reverses this and clears the PTZ toggles. Both
            // paths leave zoom off.
            case R.drawable.liveview_ptz_selector:
                if (gridAdapter.currentChooseItem != null
                        && gridAdapter.currentChooseItem.isConnected()) {
                    if (checkBoxs[2].isChecked()) {
                        if (isLand) {
                            upBarPageChooser.setVisibility(View.GONE);
                            upBarQuality.setVisibility(View.GONE);
                        } else setScrollTollBarVisible(View.GONE);
                        upBarPtz.setVisibility(View.VISIBLE);
                        upBarPageChooser.check(R.id.liveview_page_one_img);
                    } else {
                        upBarPtz.setVisibility(View.GONE);
                        resetPtzBar();
                        if (isLand) {
                            upBarPageChooser.setVisibility(View.VISIBLE);
                            upBarQuality.setVisibility(View.GONE);
                        } else setScrollTollBarVisible(View.VISIBLE);
                    }
                    if (isLand) {
                        checkBoxs[3].setChecked(false);
                    }
                } else {
                    ((CheckBox) v).setChecked(false);
                }
                gridview_container.setInterceptZoom(false);
                if (isLand) {
                    checkBoxs[7].setChecked(false);
                } else {
                    ckZoom.setChecked(false);
                }
                break;
            // In landscape this swaps the top bar between the quality selector and the page
            // chooser. In both orientations it clears the PTZ toggles and box, and ends zoom
            // interception.
            case R.drawable.liveview_quality_selector:
                if (isLand) {
                    if (checkBoxs[3].isChecked()) {
                        upBarPageChooser.setVisibility(View.GONE);
                        upBarQuality.setVisibility(View.VISIBLE);
                        upBarPtz.setVisibility(View.GONE);
                    } else {
                        upBarPageChooser.setVisibility(View.VISIBLE);
                        upBarQuality.setVisibility(View.GONE);
                        upBarPtz.setVisibility(View.GONE);
                    }
                    checkBoxs[7].setChecked(false);
                } else {
                    ckZoom.setChecked(false);
                }
                resetPtzBar();
                checkBoxs[2].setChecked(false);
                gridview_container.setInterceptZoom(false);
                break;
            case R.drawable.liveview_enlarge_selector:
            case R.id.ckBoxZoom:
                // Zooming needs a connected current tile. It hides PTZ, forces the one-tile
                // layout, makes the container intercept zoom gestures and gives it the renderer's
                // matrix and video size.
                if (((CheckBox) v).isChecked()) {
                    if (gridAdapter.currentChooseItem != null
                            && gridAdapter.currentChooseItem.isConnected()) {

                        upBarPtz.setVisibility(View.GONE);
                        resetPtzBar();
                        upBarPageChooser.check(R.id.liveview_page_one_img);
                        gridview_container.setInterceptZoom(true);
                        AViewRenderer renderer = gridAdapter.currentChooseItem
                                .getVideoRenderer();
                        WindowManager wm = (WindowManager) mActivity
                                .getSystemService(Context.WINDOW_SERVICE);
                        int width = wm.getDefaultDisplay().getWidth();

                        // The view area is derived from the display width: width minus 2 px minus
                        // 1 dp, and a height of width × 10 / 16. A 1080 px display gives a height
                        // of 675.
                        gridview_container.setMatrix(renderer.getMatrix(),
                                width - 2 - ViewUtil.dip2px(mActivity, 1), width * 10 / 16,
                                renderer.getVideoWidth(),
                                renderer.getVideoHeight(),
                                gridAdapter.currentChooseItem.getTop(), null);
                        checkBoxs[2].setChecked(false);
                        if (isLand) {
                            checkBoxs[3].setChecked(false);
                            upBarPageChooser.setVisibility(View.INVISIBLE);
                            upBarQuality.setVisibility(View.GONE);
                        }

                    } else {
                        ((CheckBox) v).setChecked(false);
                    }
                } else {
                    // Leaving zoom brings the landscape page chooser back and releases gesture
                    // interception.
                    if (isLand) {
                        upBarPageChooser.setVisibility(View.VISIBLE);
                        upBarQuality.setVisibility(View.GONE);
                    }
                    upBarPtz.setVisibility(View.GONE);
                    gridview_container.setInterceptZoom(false);
                }

                break;

            case R.drawable.liveview_voicetalk_selector:
                if (gridAdapter.currentChooseItem != null) {
                    // The talk action also receives box 5, the sound toggle.
                    gridAdapter.currentChooseItem.doTalk((CheckBox) v,
                            checkBoxs[5]);
                } else {
                    ((CheckBox) v).setChecked(false);
                }
                break;
            case R.drawable.liveview_alarm_selector:
                break;
            // Opens the channel list with the stop flag and the devices now in the grid.
            case R.id.action_right_bto:
                Intent intent = new Intent(mActivity, ChannelListActivity.class);
                intent.putExtra("isStop", playStop);
                intent.putExtra("beans",
                        gridAdapter.getCurrentPlayChildren());
                startActivity(intent);
                break;
            case R.id.ptz_pop_focal_length_add: // 长焦
                // The lens commands pass 0x04 as the second argument; the preset commands below
                // pass the picked preset number instead.
                gridAdapter.currentChooseItem.sentPtzCMD(6, 0x04);
                break;

            case R.id.ptz_pop_focal_length_subtract: // 短焦
                gridAdapter.currentChooseItem.sentPtzCMD(5, 0x04);
                break;
            case R.id.ptz_pop_focus_add: // 聚焦
                gridAdapter.currentChooseItem.sentPtzCMD(7, 0x04);
                break;
            case R.id.ptz_pop_focus_subtract: // 散焦
                gridAdapter.currentChooseItem.sentPtzCMD(8, 0x04);
                break;
            case R.id.ptz_pop_aperture_add: // 光圈放大
                gridAdapter.currentChooseItem.sentPtzCMD(13, 0x04);
                break;
            case R.id.ptz_pop_aperture_subtract:// 光圈缩小
                gridAdapter.currentChooseItem.sentPtzCMD(14, 0x04);
                break;
            case R.id.ptz_pop_preset_set: // 设置预置点
                gridAdapter.currentChooseItem.sentPtzCMD(17, getPresetNumber());
                break;
            case R.id.ptz_pop_preset_del:// 删除预置点
                gridAdapter.currentChooseItem.sentPtzCMD(18, getPresetNumber());
                break;
            case R.id.ptz_pop_preset_get:// 调用预置点
                gridAdapter.currentChooseItem.sentPtzCMD(16, getPresetNumber());
                break;
            default:
                // A second click on the same tile within 500 ms switches between the one-tile
                // layout and the layout used before. Example: at 3 columns, a double-click records
                // 3 and checks the one-tile button; the next double-click records 1 and checks
                // getUpBarCheckId(3), the nine-tile button.
                if (v instanceof PlayItemContainer) {
                    // double click toggles between single view and the previous layout
                    if (lastClickedView == v
                            && System.currentTimeMillis() - lastClickTimeMills < 500L) {
                        lastCheckedMode = currentCheckedMode;
                        currentCheckedMode = gridAdapter.columnCount();
                        if (currentCheckedMode != 1)
                            upBarPageChooser.check(R.id.liveview_page_one_img);
                        else {
                            upBarPageChooser
                                    .check(getUpBarCheckId(lastCheckedMode));
                        }

                    } else {
                        lastClickTimeMills = System.currentTimeMillis();
                        lastClickedView = v;
                    }

                    // Selecting a different tile unchecks the old one and resets the toolbar and
                    // quality selection to the new tile's state. Clicking the current tile again
                    // toggles the bars in landscape.
                    if (v != gridAdapter.currentChooseItem) {
                        gridAdapter.currentChooseItem.setChecked(false);
                        gridAdapter.currentChooseItem = (PlayItemContainer) v;
                        resetToolBar();
                        resetQualityCheck();
                    } else {
                        if (isLand)
                            showBar(!isBarShowing);

                    }
                    // An empty tile opens the channel list so a device can be picked; the tile's
                    // own click handling runs in every case.
                    DeviceInfo item = gridAdapter.currentChooseItem.getItem();
                    if (item == null || item.isEmpty()) {
                        Intent intent1 = new Intent(mActivity,
                                ChannelListActivity.class);
                        intent1.putExtra("isStop", playStop);
                        intent1.putExtra("beans",
                                gridAdapter.getCurrentPlayChildren());
                        startActivity(intent1);
                    }
                    gridAdapter.currentChooseItem
                            .click(mActivity);
                }
                break;
        }
    }

    private View lastClickedView;

    private int lastCheckedMode = 2;
    private int currentCheckedMode = 2;

    /**
     * Inverse of the page chooser mapping; any column count outside 1 to 4 falls back to the
     * four-tile button.
     */
    private int getUpBarCheckId(int columns) {
        int checkId = R.id.liveview_page_four_img;
        switch (columns) {
            case 1:
                checkId = R.id.liveview_page_one_img;
                break;
            case 2:
                checkId = R.id.liveview_page_four_img;
                break;
            case 3:
                checkId = R.id.liveview_page_nine_img;
                break;

            case 4:
                checkId = R.id.liveview_page_sixteen_img;
                break;
        }
        return checkId;
    }

    /**
     * Unchecks the record, PTZ, sound and talk boxes from code. This fires no click handler, so
     * only the UI state is cleared. It also restores the default bars, refreshes the page
     * indicator and ends zoom interception.
     */
    private void resetToolBar() {
        checkBoxs[1].setChecked(false);
        checkBoxs[2].setChecked(false);
        checkBoxs[5].setChecked(false);
        checkBoxs[6].setChecked(false);
        if (isLand) {
            upBarPageChooser.setVisibility(View.VISIBLE);
            upBarQuality.setVisibility(View.GONE);
            checkBoxs[3].setChecked(false);
            checkBoxs[7].setChecked(false);
        } else {
            ckZoom.setChecked(false);
        }
        indicatorsView.setPageInfo(gridview.currentPage(),
                gridAdapter.pageCount());
        upBarPtz.setVisibility(View.GONE);
        resetPtzBar();
        if (!isLand) setScrollTollBarVisible(View.VISIBLE);
        gridview_container.setInterceptZoom(false);
    }

    /**
     * scrollTollBar and scollContainer are assigned only by a portrait init, so this is called
     * only while isLand is false.
     */
    private void setScrollTollBarVisible(int state) {
        scrollTollBar.setVisibility(state);
        scollContainer.findViewById(R.id.base_toolbar_container_arrowleft).setVisibility(state);
        scollContainer.findViewById(R.id.base_toolbar_container_arrowright).setVisibility(state);
    }

    /**
     * Detaches the listener so that selecting a radio button from code does not send setVideoMode
     * back to the tile. It then mirrors the tile's current mode, or falls back to clear when no
     * connected tile is chosen.
     */
    private void resetQualityCheck() {
        upBarQuality.setOnCheckedChangeListener(null);
        if (gridAdapter.currentChooseItem != null
                && gridAdapter.currentChooseItem.isConnected()) {
            int mode = gridAdapter.currentChooseItem.getCurrentVideoMode();
            switch (mode) {
                case PlayItemContainer.TLV_VIEWMODE_LLD:
                    upBarQuality.check(R.id.quality_low);
                    break;
                case PlayItemContainer.TLV_VIEWMODE_LD:
                    upBarQuality.check(R.id.quality_fluent);
                    break;
                case PlayItemContainer.TLV_VIEWMODE_SD:
                    upBarQuality.check(R.id.quality_clear);
                    break;
                case PlayItemContainer.TLV_VIEWMODE_HD:
                    upBarQuality.check(R.id.quality_high);
                    break;
            }
        } else {
            upBarQuality.check(R.id.quality_clear);
        }
        upBarQuality.setOnCheckedChangeListener(qualityCheckListener);
    }

    /**
     * EventBus delivers each posted ArrayList<DeviceInfo> here on the main thread, including the
     * empty list from onResume. A non-empty list marks playback as running. The list is added to
     * the adapter, the host activity switches to live view and, 500 ms later, message 2 selects
     * the first tile.
     */
    public void onEventMainThread(ArrayList<DeviceInfo> children) {
        if (children != null) {
            LogUtil.v(MonitorApp.tag, "children size = " + children.size());
        }

        if (children.size() > 0) {
            playStop = false;
        }

        gridAdapter.addChildren(children);
        // The host activity is assumed to be MainActivity; the cast fails for any other host.
        MainActivity parentActivity = (MainActivity) mActivity;

         parentActivity.switchLiveShow();


        handler.sendEmptyMessageDelayed(2, 500L);
    }


    /**
     * The top and bottom bars always change visibility together, and isBarShowing records the
     * result.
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

    /**
     * Rebuilds the whole screen. It inflates a new fragment_preview, replaces the root's only
     * child and runs init for the new orientation. rootLayout must already exist, which
     * onCreateView ensures. A landscape build also schedules the bars to hide 2 s later.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View rootView = View.inflate(mActivity, R.layout.fragment_preview, null);
        rootLayout.removeAllViews();
        rootLayout.addView(rootView);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isLand = false;
                init(rootView, false);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isLand = true;
                init(rootView, true);
                handler.sendEmptyMessageDelayed(0, 2000);
                break;
        }

    }

    /**
     * Portrait-only views; they stay from the last portrait build while the screen is in
     * landscape.
     */
    private HorizontalScrollView scrollTollBar;
    RelativeLayout scollContainer;
    /**
     * True while the first toolbar page is showing, meaning the next snap goes right.
     */
    private boolean scollRight = true;

    /**
     * Stores the activity before the superclass call and asks the playback screen to close its
     * playing device first.
     */
    public void onAttach(Activity activity) {
        mActivity = activity;
        FragmentPlayback.closePlayingDevice();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {

        // When playback is stopped, posts an empty device list through EventBus. This fragment
        // receives it in onEventMainThread, which schedules first-tile selection without adding
        // devices. resetToolBar then clears the toggle states.
        if(playStop){
            EventBus.getDefault().post(new ArrayList<DeviceInfo>());
            resetToolBar();
        }
        super.onResume();
    }

    /**
     * Set in onAttach; used as the Context for views and intents, and cast to MainActivity when a
     * device list arrives.
     */
    private Context mActivity;
}
