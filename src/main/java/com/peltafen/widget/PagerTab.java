/*
 * Draws a horizontally scrolling row of tabs for a ViewPager, with a drawable indicator that
 * slides under the tab being scrolled to. setViewPager registers an internal page listener and
 * calls updateTabs, which builds one icon or text child per adapter page. Tab styling, scrolling
 * and tab clicks all read viewPager, so it must be set first. As pages scroll, the listener stores
 * currentPosition and positionOffset, scrolls the strip and invalidates, and onDraw reads those
 * two fields to place the indicator. Tab clicks and page events are passed on to the public
 * listeners, and currentPosition survives state saving through SavedState.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.AppFonts;

import java.util.Locale;

import unnamed.StyleableAttrs;

public class PagerTab extends HorizontalScrollView {

    /**
     * Adapters that implement this get an image tab per page, built from the returned drawable
     * resource id, instead of a text tab showing the page title.
     */
    public interface ITabIconProvider {
        int getIconResId(int position);
    }

    /**
     * Single listener instance attached to the pager; it drives strip scrolling and indicator
     * movement and forwards every event to pageChangeListener.
     */
    private final InternalPageListener pageListener = new InternalPageListener();
    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    /**
     * Number of tabs built by the last updateTabs; zero makes onDraw and scrollToChild return
     * early.
     */
    private int pageCount;
    /**
     * Page index at the left of the current scroll, paired with positionOffset, the fraction from
     * 0 to 1 already scrolled toward the next page, as last reported by onPageScrolled.
     */
    private int currentPosition = 0;
    private float positionOffset = 0F;

    private Paint rectPaint;
    private Paint dividerPaint;

    private boolean shouldExpand = false;
    private boolean tabsEnabled = true;

    private int indicatorHeight = 2;

    private int scrollOffset = 52;

    private int dividerHeight = 36;

    private int dividerWidth = 1;

    private int tabBackground = R.drawable.transperent;

    private int indicatorColor;
    private int underlineColor;

    private int tabPadding = 4;

    private int strokeWidth = 1;

    private int lastScrollX = 0;

    private int tabBackgroundRes = R.drawable.transperent;

    private Drawable indicatorDrawable;

    private Locale locale;

    private LinearLayout.LayoutParams tabLayoutParams;
    private LinearLayout.LayoutParams expandedTabLayoutParams;

    private final int[] textAttrs;
    /**
     * Receives each pager event after the strip has handled it; null means nothing is forwarded.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Runs after a tab click has already switched the pager; set through the overridden
     * setOnClickListener.
     */
    public OnClickListener clickListener;

    public PagerTab(Context context) {
        this(context, null);
    }

    public PagerTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: colors and dp defaults are set first, converted to pixels, and then used as
     * fallbacks for the styled attributes, so an attribute left out of the XML keeps the converted
     * default.
     */
    public PagerTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        underlineColor = ContextCompat.getColor(context, R.color.red_to);
        indicatorColor = ContextCompat.getColor(context, R.color.gray_medium_alpha_forty);
        textAttrs = new int[]{(int) (context.getResources().getDimension(R.dimen.font_subhead)),
                android.R.attr.textColor};
        // setFillViewport stretches the tab row to the strip's width when the tabs are narrower
        // than it; setWillNotDraw(false) ensures onDraw runs, where the indicator is drawn.
        setFillViewport(true);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabsContainer.setGravity(Gravity.CENTER);
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // applyDimension scales by display density and the cast truncates; with density 2.0,
        // scrollOffset 52 becomes 104 px and strokeWidth 1 becomes 2 px.
        scrollOffset =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        dividerHeight =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeight, dm);
        dividerWidth =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        indicatorHeight =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, dm);

        // text attributes are read but not used

        TypedArray a = context.obtainStyledAttributes(attrs, textAttrs);

        a.recycle();

        // get custom attrs

        a = context.obtainStyledAttributes(attrs, StyleableAttrs.styleable.PagerSlidingTabStrip);

        // Each read falls back to the field's current value, so any missing attribute keeps the
        // pixel default computed above.
        indicatorColor = a.getColor(2, indicatorColor);
        tabBackground = a.getColor(9, tabBackground);
        underlineColor = a.getColor(0, underlineColor);
        dividerHeight =
                a.getDimensionPixelSize(3, dividerHeight);
        dividerWidth =
                a.getDimensionPixelSize(10, dividerWidth);
        indicatorHeight =
                a.getDimensionPixelSize(1,
                        indicatorHeight);
        tabPadding =
                a.getDimensionPixelSize(7,
                        tabPadding);
        tabBackgroundRes =
                a.getResourceId(6, tabBackgroundRes);
        shouldExpand =
                a.getBoolean(5, shouldExpand);
        scrollOffset =
                a.getDimensionPixelSize(4, scrollOffset);
        tabsEnabled = a.getBoolean(8, tabsEnabled);
        a.recycle();

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        // The indicator is this drawable, not a painted rectangle; onDraw only sets rectPaint's
        // color.
        indicatorDrawable = context.getResources().getDrawable(R.drawable.search_street_btn_active);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(strokeWidth);

        // Normal tabs get width 0 and weight 1, so with weightSum equal to pageCount each takes an
        // equal share, e.g. 3 tabs in 900 px get 300 px each; expanded tabs start from their
        // content width and split the leftover space equally.
        tabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);

        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
    }

    /**
     * Sets every tab's background from tabBackgroundRes and, for text tabs, the app typeface plus
     * a color that sets the pager's current item apart from the rest. It reads viewPager and the
     * first pageCount children, so it needs setViewPager and a matching updateTabs first.
     */
    private void updateTabStyles() {

        for (int i = 0; i < pageCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackgroundRes);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTypeface(AppFonts.typeface);
                tab.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_main));
                if (i == viewPager.getCurrentItem()) {
                    tab.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_light));
                } else {
                    tab.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
                }
            }
        }
    }

    private void addIconTab(final int position, int resId) {
        ImageButton tab = new ImageButton(getContext());
        tab.setImageResource(resId);
        addTab(position, tab);
    }

    /**
     * The click handler captures the tab's index, so a tab always switches the pager to the page
     * it was built for before clickListener runs. Padding is horizontal only, and the layout
     * params depend on shouldExpand at the moment the tab is added.
     */
    private void addTab(final int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        tabView.setPadding(tabPadding, 0, tabPadding, 0);
        tabsContainer.addView(tabView, position, shouldExpand ? expandedTabLayoutParams : tabLayoutParams);
    }

    /**
     * Text size comes from a dimension resource in pixels; the layout params set here are replaced
     * by the ones addTab passes to addView.
     */
    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_main));
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_body_one));
        addTab(position, tab);
    }

    /**
     * Scrolls so that the point offset pixels into the tab at position sits scrollOffset pixels
     * from the strip's left edge; e.g. tab left 300, offset 0 and scrollOffset 104 give scrollX
     * 196. The first tab at rest (position 0, offset 0) is not shifted. Styles are refreshed
     * first, even when there are no tabs.
     */
    private void scrollToChild(int position, int offset) {
        updateTabStyles();

        if (pageCount == 0) {
            return;
        }

        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;

        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }

        // Skips scrollTo when the target equals the last one requested, avoiding redundant scrolls
        // across repeated scroll callbacks.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }

    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorRes(int indicatorColorResId) {
        this.indicatorColor = getResources().getColor(indicatorColorResId);
        invalidate();
    }

    public void setDividerHeight(int height) {
        this.dividerHeight = height;
        invalidate();
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
        invalidate();
    }

    /**
     * Only tabs added later pick up the new params, since addTab chooses them as each tab is
     * added.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public void setTabBackgroundRes(int resId) {
        this.tabBackgroundRes = resId;
    }

    public void setTabPadding(int paddingPx) {
        this.tabPadding = paddingPx;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackground = resId;
        invalidate();
    }

    public void setTabBackgroundColor(int colorResId) {
        this.tabBackground = getResources().getColor(colorResId);
        invalidate();
    }

    public void setDividerWidth(int width) {
        this.dividerWidth = width;
        invalidate();
    }

    /**
     * setOnPageChangeListener replaces any listener set on the pager that same way, so callers
     * wanting page events should use setPageChangeListener. A pager without an adapter is rejected
     * because updateTabs reads the page count and titles from it.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager.setOnPageChangeListener(pageListener);

        updateTabs();
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn in the layout editor or before tabs exist, since there would be no
        // child to measure.
        if (isInEditMode() || pageCount == 0) {
            return;
        }

        final int height = getHeight();

        // draw indicator line
        rectPaint.setColor(indicatorColor);

        // default: line below current tab
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // if there is an offset, start interpolating left and right coordinates between current and
        // next tab
        if (positionOffset > 0F && currentPosition < pageCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();
            lineLeft =
                    (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight =
                    (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }

        // Vertically the drawable spans from height minus the measured height down to the bottom,
        // which is the full view height when the two agree.
        indicatorDrawable.setBounds((int) lineLeft, height - getMeasuredHeight(), (int) lineRight, height);
        indicatorDrawable.draw(canvas);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only currentPosition is restored; if updateTabs has installed its global layout
        // listener, a later layout pass replaces it with the pager's current item.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.currentPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPosition = currentPosition;
        return savedState;
    }

    public int getTabBackgroundRes() {
        return this.tabBackgroundRes;
    }

    public int getTabPadding() {
        return this.tabPadding;
    }

    public int getTabBackground() {
        return this.tabBackground;
    }

    public int getDividerWidth() {
        return this.dividerWidth;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    /**
     * The parcel holds the superclass state followed by one int; the Parcel constructor and
     * writeToParcel must keep that order.
     */
    static class SavedState extends BaseSavedState {

        int currentPosition;
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }
    }

    /**
     * Rebuilds all tabs from the adapter, choosing the icon or text form by whether the adapter
     * implements ITabIconProvider. Call it again after the adapter's page count or titles change;
     * it needs viewPager set.
     */
    public void updateTabs() {

        tabsContainer.removeAllViews();

        pageCount = viewPager.getAdapter().getCount();

        tabsContainer.setWeightSum(pageCount);

        for (int i = 0; i < pageCount; i++) {

            if (viewPager.getAdapter() instanceof ITabIconProvider) {
                addIconTab(i, ((ITabIconProvider) viewPager.getAdapter()).getIconResId(i));
            } else {
                addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
            }
        }

        updateTabStyles();

        // On each later global layout it resyncs currentPosition with the pager and scrolls to
        // that tab.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                currentPosition = viewPager.getCurrentItem();
                scrollToChild(currentPosition, 0);
            }
        });

    }

    public void setTabsEnabled(boolean tabsEnabled) {
        this.tabsEnabled = tabsEnabled;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorRes(int underlineColorResId) {
        this.underlineColor = getResources().getColor(underlineColorResId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling settles, the strip snaps to the selected tab with no partial offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(viewPager.getCurrentItem(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            PagerTab.this.positionOffset = positionOffset;
            // The pixel offset is the fraction times the current tab's width; e.g. 0.5 on a 200 px
            // tab scrolls to 100 px past that tab's left edge, so the strip follows the swipe.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

}
