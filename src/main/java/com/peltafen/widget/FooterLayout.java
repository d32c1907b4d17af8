/*
 * Strip of equal-width text tabs with one selected tab. Each addTab call adds a 1-pixel divider
 * when the layout already has children, and then a new tab with an uppercased title. The first tab
 * added becomes selected automatically. setSelectedTab returns the previous tab to gray and colors
 * the new one, and selectedTab is the only state tracking which tab is selected.
 */
package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

import java.util.Locale;

public class FooterLayout extends LinearLayout {
    /**
     * Kept so tabs, dividers and title strings can be created after construction; both
     * constructors set it.
     */
    private Context context;
    private TextView selectedTab;

    public FooterLayout(Context context) {
        super(context);
        setContext(context);
    }

    private ExtendedTextView createTab() {
        ExtendedTextView tab = new ExtendedTextView(context);
        // Zero width with weight 1 gives the tabs equal shares of the width, while dividers keep a
        // fixed 1 pixel; three tabs therefore get two dividers and split the rest evenly.
        tab.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tab.setBackgroundResource(R.drawable.header_button_bkg);
        tab.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
        // getDimension already returns pixels, so the PX unit keeps the size from being scaled a
        // second time.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_button));
        tab.setGravity(Gravity.CENTER);
        return tab;
    }

    private View createDivider() {
        View divider = new View(context);
        divider.setLayoutParams(new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
        return divider;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public FooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public TextView addTab(int titleRes, OnClickListener buttonListener) {
        // A divider comes before every tab except when the layout is still empty.
        if (getChildCount() != 0) {
            addView(createDivider());
        }
        TextView tab = createTab();
        // Titles are uppercased with the default locale, so the casing can differ by device
        // language.
        tab.setText(context.getString(titleRes).toUpperCase(Locale.getDefault()));
        if (buttonListener != null) {
            tab.setOnClickListener(buttonListener);
        }
        addView(tab);
        // The first tab added is selected; later tabs stay gray until setSelectedTab is called.
        if (selectedTab == null) {
            setSelectedTab(tab);
        }

        return tab;
    }

    public TextView addTab(String title, OnClickListener buttonListener) {
        if (getChildCount() != 0) {
            addView(createDivider());
        }
        TextView tab = createTab();
        tab.setText(title.toUpperCase(Locale.getDefault()));
        if (buttonListener != null) {
            tab.setOnClickListener(buttonListener);
        }
        addView(tab);

        if (selectedTab == null) {
            setSelectedTab(tab);
        }
        return tab;
    }

    /**
     * The argument must be non-null; passing the already selected tab first sets it gray and then
     * sets it back to blue_white.
     */
    public void setSelectedTab(TextView selectedTab) {
        TextView old = this.selectedTab;
        if (old != null) {
            old.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
        }
        selectedTab.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_white));
        this.selectedTab = selectedTab;
    }
}
