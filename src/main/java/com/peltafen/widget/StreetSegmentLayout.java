/*
 * Row for one street segment: inflates its layout, keeps its icons and texts in public fields and
 * sizes the description and distance texts from the same dimension resource. setSegment fills the
 * start icon and a bold, colored description, then hides the color view, end icon and distance.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.main.BusActivity;

public class StreetSegmentLayout extends LinearLayout {

    public ImageView startIcon;
    public RelativeLayout endIcon;
    public ExtendedTextView desText;
    public ExtendedTextView colorView;
    public ExtendedTextView distanceText;

    /**
     * Only this constructor sets match-parent width and wrap-content height; the XML constructor
     * keeps the params from inflation.
     */
    public StreetSegmentLayout(Context context) {
        super(context);
        initView(context);
        setDefaultLayout();
    }

    public StreetSegmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The context must be a BusActivity, since it is cast before inflating.
        inflate((BusActivity) context, R.layout.street_segment_layout, this);

        startIcon = (ImageView) findViewById(R.id.street_segment_start_icon);
        endIcon = (RelativeLayout) findViewById(R.id.street_segment_end_icon);
        desText = (ExtendedTextView) findViewById(R.id.street_segment_des);
        desText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.font_body_two));
        distanceText = (ExtendedTextView) findViewById(R.id.street_segment_distance);
        distanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.font_body_two));
        colorView = (ExtendedTextView) findViewById(R.id.street_segment_color);

    }

    private void setDefaultLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);

    }

    public void setSegment(@DrawableRes int icon, String string, @ColorInt int color) {
        startIcon.setImageResource(icon);
        desText.setText(string);
        desText.setTextColor(color);
        desText.setTypeface(null, Typeface.BOLD);
        // INVISIBLE keeps the color view's space in the row, while GONE removes the end icon and
        // distance from layout.
        colorView.setVisibility(INVISIBLE);
        endIcon.setVisibility(GONE);
        distanceText.setVisibility(GONE);
    }

}
