/*
 * Styles a TextView as a fixed-height sub header. Both constructors run init, which applies the
 * regular app font, the body-two text size in pixels, the header color, a transparent background
 * and left-only padding. onMeasure then replaces the measured height with a dimension resource.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.AppFonts;

public class SubHeaderTextView extends TextView {

    private Resources resources;


    public SubHeaderTextView(Context context) {
        super(context);
        init(context);
    }


    public
    void init(Context context) {
        // Kept in a field because onMeasure reads the height dimension from it on every measure
        // pass.
        this.resources = context.getResources();
        this.setTypeface(AppFonts.regularFont);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_body_two));
        this.setTextColor(ContextCompat.getColor(context,R.color.header_color));
        this.setBackgroundColor(ContextCompat.getColor(context,R.color.full_transperent));
        this.setPadding((int) context.getResources().getDimension(R.dimen.distance_four_dp), 0, 0, 0);
    }

    @Override
    protected
    void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = (int) resources.getDimension(R.dimen.subheader_textview_height);

        // Width comes from super.onMeasure, but the height ignores the spec, so wrap_content or
        // match_parent heights have no effect.
        setMeasuredDimension(getMeasuredWidth(), height);
        this.setGravity(Gravity.BOTTOM);
    }




    public SubHeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

}
