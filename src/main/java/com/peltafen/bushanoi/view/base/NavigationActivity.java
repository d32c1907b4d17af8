/*
 * Activity base that inflates a layout with one fragment container and reports that container's
 * id, so the fragment helpers of BaseActivity place fragments there. View fields are bound with
 * ButterKnife in onCreate and unbound in onDestroy.
 */
package com.peltafen.bushanoi.view.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peltafen.bushanoi.R;

public abstract class NavigationActivity extends BaseActivity {

    @BindView(R.id.fragment_container)
    protected FrameLayout frameContainer;

    protected Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity.onCreate, which may already have called restartApp.
        setContentView(R.layout.navigation_activity);
        frameContainer = findViewById(R.id.fragment_container);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    public void onBackPressed() {
        if (backPressHandler != null) {
            backPressHandler.handleBack();
        } else {
            handleBackPress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public int getFrameContainerId() {
        // replaceFragment and addFrameContent in BaseActivity use this id.
        return R.id.fragment_container;
    }
}
