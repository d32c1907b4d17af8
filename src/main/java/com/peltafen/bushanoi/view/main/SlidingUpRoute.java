package com.peltafen.bushanoi.view.main;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.widget.SlidingUpPanelLayout;

/**
 * A layout holding a sliding-up panel with a clickable header; tapping the header or calling
 * toggle expands or collapses it, and back collapses it when expanded. Slide callbacks keep the
 * current and previous offset, turn a status arrow by direction, and report the header's top
 * position to a PositionListener. slideRange is measured once the panel is laid out and measured
 * again after a configuration change, because the reported position depends on it.
 */
public class SlidingUpRoute extends RelativeLayout implements SlidingUpPanelLayout.PanelSlideListener, ActivityResultListener {

    interface PositionListener {
        /**
         * headerTop is the header height plus the panel's distance from fully expanded; offset is
         * the raw slide offset.
         */
        void onPosition(int headerTop, float offset);
    }

    private int headerHeight;
    /**
     * Stays 0 until the first layout pass, so positions dispatched before then come out as the
     * header height alone.
     */
    public float slideRange;

    /**
     * The last two offsets from onPanelSlide, used to tell the slide direction.
     */
    float slideOffset;
    float previousOffset;
    private PositionListener positionListener;
    private boolean expanded = false;
    private boolean shown = false;

    private void dispatchPosition(int top, float offset) {
        if (positionListener != null) {
            // Adds the header height to the distance, so the listener gets the header's top edge.
            positionListener.onPosition(headerHeight + top, offset);
        }
    }

    private void setUpViews() {
        RelativeLayout.inflate(getContext(), R.layout.sliding_up_route_manager, this);
        headerHeight = (int) (getContext().getResources().getDimension(R.dimen.sliding_header_height));
        header = (LinearLayout) findViewById(R.id.sliding_route_header);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        panelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_route_layout);
        panelLayout.setOverlayed(true);
        panelLayout.setPanelSlideListener(this);
        panelLayout.setPanelHeight((int) (getContext().getResources().getDimension(R.dimen.sliding_header_height)));
        statusIcon = (ImageView) findViewById(R.id.ic_sliding_route_status);
        AndroidUtils.whenViewLaidOut(panelLayout, new AndroidUtils.ViewReadyListener() {
            @Override
            public void onViewReady(View view) {
                // The range is the panel height minus the header; e.g. 800 - 100 = 700. The panel
                // is then toggled open once layout is done.
                slideRange = panelLayout.getMeasuredHeight() - headerHeight;
                toggle();
            }
        });
    }

    protected LinearLayout header;
    private ImageView statusIcon;
    protected SlidingUpPanelLayout panelLayout;

    public SlidingUpRoute(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews();
    }

    public SlidingUpRoute(Context context) {
        super(context);
        setUpViews();
    }

    @Override
    public void onPanelExpanded(View panel) {
        // A rotation of 270 marks the expanded arrow, and 90 marks the collapsed one.
        statusIcon.setRotation(270);
        expanded = true;
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // The icon is not changed here; onPanelSlide turns it while the panel moves.
        expanded = false;
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    public void hide() {
        // Does nothing unless show ran before, so repeated hides do not collapse the panel again.
        if (!shown) return;
        shown = false;
        this.setVisibility(View.GONE);
        panelLayout.collapsePanel();
    }

    public void setPositionListener(PositionListener listener) {
        positionListener = listener;
    }

    @Override
    public void handleBack() {
        // Only collapses; back does nothing when the panel is already collapsed.
        if (expanded) {
            panelLayout.collapsePanel();
            expanded = false;
        }
    }

    public void toggle() {
        if (!expanded) {
            statusIcon.setRotation(270);
            panelLayout.expandPanel();
            expanded = true;
        } else {
            statusIcon.setRotation(90);
            panelLayout.collapsePanel();
            expanded = false;
        }
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        panelLayout.showPanel();
        shown = true;
        // Resets the flag and arrow to the collapsed state without calling collapsePanel.
        expanded = false;
        statusIcon.setRotation(90);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AndroidUtils.whenViewLaidOut(panelLayout, new AndroidUtils.ViewReadyListener() {
            @Override
            public void onViewReady(View view) {
                // The range is measured again for the new layout, and the last offset is replayed
                // so the listener gets a current position.
                slideRange = panelLayout.getMeasuredHeight() - headerHeight;
                if (slideOffset > previousOffset) {
                    statusIcon.setRotation(90);
                } else if (slideOffset < previousOffset) {
                    if(slideOffset == 0){
                        statusIcon.setRotation(270);
                    }
                }
                // E.g. offset 0.25 with range 700 gives (1 - 0.25) × 700 = 525, reported as 625
                // with a 100 header.
                dispatchPosition((int) ((1 - slideOffset) * slideRange), slideOffset);
            }
        });
    }

    @Override
    public void onPanelSlide(View panel, float offset) {
        previousOffset = slideOffset;
        slideOffset = offset;
        // Moving up turns the arrow to 90; moving down turns it to 270 only when the offset
        // reaches exactly 0, and equal offsets leave it as is.
        if (offset > previousOffset) {
            statusIcon.setRotation(90);
        } else if (offset < previousOffset) {

            if(offset == 0){
                statusIcon.setRotation(270);
            }

        }
        dispatchPosition((int) ((1 - offset) * slideRange), offset);
    }
}
