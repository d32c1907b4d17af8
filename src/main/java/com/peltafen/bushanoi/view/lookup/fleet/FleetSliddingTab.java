/*
 * A horizontally scrolling tab strip bound to a ViewPager: it builds one tab per pager page, as an
 * icon when the pager adapter implements PageIconProvider, or as the page title otherwise.
 * setViewPager must come first, because it installs an inner listener on the pager and builds the
 * tabs. While the pager scrolls, that listener records the current page and fraction, scrolls the
 * strip so the current tab stays near the left edge, restyles the tabs and redraws. onDraw then
 * paints the indicator drawable sliding between the current and next tab, an underline across the
 * strip and dividers between tabs. Tab clicks switch the pager page and are forwarded to the
 * listener given to setOnClickListener.
 */
package com.peltafen.bushanoi.view.lookup.fleet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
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

public class FleetSliddingTab extends HorizontalScrollView {
  /**
   * Implemented by a pager adapter that wants icon tabs; given a page index, it returns the
   * drawable resource for that tab.
   */
  public interface PageIconProvider {
    int getPageIconResId(int pos);
  }

  // @formatter:off
  private static final int[] TAB_ATTRS = new int[] { //
      R.dimen.font_subhead, //
      android.R.attr.textColor, //
  };
  // @formatter:on

  private final TabPageChangeListener tabPageListener = new TabPageChangeListener();
  private LinearLayout tabsContainer;
  private ViewPager viewPager;
  /**
   * Set only by notifyDataSetChanged; while it is 0, onDraw and scrollToChild do nothing.
   */
  private int tabCount;

  /**
   * Page index the indicator starts from, paired with positionOffset (0 to 1) toward the next
   * page.
   */
  private int selectedPosition = 0;
  private float positionOffset = 0;

  private Paint indicatorPaint, dividerPaint;
  private Drawable indicatorDrawable;

  private int indicatorColor = ContextCompat.getColor(getContext(), R.color.fleet_tabs);
  private int underlineColor = ContextCompat.getColor(getContext(), R.color.fleet_tabs);
  private int dividerColor = ContextCompat.getColor(getContext(), R.color.fleet_tabs);

  private boolean shouldExpand = false;
  private boolean textAllCaps = true;

  private LinearLayout.LayoutParams tabLayoutParams;
  private LinearLayout.LayoutParams expandedTabLayoutParams;

  /**
   * These defaults are in dp; the constructor converts them to pixels before styled attributes may
   * override them.
   */
  private int tabPadding = 52;
  private int tabTextSize = 36;
  private int underlineHeight = 1;
  private int dividerPadding = 2;
  private int tabSidePadding = 4;
  private int dividerWidth = 0;

  /**
   * Last applied horizontal scroll, used to skip scrollTo when nothing moved.
   */
  private int lastScrollX = 0;
  private int tabBackgroundRes = R.drawable.transperent;
  private Locale locale;

  public FleetSliddingTab(Context context) {
    this(context, null);
  }

  public FleetSliddingTab(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FleetSliddingTab(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Fill viewport lets the tab container stretch to the strip width when the tabs are narrower;
    // setWillNotDraw(false) is needed for onDraw to run on this ViewGroup.
    setFillViewport(true);
    setWillNotDraw(false);

    tabsContainer = new LinearLayout(context);
    tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
    tabsContainer.setLayoutParams(
        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    tabsContainer.setGravity(Gravity.CENTER);
    addView(tabsContainer);

    DisplayMetrics dm = getResources().getDisplayMetrics();
    // Example: at density 2.0 the 52 dp tab padding becomes 104 px; applyDimension returns a
    // float, which is truncated.
    tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
    tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabTextSize, dm);
    underlineHeight =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
    dividerPadding =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
    tabSidePadding =
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabSidePadding, dm);
    dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);

    TypedArray a = context.obtainStyledAttributes(attrs, TAB_ATTRS);
    a.recycle();

