/*
 * Wraps a subclass layout in a shared frame that has a toolbar, which is shown or hidden according
 * to the argument bundle. createArgsWithToolbar adds a visibility flag to the base bundle.
 * onCreate reads that flag after the base class has read the title, layout and menu. onCreateView
 * then inflates the frame, sets up the toolbar, inflates layoutRes into the frame's container and
 * binds views. Title updates go to this fragment's own toolbar instead of the activity title.
 */
package com.peltafen.bushanoi.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.peltafen.bushanoi.R;

import unnamed.AppLog;

public abstract class AbstractFullFragment extends BaseFragment {
    private Toolbar toolbar;

    protected boolean showToolbar;

    /**
     * Builds on the base bundle, so the base onCreate and this class's onCreate each find the keys
     * they read.
     */
    protected static Bundle createArgsWithToolbar(ControllerId controllerId, int titleRes, @LayoutRes int resource, int menuId, boolean isVisibleToolBar) {
        Bundle args = BaseFragment.buildArgs(controllerId, titleRes, resource, menuId);
        args.putBoolean("isVisibleToolBar", isVisibleToolBar);
        return args;
    }

    @Override
    public void updateTitle() {
        if (titleRes != NO_RES)
            toolbar.setTitle(titleRes);
    }

    @Override
    public void setTitleText(String text) {
        toolbar.setTitle(text);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the arguments are null, the exception is logged and showToolbar keeps its default
            // of false, so the toolbar layout is hidden.
            showToolbar = getArguments().getBoolean("isVisibleToolBar");
        } catch (Exception e) {
            AppLog.logErrorWithException("", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.abstract_full_fragment, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View toolbarLayout = rootView.findViewById(R.id.abstract_full_fragment_toolbar);
        // setting toolbar back button
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The toolbar reference is assigned even when hidden, so updateTitle and setTitleText
        // still have a toolbar to write to when it is GONE.
        if (showToolbar) {
            toolbarLayout.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow routes to handleBack, which in BaseFragment releases this
                    // fragment's controller from the activity helper.
                    if (AbstractFullFragment.this instanceof ActivityResultListener)
                        ((ActivityResultListener) AbstractFullFragment.this).handleBack();
                }
            });
            if (titleRes != NO_RES)
                toolbar.setTitle(titleRes);
        } else {
            toolbarLayout.setVisibility(View.GONE);
        }

        FrameLayout mContainerLayout = (FrameLayout) rootView.findViewById(R.id.abstract_full_fragment_container);
        // The subclass layout is attached under the frame's container, so binding from rootView
        // reaches both the frame views and the subclass views.
        inflater.inflate(layoutRes, mContainerLayout, true);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }
}
