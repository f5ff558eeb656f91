package com.torritro.android.helpers.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * Scrollable row of tabs for a ViewPager: one TextView per page, titled with the adapter's page
 * title. Tapping a tab shows its page, and the indicator follows the pager. The widget takes the
 * pager's listener slot, so other listeners go through setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours of the indicator under a tab and of the divider after it.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;

    private final SlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs together are narrower than this
        // view.
        setFillViewport(true);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * The listener gets every page change the pager reports.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears the old tabs so that calling this again does not duplicate them.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
            final int current = viewPager.getCurrentItem();
            // Places the indicator on the current page before any scroll event arrives.
            mTabStrip.onViewPagerPageChanged(current, 0f);
            // Scrolled once laid out, when the tab positions are known.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollToTab(current, 0);
                }
            });
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A page without a title gets an empty tab, not a missing one.
            tabView.setText(title == null ? "" : title);
            // A final copy of the index, so each click listener keeps its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        // Converts dp to pixels and truncates. At density 2.0, 16 dp gives 32 px of padding on
        // every side.
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        // Ignores indexes outside the tabs, including calls made before any tab exists.
        if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount()) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        // Keeps the selected tab near the left edge, one tab padding in.
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        // Example: tab left 300 px, offset 0, padding 32 px gives scrollTo(268). The first tab
        // clamps to 0.
        scrollTo(Math.max(0, selectedChild.getLeft() + positionOffset - padding), 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE, until the pager reports a state.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A position past the last tab skips the indicator, but it is still passed on to the
            // listener.
            if (position < mTabStrip.getChildCount()) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                View selectedTitle = mTabStrip.getChildAt(position);
                // Converts the fraction to pixels of the selected tab. An offset of 0.5 on a 200
                // px tab scrolls 100 px further.
                scrollToTab(position, selectedTitle == null ? 0 : (int) (positionOffset * selectedTitle.getWidth()));
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While idle (a jump without scrolling) onPageScrolled does not move the indicator.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored before forwarding, because onPageSelected reads it to decide whether to move
            // the indicator itself.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
