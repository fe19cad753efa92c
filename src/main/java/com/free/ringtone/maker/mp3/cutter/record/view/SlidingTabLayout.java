package com.free.ringtone.maker.mp3.cutter.record.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal tab row bound to a ViewPager. Titles come from the adapter, the indicator tracks page
 * scrolling, and tapping a tab switches page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final SlidingTabStrip tabStrip;
    private SparseArray<String> tabContentDescriptions = new SparseArray<>();
    private List<TextView> tabTitleViews =new ArrayList<>();
    private final ViewPager.OnPageChangeListener pageChangeListener = new InternalPageChangeListener();
    private int scrollOffset;
    private int tabPaddingDp = 16;
    private int tabTextSizeSp = 12;

    /**
     * The styling fields below are applied only when tabs are built in setViewPager, so set them
     * before that call. Later changes do not reach existing tabs.
     */
    private boolean distributeEvenly;
    private int tabViewResId;
    private int tabTextViewId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener externalPageListener;
    private int selectedTextColor = 0xFF000000;
    private int unselectedTextColor = 0xFF000000;
    private Typeface typeface = null;
    private boolean allCaps = false;
    private boolean fakeBold = false;
    private int tabCount;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24 dp in px, e.g. 48 px at density 2; used by scrollToTab.
        scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds one tab per adapter page. A custom layout must contain a TextView with tabTextViewId
     * or be a TextView itself; otherwise tabTitleView stays null and setText throws.
     */
    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();

        tabCount = adapter.getCount();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (tabViewResId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabViewResId, tabStrip, false);
                tabTitleView = tabView.findViewById(tabTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            if (distributeEvenly) {
                // Assumes LinearLayout params, which the default tab view sets. Width 0 with
                // weight 1 splits the strip equally.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            tabTitleView.setMaxLines(1);

            tabView.setOnClickListener(new TabClickListener());
            String desc = tabContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // Only the pager's current page gets the selected state.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }

            tabTitleViews.add(tabTitleView);
        }

        // Initial text colors follow the pager's current page, like the selected state.
        for (int i = 0; i < tabCount; i++) {
            tabTitleViews.get(i).setTextColor(i == viewPager.getCurrentItem() ? selectedTextColor : unselectedTextColor);
        }
    }

    /**
     * Scrolls so the tab at tabIndex, shifted by positionOffset px, sits near the left edge.
     * Indices outside the strip are ignored.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Except at rest on the first tab, the target is pulled back by scrollOffset so part
            // of the previous tab stays visible.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= scrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Default tab: a centered TextView built from the current size, caps, bold, typeface and
     * padding fields, with the theme's selectable background for touch feedback.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSizeSp);
        textView.setAllCaps(allCaps);
        textView.getPaint().setFakeBoldText(fakeBold);

        if (typeface != null) {
            textView.setTypeface(typeface);
        }

        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);

        // Example: 13 dp at density 2 gives 26 px on every side.
        int padding = (int) (tabPaddingDp * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * Set the text colors of the selected and unselected tabs.
     *
     * @param selectedColor       color of selected tab
     * @param unselectedTextColor color of unselected tab
     */
    public void setSelectedTextAndUnselectedColors(int selectedColor, int unselectedTextColor) {
        selectedTextColor = selectedColor;
        this.unselectedTextColor = unselectedTextColor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Restores the scroll position for the pager's current page when the view is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Sets the {@link TabColorizer} to be used.
     *
     * @param tabColorizer TabColorizer
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomColorizer(tabColorizer);
    }

    /**
     * Sets the tabs to be divide the view width evenly.
     *
     * @param distributeEvenly true if distribute evenly
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Sets the layout of each tab and the id of its title TextView. A layout of View.NO_ID or 0
     * keeps the default tab view.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewResId = layoutResId == View.NO_ID ? 0 : layoutResId;
        tabTextViewId = textViewId;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        externalPageListener = listener;
    }

    /**
     * Sets the colors of the selected tab indicator.
     *
     * @param colors int array of colors
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setTabStripHeight(float tabStripHeight) {
        tabStrip.setIndicatorThickness(tabStripHeight);
    }

    public void setTabStripWidth(int tabStripWidth) {
        // The value is forwarded as the strip's indicator width.
        tabStrip.setIndicatorWidth(tabStripWidth);
    }

    /**
     * Sets the padding of the tab view. the default is 16dp
     *
     * @param paddingDp the padding in dp
     */
    public void setTabViewPaddingDp(int paddingDp) {
        this.tabPaddingDp = paddingDp;
    }

    public void setTabViewTextAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    public void setTabViewTextBold(boolean fakeBold) {
        this.fakeBold = fakeBold;
    }

    /**
     * Sets the text size of the tab view in sp. the default is 12sp
     *
     * @param textSizeSp the text size in sp
     */
    public void setTabViewTextSizeSp(int textSizeSp) {
        this.tabTextSizeSp = textSizeSp;
    }

    public void setTabViewTextTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears previous tab views and the listener on the previous pager before building new
        // ones. A null pager leaves the row empty.
        tabStrip.removeAllViews();
        tabTitleViews.clear();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            populateTabStrip();
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Keeps the tabs in step with the pager and forwards every callback to externalPageListener.
     */
    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        private int lastScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            // Ignores positions that have no matching tab.
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }

            tabStrip.onPageScrolled(position, positionOffset);

            // Now apply the tab scroll offset
            View selectedTitle = tabStrip.getChildAt(position);
            // Example: halfway (0.5) across a 200 px tab scrolls 100 px past that tab's left edge.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (externalPageListener != null) {
                externalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored so onPageSelected knows whether scroll callbacks are already moving the
            // indicator.
            lastScrollState = state;
            if (externalPageListener != null) {
                externalPageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Relies on tabTitleViews and tabCount matching the pages built in populateTabStrip.
            for (int i = 0; i < tabCount; i++) {
                if (position == i) {
                    tabTitleViews.get(i).setTextColor(selectedTextColor);
                } else {
                    tabTitleViews.get(i).setTextColor(unselectedTextColor);
                }
            }

            // The indicator is snapped here only when idle. While dragging or settling,
            // onPageScrolled already moves it.
            if (lastScrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }

            int childCount = tabStrip.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = tabStrip.getChildAt(i);
                child.setSelected(position == i);
            }

            if (externalPageListener != null) {
                externalPageListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the tapped tab's index by identity among the strip's children.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }
}
