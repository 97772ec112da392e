/*
 * Shows a page position either as a row of dot images, one per page with the current one bright,
 * or, from five pages up, as a single "n/total" text label. setPageInfo rebuilds the children only
 * when the page pair changes, and it is the only place that reads the color stored by
 * setTextColor.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevo.atcloud.R;

public class PageIndicatorsView extends LinearLayout {
    /**
     * Last page pair that was built; the starting -1/1 matches no valid current page, so the first
     * real setPageInfo call always builds the views.
     */
    private int remCurrent = -1;
    private int remAll = 1;

    /**
     * -1 means no color was set, and the label falls back to translucent black.
     */
    private int textColor = -1;


    public PageIndicatorsView (Context context) {
        super(context);
    }

    public PageIndicatorsView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorsView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set current page index and total page num
     */
    public void setPageInfo (int current, int all) {
        if (remCurrent == current && remAll == all) {
            return;
        }
        remCurrent = current;
        remAll = all;
        removeAllViews();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Below five pages dots are shown: with all 3 and current 1 the row is dark, bright, dark.
        // An all of zero or less adds nothing and leaves the view empty.
        if (all < 5) {
            for (int i = 0; i < all; i++) {


                ImageView icon = new ImageView(getContext());
                icon.setLayoutParams(layoutParams);
                icon.setPadding(dip2px(2), 0, dip2px(2), 0);
                if (current == i) {
                    icon.setImageResource(R.drawable.liveview_skate_bright);
                } else {

                    icon.setImageResource(R.drawable.liveview_skate_dark);
                }
                addView(icon, i);
            }
        } else {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(layoutParams);
            if (textColor != -1) {
                textView.setTextColor(textColor);
            } else {
                textView.setTextColor(0xBB000000);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // current is zero-based, so current 6 of 12 shows "7/12".
            textView.setText((current + 1) + "/" + all);
            addView(textView, 0);
        }
    }

    private int dip2px (float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 2 dp at density 1.5 gives 3.5,
        // so 3 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setTextColor (int textColor) {
        this.textColor = textColor;
    }
}