    a = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.PagerSlidingTabStrip);

    // Values from the styleable array override the converted defaults; attributes that are absent
    // keep them.
    indicatorColor = a.getColor(2, indicatorColor);
    underlineColor = a.getResourceId(6, underlineColor);
    dividerColor = a.getColor(0, dividerColor);
    tabTextSize = a.getDimensionPixelSize(3, tabTextSize);
    underlineHeight = a.getDimensionPixelSize(10, underlineHeight);
    dividerPadding = a.getDimensionPixelSize(1, dividerPadding);
    tabSidePadding = a.getDimensionPixelSize(7, tabSidePadding);
    tabBackgroundRes = a.getResourceId(6, tabBackgroundRes);
    shouldExpand = a.getBoolean(5, shouldExpand);
    tabPadding = a.getDimensionPixelSize(4, tabPadding);
    textAllCaps = a.getBoolean(8, textAllCaps);

    a.recycle();

    indicatorPaint = new Paint();
    indicatorPaint.setAntiAlias(true);
    indicatorPaint.setStyle(Paint.Style.FILL);
    indicatorDrawable = context.getResources().getDrawable(R.drawable.search_street_btn_active);

    dividerPaint = new Paint();
    dividerPaint.setAntiAlias(true);
    // With dividerWidth 0 the stroke width is 0, which Paint draws as a one-pixel hairline.
    dividerPaint.setStrokeWidth(dividerWidth);

    // Default tabs get zero width and weight 1, so with weightSum equal to tabCount they share the
    // strip equally; expanded tabs start from their content width and also take weight.
    tabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    expandedTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.MATCH_PARENT, 1.0f);

    if (locale == null) {
      locale = getResources().getConfiguration().locale;
    }
  }

  /**
   * Rebuilds each tab from the pager adapter; setViewPager must have set viewPager first.
   */
  public void notifyDataSetChanged() {
    tabsContainer.removeAllViews();
    tabCount = viewPager.getAdapter().getCount();
    tabsContainer.setWeightSum(tabCount);
    for (int i = 0; i < tabCount; i++) {
      if (viewPager.getAdapter() instanceof PageIconProvider) {
        addIconTab(i, ((PageIconProvider) viewPager.getAdapter()).getPageIconResId(i));
      } else
        addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
    }
    updateTabStyles();

    // A new listener is registered on each call and none is removed, so every later layout pass
    // resets selectedPosition to the pager's current page and scrolls to it.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        selectedPosition = viewPager.getCurrentItem();
        scrollToChild(selectedPosition, 0);
      }
    });
  }

  public int getIndicatorColor() {
    return this.indicatorColor;
  }

  public int getTabTextSize() {
    return this.tabTextSize;
  }

  public View.OnClickListener clickListener;

  public void setIndicatorColor(int indicatorColor) {
    this.indicatorColor = indicatorColor;
    invalidate();
  }

  public void setIndicatorColorResource(int resId) {
    this.indicatorColor = getResources().getColor(resId);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Edit mode (layout preview) and an empty strip have no tabs to measure.
    if (isInEditMode() || tabCount == 0)
      return;
    int height = getHeight();
    indicatorPaint.setColor(indicatorColor);
    View currentTab = tabsContainer.getChildAt(selectedPosition);
    float lineLeft = currentTab.getLeft();
    float lineRight = currentTab.getRight();

    // While swiping, slide the indicator between the current and the next tab
    if (positionOffset > 0f && selectedPosition < tabCount - 1) {
      View nextTab = tabsContainer.getChildAt(selectedPosition + 1);
      final float nextTabLeft = nextTab.getLeft();
      final float nextTabRight = nextTab.getRight();
      // Linear interpolation: with positionOffset 0.25, the current tab spanning 0 to 100 and the
      // next tab 100 to 200, the indicator spans 25 to 125.
      lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
      lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
    }
    // The top is height minus measured height, so the drawable covers the strip's full height when
    // the laid-out and measured heights match.
    indicatorDrawable.setBounds((int) lineLeft, height - getMeasuredHeight(), (int) lineRight,
        height);
    indicatorDrawable.draw(canvas);
    indicatorPaint.setColor(underlineColor);
    canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height,indicatorPaint);
    dividerPaint.setColor(dividerColor);
    // Dividers sit at each tab's right edge except the last, inset by dividerPadding at top and
    // bottom.
    for (int i = 0; i < tabCount - 1; i++) {
      View tab = tabsContainer.getChildAt(i);
      canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding,
          dividerPaint);
    }
  }

  private void addIconTab(final int position, int resId) {
    ImageButton imageButton = new ImageButton(getContext());
    imageButton.setImageResource(resId);
    addTab(position, imageButton);
  }

  private void addTab(final int position, View tabView) {
    tabView.setFocusable(true);
    // position is captured per tab, so each click selects the page that tab was built for.
    tabView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        viewPager.setCurrentItem(position);
        if(clickListener != null) {
          clickListener.onClick(v);
        }
      }
    });
    tabView.setPadding(tabSidePadding, 0, tabSidePadding, 0);
    // The tab is inserted at its page index, so tabs must be added in ascending order, as
    // notifyDataSetChanged does.
    tabsContainer.addView(tabView, position, shouldExpand ? expandedTabLayoutParams : tabLayoutParams);
  }

  private void addTextTab(final int position, String title) {
    TextView textView = new TextView(getContext());
    textView.setText(title);
    textView.setGravity(Gravity.CENTER);
    textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_main));
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        getResources().getDimension(R.dimen.font_body_one));
    addTab(position, textView);
  }

  private void scrollToChild(int position, int offset) {
    updateTabStyles();
    if (tabCount == 0) {
      return;
    }

    // Example: tab 2 with left 300, offset 0 and tabPadding 104 gives scroll 196, leaving the tab
    // 104 px from the left edge; the first tab at offset 0 scrolls to its own left.
    int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
    if (position > 0 || offset > 0) {
      newScrollX -= tabPadding;
    }

    if (newScrollX != lastScrollX) {
      lastScrollX = newScrollX;
      scrollTo(newScrollX, 0);
    }
  }

  /**
   * Runs on every scrollToChild, including each onPageScrolled call; the current pager page gets
   * white text and the others the tab color.
   */
  private void updateTabStyles() {
    for (int i = 0; i < tabCount; i++) {
      View v = tabsContainer.getChildAt(i);
      v.setBackgroundResource(tabBackgroundRes);
      if (v instanceof TextView) {
        TextView tab = (TextView) v;
        tab.setTypeface(AppFonts.regular);
        tab.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_main));
        if (i == viewPager.getCurrentItem())
          tab.setTextColor(ContextCompat.getColor(getContext(), R.color.white_full));
        else
          tab.setTextColor(ContextCompat.getColor(getContext(), R.color.fleet_tabs));
      }
    }
  }

  public ViewPager.OnPageChangeListener pageChangeListener;

  /**
   * Installed as the pager's listener in setViewPager; each callback updates this strip and then
   * forwards to pageChangeListener if one is set.
   */
  private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
      if (state == ViewPager.SCROLL_STATE_IDLE) {
        // When scrolling settles, snap to the current page with no offset.
        scrollToChild(viewPager.getCurrentItem(), 0);
      }
      if (pageChangeListener != null)
        pageChangeListener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      selectedPosition = position;
      FleetSliddingTab.this.positionOffset = positionOffset;
      // Converts the page fraction into pixels of the current tab's width, so the strip scroll
      // follows the swipe.
      scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
      invalidate();
      if (pageChangeListener != null)
        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
      if (pageChangeListener != null)
        pageChangeListener.onPageSelected(position);
    }
  }

  /**
   * Outside code listens through this strip, since setViewPager replaces any listener set on the
   * pager through setOnPageChangeListener.
   */
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    this.pageChangeListener = listener;
  }

  public void setUnderlineColor(int color) {
    this.underlineColor = color;
  }

  public void setViewPager(ViewPager pager) {
    this.viewPager = pager;

    // An adapter is required because the tab count and titles come from it.
    if (pager.getAdapter() == null) {
      throw new IllegalStateException("ViewPager does not have adapter instance.");
    }

    pager.setOnPageChangeListener(tabPageListener);
    notifyDataSetChanged();
  }

  @Override
  public void setOnClickListener(View.OnClickListener listener) {
    this.clickListener = listener;
  }

  public void setTabTextSize(int size) {
    this.tabTextSize = size;
    invalidate();
  }

}
