/*
 * Base activity that sets the navigation_back layout and may inflate a subclass layout into its
 * fragment container. It then binds views and makes the bound toolbar the support action bar, with
 * a back arrow. Back presses from the system or the arrow go to the current back handler if one is
 * set, otherwise to handleBackPress. Each time a fragment or page registers as back handler, the
 * toolbar is rebuilt and takes the current fragment's title. Replacing a fragment hides the advert
 * widget first, and clicking an advert that has a link opens it in a web view dialog.
 */
package com.peltafen.bushanoi.view.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.main.advert.AdvertisementWidget;

import unnamed.WebViewDialog;

public abstract class NavigationBackActivity extends BaseActivity {
    /**
     * Returned by getLayoutResId when a subclass adds no layout of its own.
     */
    public static final int NO_VALUE = -1;

    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.toolbar_navigation_back_layout)
    protected View mToolbarLayout;
    @BindView(R.id.fragment_container)
    protected FrameLayout frameContainer;
    @BindView(R.id.shadow_toolbar)
    protected View shadowView;
    @BindView(R.id.main_back_advert_widget)
    protected AdvertisementWidget advertisementWidget;

    protected Unbinder unbinder;

    @Override
    public AdvertisementWidget getAdvertisementWidget() {
        return advertisementWidget;
    }

    @Override
    public void setBackPressHandler(ActivityResultListener backPressHandler) {
        // BaseFragment.setupView and BasePage.setup call this, so the toolbar title follows
        // currentFragment at that moment.
        super.setBackPressHandler(backPressHandler);
        setupToolbar();
    }

    @Override
    public void replaceFragmentInContainer(BaseFragment fragment, int containerId, BaseFragment.OnViewCreatedListener listener) {
        // The advert widget is hidden before each fragment replacement.
        if (getAdvertisementWidget() != null) {
            getAdvertisementWidget().hide();
        }
        super.replaceFragmentInContainer(fragment, containerId, listener);
    }

    @Override
    public int getFrameContainerId() {
        return R.id.fragment_container;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public void onBackPressed() {
        if (backPressHandler != null) {
            backPressHandler.handleBack();
        } else {
            handleBackPress();
        }
    }

    @LayoutRes
    public int getLayoutResId() {
        return NO_VALUE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.navigation_back);

        // inflate layout cho từng màn hình

        frameContainer = (FrameLayout) findViewById(R.id.fragment_container);

        // The container is looked up before binding so a subclass layout can be inflated into it
        // first. Binding afterwards lets ButterKnife also find views from that layout.
        int layoutResId = getLayoutResId();
        if (layoutResId != NO_VALUE) FrameLayout.inflate(this, layoutResId, frameContainer);

        unbinder = ButterKnife.bind(this);

        advertisementWidget.setAdClickListener(new AdvertisementWidget.AdvertClickListener() {
            @Override
            public void onAdvertClick(AdvertisementWidget.AdvertData advertData) {
                // Adverts with no data or an empty link URL are ignored.
                if (advertData != null && !TextUtils.isEmpty(advertData.linkUrl))
                    showDialogFragment(WebViewDialog.newInstance(getString(R.string.advert_title), advertData.linkUrl));
            }
        });

        // thiết lập toolbar
        setSupportActionBar(mToolbar);

        // The action bar is available here only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setupToolbar();
        setupToolbarColor();
        // Turns on hardware acceleration for the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();
    }

    public void setupToolbar() {
        // The listener is set on each call, so the arrow always goes through onBackPressed, which
        // picks the current handler.
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title changes only when the current fragment has one; otherwise the toolbar keeps
        // its earlier title.
        if (currentFragment != null && currentFragment.getTitleRes() != BaseFragment.NO_RES)
            mToolbar.setTitle(currentFragment.getTitleRes());
    }

    public void setupToolbarColor() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_header_color));
    }

    public void setupToolbarWithoutIcon() {
        // Clears the arrow icon, but the navigation listener still routes to onBackPressed.
        mToolbar.setNavigationIcon(null);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (currentFragment != null && currentFragment.getTitleRes() != BaseFragment.NO_RES)
            mToolbar.setTitle(currentFragment.getTitleRes());
    }

    public void setToolbarVisibility(int visiblity) {
        // Applies one visibility value, such as View.GONE, to the toolbar layout, the toolbar and
        // its shadow together.
        mToolbarLayout.setVisibility(visiblity);
        mToolbar.setVisibility(visiblity);
        shadowView.setVisibility(visiblity);
    }
}
