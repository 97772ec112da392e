/*
 * Draws a timeline covering four hours centred on centerTime, with hour ticks, a date and time
 * title, and bars for recorded RemoteFile ranges, and lets the user drag it to pick a new time.
 * onDraw paints the baseline, title, scale, record bars and the orange centre line in that order
 * with one shared Paint, whose color and size each step resets. Touch handling moves centerTime,
 * and on release it asks TimeBarListener.onTimeChoose to accept the new time, restoring the
 * touch-down value if rejected. While a seek is active, setCenterTime ignores outside updates.
 */
package com.jaldezo.monitor.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jaldezo.monitor.entity.RemoteFile;
import com.jaldezo.monitor.util.PickTimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeBar extends View {
    private int width, height;// width and height of view. Origin at top left corner.
    /**
     * Index 0 colors the title and scale labels and is replaced by setTextColor, 1 the centre
     * line, 2 the baseline and ticks, 3 the record bars.
     */
    private int colorArray[] = {0xFF343434, 0xFFFFAA00, 0xFFBFBFBF, 0xFF27BDBE};// color list
    private Paint paint;
    private long centerTime;// in milliseconds
    private long beforeCenterTime;//for recover when seeking not valid
    private ArrayList<RemoteFile> remoteFiles;

    private final int TEXT_SIZE_UP_DP = (int) dp2px(14);
    private final int TEXT_SIZE_DOWN_DP = (int) dp2px(12);

    /**
     * Set on touch-down and kept after release, so outside updates cannot overwrite the picked
     * time; cleared by setCenterTime, reset or a cancelled touch.
     */
    private boolean isSeeking = false;

    private final String DAY_FORMAT = "yyyy-MM-dd";
    private final String HOUR_FORMAT = "HH:mm:ss";
    private final String HOUR_FORMAT_SHORT = "HH:mm";

    private float oldX;
    private TimeBarListener timeBarListener;

    public TimeBar(Context context) {
        super(context);
        initPaint();
    }

    public TimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TimeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * draw base line, date time, scale, valid record bar
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Size is read every frame so the four-hour span always maps to the current width.
        width = getWidth();
        height = getHeight();

        paint.setColor(colorArray[2]);
        // A baseline at five-eighths of the height separates the ticks and labels above from the
        // record bars below.
        canvas.drawLine(0, height * 5 / 8, width, height * 5 / 8, paint);

        drawTitle(canvas);
        drawScale(canvas);
        drawValidBar(canvas);

        // draw orange line at the middle
        paint.setColor(colorArray[1]);
        paint.setStrokeWidth(2f);
        canvas.drawLine(width / 2, 0, width / 2, height, paint);
    }

    @SuppressLint("SimpleDateFormat")
    private void drawTitle(Canvas canvas) {
        SimpleDateFormat dayFormat = new SimpleDateFormat(DAY_FORMAT);
        SimpleDateFormat hourFormat = new SimpleDateFormat(HOUR_FORMAT);

        paint.setTextSize(TEXT_SIZE_UP_DP);
        paint.setColor(colorArray[0]);
        Paint.FontMetrics fmUp = paint.getFontMetrics();

        Rect mBound = new Rect();
        // Measures the pattern string, which has as many characters as the formatted date, so the
        // date ends roughly at the centre line. A baseline at -ascent puts the text top at y 0.
        paint.getTextBounds(DAY_FORMAT, 0, DAY_FORMAT.length(), mBound);

        // draw date at left of center line
        canvas.drawText(dayFormat.format(new Date(centerTime)), width / 2 + mBound.left - mBound.right, -fmUp.ascent, paint);
        // draw time at right of center line
        canvas.drawText(hourFormat.format(new Date(centerTime)), width / 2 + (int) dp2px(3), -fmUp.ascent, paint);

    }

    @SuppressLint("SimpleDateFormat")
    private void drawScale(Canvas canvas) {
        paint.setTextSize(TEXT_SIZE_DOWN_DP);
        Paint.FontMetrics fmDown = paint.getFontMetrics();

        Rect mBound = new Rect();
        paint.getTextBounds("00:00", 0, 5, mBound);

        // Left edge of the window, two hours before the centre.
        long startMills = centerTime - 2 * 3600 * 1000;

        SimpleDateFormat format = new SimpleDateFormat(HOUR_FORMAT_SHORT);

        // draw five scales and the corresponding time
        for (int i = 0; i < 5; i++) {
            // offset is the time from the left edge to the i-th full hour: if centerTime % one
            // hour is 30 minutes, i 0 gives -30 min, which the check below skips. i 1 gives 30
            // min, drawn at width/8 and labelled one and a half hours before the centre.
            long offset = 60 * 60 * 1000 * i - centerTime % (60 * 60 * 1000);
            // The long product is divided before the float conversion, so ticks land on whole
            // pixels.
            float scale = width * offset / (4 * 3600 * 1000);

            if (scale >= 0) {
                paint.setColor(colorArray[2]);
                canvas.drawLine(scale, height / 2, scale, height * 5 / 8, paint);

                paint.setColor(colorArray[0]);

                String text = format.format(new Date(startMills + offset));
                // The label is centred on the tick, with its bottom just above the half-height
                // line where the tick starts.
                canvas.drawText(text, scale - (mBound.right - mBound.left) / 2, height / 2 - fmDown.descent, paint);
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void drawValidBar(Canvas canvas) {
        if (remoteFiles == null || remoteFiles.size() < 1) {
            return;
        }

        long startMills = centerTime - 2 * 3600 * 1000;
        long ensMills = centerTime + 2 * 3600 * 1000;
        paint.setColor(colorArray[3]);

        for (int index = 0; index < remoteFiles.size(); index++) {

            RemoteFile remoteFile = remoteFiles.get(index);
            // Files wholly outside the window are skipped; partly visible ones are drawn with
            // coordinates beyond the view edges.
            if (remoteFile.getStartMills() > ensMills || remoteFile.getEndMills() < startMills) {
                continue;
            }

            float scale1 = (remoteFile.getStartMills() - startMills) * width / (4 * 3600 * 1000);
            float scale2 = (remoteFile.getEndMills() - startMills) * width / (4 * 3600 * 1000);

            // The +1 keeps a file with equal start and end at least one pixel wide; bars fill
            // 11/16 to 15/16 of the height.
            canvas.drawRect(scale1, height * 11 / 16, scale2 + 1, height * 15 / 16, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isSeeking = true;
                oldX = event.getX();
                postInvalidate();
                if (timeBarListener != null) {
                    timeBarListener.onUserTouchDown();
                }
                //store before time, for recover value when new time not valid
                beforeCenterTime = centerTime;
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                //sliding speed and time selected
                long timeOffset = (long)((x - oldX) * 4 * 3600 * 1000 / width);
                centerTime -= timeOffset;
                oldX = x;

                postInvalidate();

                break;
            // Applies the last movement, then lets the listener accept the time; with no listener
            // the dragged time stays, and isSeeking stays true either way.
            case MotionEvent.ACTION_UP:
                x = event.getX();
                timeOffset = (long)((x - oldX) * 4 * 3600 * 1000 / width);
                centerTime -= timeOffset;
                oldX = x;

                postInvalidate();
                if (timeBarListener != null) {
                    if (!timeBarListener.onTimeChoose(centerTime)) {
                        //recover
                        centerTime = beforeCenterTime;
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture returns to the time saved on touch-down and ends the seek.
                centerTime = beforeCenterTime;
                isSeeking = false;
                postInvalidate();
                break;
        }
        // Every event is consumed, so this view keeps receiving the whole gesture.
        return true;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorArray[0]);
        // The bar starts at the time PickTimeUtil.getWeekStart(0) returns.
        centerTime = PickTimeUtil.getWeekStart(0).getTimeInMillis();
    }

    /**
     * set callback function
     */
    public void setTimeBarListener(TimeBarListener timeBarListener) {
        this.timeBarListener = timeBarListener;
    }

    /**
     * set text color of dateTime and time
     */
    public void setTextColor(int color) {
        // Only index 0 changes, so the centre line, ticks and bars keep their colors.
        colorArray[0] = color;
        postInvalidate();
    }

    public long getCenterTime() {
        return centerTime;
    }

    public void setCenterTime(long centerTime) {
        // During a seek an outside time is not applied; one within 500 ms of the picked time ends
        // the seek, so the bar holds the picked time until reported times catch up with it.
        if (!isSeeking) {
            this.centerTime = centerTime;
        } else {
            if (Math.abs(this.centerTime - centerTime) < 500) {
                isSeeking = false;
            }
        }

        postInvalidate();
    }

    public ArrayList<RemoteFile> getRemoteFiles() {
        return remoteFiles;
    }

    public void setRemoteFiles(ArrayList<RemoteFile> remoteFiles) {
        // Stored by reference without a redraw; the bars change on the next draw.
        this.remoteFiles = remoteFiles;
    }

    public void reset() {
        isSeeking = false;
    }

    public void clearTimebar() {
        // Moves the window to epoch time zero without ending an active seek.
        centerTime = 0;
        postInvalidate();
    }

    /**
     * get text size in pixel
     */
    private float dp2px(int dp) {
        // Converts with the display density, for example 14 dp at density 2 gives 28 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    public interface TimeBarListener {
        public void onUserTouchDown();

        /**
         * Returning false makes the bar go back to the time it had at touch-down.
         */
        public boolean onTimeChoose(long newTime);
    }
}
