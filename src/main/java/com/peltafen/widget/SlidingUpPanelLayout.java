/*
 * Lets the second child be dragged up and down over the first, using a ViewDragHelper. It moves
 * between collapsed, with panelHeight pixels showing at the bottom, and expanded. onMeasure sizes
 * the children and sets slideRange, and onLayout puts the panel at topForOffset(slideOffset), so
 * slideOffset is the state that drags, settle animations and slideTo write and layout reads.
 * Touches flow through onInterceptTouchEvent and onTouchEvent into the helper. DragCallback clamps
 * the panel, reports each position to onPanelDragged and picks a resting end on release.
 * computeScroll runs the settle frame by frame, and onPanelSettled fires the expanded or collapsed
 * callback once it stops.
 */
package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Layout of two children: the main content (child 0) and a panel (child 1) that slides up over it
 * from the bottom. Collapsed, only the top panelHeight pixels of the panel show; expanded, the
 * whole panel shows. The slide offset given to the listener is 0 when expanded and 1 when
 * collapsed.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    /**
     * Multiplied by density in the constructor to get pixels per second; ViewDragHelper reports
     * slower release speeds as 0, so onViewReleased then falls back to the nearer end.
     */
    private static final float MIN_FLING_VELOCITY = 400; // dp per second

    private final ViewDragHelper dragHelper;
    private PanelSlideListener panelSlideListener;
    private View panel;
    /**
     * Defaults to 68 dp in pixels; onMeasure also takes it off the main content's height when not
     * overlayed.
     */
    private int panelHeight;
    /**
     * Pixels the panel top travels between expanded and collapsed: panel measured height minus
     * panelHeight, never below 0. Example: 500 px panel, 136 px panelHeight gives 432.
     */
    private int slideRange;
    /**
     * 0 expanded .. 1 collapsed.
     */
    private float slideOffset = 1f;
    /**
     * Last resting state, read by the tap toggle to pick a direction; set by onPanelSettled, or
     * directly by slideTo before the first layout.
     */
    private boolean expanded;
    private boolean slidingEnabled = true;
    private boolean dragViewTouchEnabled;
    private boolean overlayed;
    private final int touchSlop;
    /**
     * Where ACTION_DOWN landed, so ACTION_UP can tell a tap from a drag and test the tap's start
     * point.
     */
    private float downX, downY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2.0 this is 136 px.
        panelHeight = (int) (68 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        dragHelper.setMinVelocity(MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    /**
     * Height in pixels of the part of the panel that shows while collapsed.
     */
    public void setPanelHeight(int height) {
        this.panelHeight = height;
        requestLayout();
    }

    /**
     * Whether the user may drag the panel. expandPanel/collapsePanel work either way.
     */
    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
    }

    /**
     * When true, a tap on the visible top of the panel (where no child takes the touch) toggles
     * it between collapsed and expanded.
     */
    public void setDragViewTouchEnabled(boolean enabled) {
        this.dragViewTouchEnabled = enabled;
    }

    /**
     * When true the main content takes the full height under the panel; otherwise it stops above
     * the collapsed panel.
     */
    public void setOverlayed(boolean overlayed) {
        this.overlayed = overlayed;
        requestLayout();
    }

    public void expandPanel() {
        slideTo(0f);
    }

    public void collapsePanel() {
        slideTo(1f);
    }

    /**
     * Makes the panel visible again, collapsed.
     */
    public void showPanel() {
        // Aborting first stops a running settle from moving the panel after the reset; the layout
        // then puts it at the collapsed top.
        if (panel == null) return;
        panel.setVisibility(VISIBLE);
        dragHelper.abort();
        slideOffset = 1f;
        expanded = false;
        requestLayout();
    }

    private void slideTo(float offset) {
        if (panel == null) return;
        if (!ViewCompat.isLaidOut(this) || slideRange <= 0) {
            // Not laid out yet: the next layout places the panel there.
            slideOffset = offset;
            expanded = offset == 0f;
            requestLayout();
            return;
        }
        // True means distance remains and computeScroll carries the animation on; false means no
        // move is needed, so the resting callbacks run at once.
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topForOffset(offset))) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            onPanelSettled();
        }
    }

    private int expandedTop() {
        // Panel top when fully expanded: its bottom sits on the bottom padding edge. Example:
        // height 1000, no padding, panel 500 gives 500.
        return getMeasuredHeight() - getPaddingBottom() - (panel == null ? 0 : panel.getMeasuredHeight());
    }

    private int topForOffset(float offset) {
        // Worked through with the numbers above: offset 1 gives 500 + 432 = 932, leaving 68 px...
        // at 1000 height, 1000 − 932 = 68 px of the panel showing.
        return expandedTop() + (int) (offset * slideRange);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With fewer than two children panel stays null, and every public panel method returns
        // early.
        if (getChildCount() > 1) {
            panel = getChildAt(1);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the arrival of a second child sets the panel; later children leave it as is.
        if (getChildCount() == 2) {
            panel = getChildAt(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever their mode, so the layout takes all the space it is
        // offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            int childHeight = innerHeight;
            // Main content stops above the collapsed panel. Example: innerHeight 1000, panelHeight
            // 136 leaves 864.
            if (child != panel && !overlayed) {
                childHeight -= panelHeight;
            }
            int heightSpec;
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                // The max with 0 keeps the spec valid when panelHeight exceeds the inner height.
                heightSpec = MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.AT_MOST);
            } else if (lp.height == LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            int widthSpec = lp.width == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(lp.width == LayoutParams.MATCH_PARENT ? innerWidth : lp.width, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
        }
        if (panel != null) {
            // Computed only after the panel is measured, since it uses the panel's measured
            // height.
            slideRange = Math.max(panel.getMeasuredHeight() - panelHeight, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The main content is pinned to the top padding; the panel's top comes from
            // slideOffset, so a relayout keeps the panel where the last drag or slide left it.
            int top = child == panel ? topForOffset(slideOffset) : getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Cancel clears any half-tracked gesture, so it cannot carry over once dragging is allowed
        // again.
        if (!slidingEnabled || panel == null || panel.getVisibility() != VISIBLE) {
            dragHelper.cancel();
            return false;
        }
        // The helper starts intercepting once a drag of the panel passes touch slop, taking the
        // rest of the gesture from the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (panel == null || panel.getVisibility() != VISIBLE) {
            return super.onTouchEvent(ev);
        }
        if (slidingEnabled) {
            // Taps are still handled below when dragging is off.
            dragHelper.processTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Only touches on the panel are taken.
                return isOverPanel(ev.getX(), ev.getY());
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Compares squared lengths to avoid a square root. Example: slop 16 gives 256, and
                // a move of (10, 10) gives 200, so it counts as a tap.
                if (dx * dx + dy * dy < touchSlop * touchSlop) {
                    // Uses the down position, so a toggling tap must start in the panel's top
                    // panelHeight pixels.
                    if (dragViewTouchEnabled && isOverDragArea(downX, downY)) {
                        if (expanded) collapsePanel();
                        else expandPanel();
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean isOverPanel(float x, float y) {
        // Layout coordinates, the same space as the child bounds; right and bottom edges are
        // excluded.
        return y >= panel.getTop() && y < panel.getBottom() && x >= panel.getLeft() && x < panel.getRight();
    }

    private boolean isOverDragArea(float x, float y) {
        return isOverPanel(x, y) && y < panel.getTop() + panelHeight;
    }

    @Override
    public void computeScroll() {
        // Each call moves the settle one step; true means more remain, so another frame is
        // requested.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onPanelDragged(int newTop) {
        // Maps the top back to an offset. Example: top 716, expandedTop 500, range 432 gives
        // 216/432 = 0.5. A range of 0 counts as expanded.
        slideOffset = slideRange <= 0 ? 0f : (float) (newTop - expandedTop()) / slideRange;
        slideOffset = Math.max(0f, Math.min(1f, slideOffset));
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(panel, slideOffset);
        }
    }

    private void onPanelSettled() {
        // Only the exact ends count; a stop in between fires nothing and leaves expanded
        // unchanged.
        if (slideOffset <= 0f) {
            expanded = true;
            if (panelSlideListener != null) panelSlideListener.onPanelExpanded(panel);
        } else if (slideOffset >= 1f) {
            expanded = false;
            if (panelSlideListener != null) panelSlideListener.onPanelCollapsed(panel);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the panel can be captured, and only while dragging is enabled.
            return slidingEnabled && child == panel;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Runs for both finger drags and settle steps, so the listener sees every position.
            onPanelDragged(top);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Idle after a drag or animation means the panel has come to rest.
            if (state == ViewDragHelper.STATE_IDLE && panel != null) {
                onPanelSettled();
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // A fling decides the direction; otherwise the nearer end wins.
            float target;
            // Negative y velocity is an upward fling, which expands. Example: released at offset
            // 0.3 with no fling, the panel settles at 0, expanded.
            if (yvel < 0) target = 0f;
            else if (yvel > 0) target = 1f;
            else target = slideOffset < 0.5f ? 0f : 1f;
            // The settle is driven onward by computeScroll.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(target));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // ViewDragHelper uses this range for the vertical slop check and to time settles.
            return slideRange;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            int min = expandedTop();
            // Keeps the top within expandedTop to expandedTop + slideRange. Example: 400 becomes
            // 500, and 1000 becomes 932.
            return Math.max(min, Math.min(top, min + slideRange));
        }
    }
}
