/*
 * Draws, beneath a row of tab views, an indicator bar under the selected tab and a vertical
 * divider after each tab except the last. SlidingTabLayout passes in the page position and scroll
 * fraction through onViewPagerPageChanged, which stores them and calls invalidate, so the next
 * onDraw places the indicator between that tab and the next. Colours come from the colorizer when
 * one is set, otherwise from the fixed defaults.
 */
package com.torritro.android.helpers.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tab views inside SlidingTabLayout. Draws the dividers between tabs and the indicator
 * under the selected tab, sliding it along while the pager scrolls.
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * ARGB colours, used only while no colorizer is set.
     */
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF6F2F85;
    private static final int DEFAULT_DIVIDER_COLOR = 0x33000000;
    /**
     * Thicknesses are in dips and are converted to pixels once, in the constructor, by multiplying
     * by the density and truncating: 3 dips at density 1.5 gives 4 px, because 4.5 is cut down.
     */
    private static final int INDICATOR_THICKNESS_DIPS = 3;
    private static final int DIVIDER_THICKNESS_DIPS = 1;
    /**
     * Fraction of the strip height that each divider spans, centred: at a height of 48 px the
     * divider top is 48 * 0.5 / 2 = 12, so the line runs from 12 to 36.
     */
    private static final float DIVIDER_HEIGHT = 0.5f;

    private final int mIndicatorThickness;
    private final Paint mIndicatorPaint = new Paint();
    private final Paint mDividerPaint = new Paint();

    /**
     * Set only by onViewPagerPageChanged; the position may be out of range, and onDraw clamps it.
     */
    private int mSelectedPosition;
    private float mSelectionOffset;
    private SlidingTabLayout.TabColorizer mColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, so without this call neither the indicator nor
        // the dividers would appear.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
        // Truncated to an int, so below density 1.0 one dip becomes 0, which Paint draws as a
        // hairline.
        mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer colorizer) {
        mColorizer = colorizer;
        // Redraws so the new colours show at once.
        invalidate();
    }

    /**
     * Moves the indicator to the given tab, offset towards the next one by a fraction 0..1.
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    private int indicatorColor(int position) {
        return mColorizer == null ? DEFAULT_INDICATOR_COLOR : mColorizer.getIndicatorColor(position);
    }

    private int dividerColor(int position) {
        return mColorizer == null ? DEFAULT_DIVIDER_COLOR : mColorizer.getDividerColor(position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        // Clamps into 0..childCount-1: with 3 tabs, position 5 becomes 2 and -1 becomes 0.
        int position = Math.min(Math.max(mSelectedPosition, 0), childCount - 1);
        View selectedTab = getChildAt(position);
        int left = selectedTab.getLeft();
        int right = selectedTab.getRight();
        // The last tab has no next tab, so any offset on it is ignored.
        if (mSelectionOffset > 0f && position < childCount - 1) {
            // Slide towards the next tab in proportion to the scroll.
            View nextTab = getChildAt(position + 1);
            // Linear blend of the two tabs' edges: an offset of 0.25 with left 0 and a next left
            // of 100 gives 25.
            left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
            right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
        }
        // The colour follows the clamped tab and is not blended towards the next tab's colour.
        mIndicatorPaint.setColor(indicatorColor(position));
        canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);

        int dividerTop = (int) (height * (1f - DIVIDER_HEIGHT) / 2f);
        // Stops one short of childCount, so the last tab gets no divider.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            mDividerPaint.setColor(dividerColor(i));
            canvas.drawLine(child.getRight(), dividerTop, child.getRight(), height - dividerTop, mDividerPaint);
        }
    }
}
