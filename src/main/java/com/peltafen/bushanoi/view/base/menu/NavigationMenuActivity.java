/*
 * Base activity that builds the shared screen frame: a toolbar, a navigation drawer with header,
 * list and footer, a fragment container and an advertisement widget. It switches the toolbar
 * between a drawer mode and a back-arrow mode. onCreate inflates navigation_main, wires the views
 * and listeners, and then calls the subclass's setupContent, so every view field is already set
 * there. Header and footer clicks go to navigationListener, which defaults to the activity itself,
 * followed by a delayed drawer close. Registering a back-press handler switches the toolbar to
 * back mode and locks the drawer closed.
 */
package com.peltafen.bushanoi.view.base.menu;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.main.RouteSearchingManager;
import com.peltafen.bushanoi.view.main.advert.AdvertisementWidget;
import com.peltafen.bushanoi.view.tracking.realtime.RegisterAlertToStationLayout;

import unnamed.WebViewDialog;

public abstract class NavigationMenuActivity extends BaseActivity implements NavigationListener {
    protected FrameLayout fragmentContainer;
    protected View headerLayout;
    protected View languageLayout;
    protected View footerLayout;
    protected DrawerLayout drawerLayout;
    protected LinearLayout drawerContainer;
    protected ListView drawerList;
    protected Toolbar toolbar;
    protected View logoView;
    protected NavigationListener navigationListener;
    protected AdvertisementWidget  advertWidget;

    /**
     * Toggles the drawer from the toolbar's navigation button. When opening, it also asks the
     * window to keep the soft keyboard hidden.
     */
    protected View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDrawerOpen()) {
                drawerLayout.closeDrawer(drawerContainer);
            } else {
                drawerLayout.openDrawer(drawerContainer);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    };

    /**
     * Used in back mode; does nothing if no backPressHandler has been set.
     */
    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backPressHandler != null) backPressHandler.onNavigationClick();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_main);
        // action bar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // get content
        logoView = findViewById(R.id.toolbar_logo);
        fragmentContainer = findViewById(R.id.fragment_container);
        // drawer
        drawerLayout = findViewById(R.id.drawer_layout);
        // createDrawerListener can be overridden to supply a different listener; by default it
        // returns a MenuDrawerListener.
        drawerLayout.addDrawerListener(createDrawerListener());
        drawerContainer = findViewById(R.id.frame_drawer);
        drawerList = findViewById(R.id.drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is passed on unchanged; subclasses that override
                // onDrawerItemClicked map it to an item.
                onDrawerItemClicked(position);
            }
        });
        headerLayout = findViewById(R.id.header_drawer_layout);
        languageLayout = findViewById(R.id.language_drawer_layout);
        footerLayout = findViewById(R.id.footer_drawer_layout);
        // advert
        advertWidget = findViewById(R.id.main_advert_widget);
        advertWidget.setAdClickListener(new AdvertisementWidget.AdvertClickListener() {
            @Override
            public void onAdvertClick(AdvertisementWidget.AdvertData advert) {
                // Only adverts with a non-empty link open a web dialog; other clicks are ignored.
                if (advert != null && !TextUtils.isEmpty(advert.linkUrl)) {
                    showDialogFragment(WebViewDialog.newInstance(getString(R.string.advert_title), advert.linkUrl));
                }
            }
        });
        setUserClickListener();
        // Set before setupContent so a subclass can replace the listener there. The header and
        // footer listeners read the field at click time, so a later replacement also takes effect.
        setNavigationListener(this);
        // Runs after all view fields are assigned; the footer listener is attached afterwards.
        setupContent(savedInstanceState);
        setFooterClickListener(footerLayout);
    }

    /**
     * Drawer mode for the top-level screen: clears the title, shows the logo and unlocks the
     * drawer.
     */
    public void showDrawerMenu() {
        toolbar.setTitle("");
        setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        toolbar.setNavigationOnClickListener(menuClickListener);
        logoView.setVisibility(View.VISIBLE);
    }

    public void showDefaultToolbar() {
        showDrawerToolbar(null);
    }

    /**
     * An Integer title is treated as a string resource id, and anything else is shown through
     * toString. A null title leaves the current one in place. Unlike showDrawerMenu, this hides
     * the logo.
     */
    public void showDrawerToolbar(Object title) {
        hideLogo();
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        if (title != null) {
            if (title instanceof Integer) {
                toolbar.setTitle(((Integer) title).intValue());
            } else {
                toolbar.setTitle(title.toString());
            }
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        toolbar.setNavigationOnClickListener(menuClickListener);
    }

    public void setNavigationIcon(@DrawableRes int iconRes) {
        toolbar.setNavigationIcon(iconRes);
    }

    public void hideLogo() {
        logoView.setVisibility(View.GONE);
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    /**
     * Setting a handler always switches the toolbar into back mode.
     */
    @Override
    public void setBackPressHandler(ActivityResultListener backPressHandler) {
        super.setBackPressHandler(backPressHandler);
        showBackToolbar();
    }

    @Override
    public void replaceFragmentInContainer(BaseFragment fragment, int containerID, BaseFragment.OnViewCreatedListener viewCreatedListener) {
        // Any fragment other than RouteSearchingManager or RegisterAlertToStationLayout hides the
        // advert before the swap; those two leave its visibility as it is.
        if (!(fragment instanceof RouteSearchingManager) && !(fragment instanceof RegisterAlertToStationLayout)
                && getAdvertisementWidget() != null) {
            getAdvertisementWidget().hide();
        }
        super.replaceFragmentInContainer(fragment, containerID, viewCreatedListener);
    }

    public abstract void setupContent(Bundle savedInstanceState);

    protected void setFooterClickListener(View footerLayout) {
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationListener.onClickFooterNavigation(view);
                closeDrawerDelayed();
            }
        });
    }

    public void closeDrawerDelayed() {
        // The close waits 1000 ms. Each call posts its own close through a new Handler on the
        // calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(drawerContainer);
            }
        }, 1000);
    }


    protected void setUserClickListener() {
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigationListener.onClickUserNavigation(view);
                closeDrawerDelayed();
            }
        });
    }

    @Override
    public AdvertisementWidget getAdvertisementWidget() {
        return advertWidget;
    }

    public DrawerLayout.DrawerListener createDrawerListener() {
        return new MenuDrawerListener(this);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerContainer);
    }

    /**
     * The base version only closes the drawer after the delay. An override that does not call
     * super leaves the drawer open.
     */
    protected void onDrawerItemClicked(int position) {
        // close
        closeDrawerDelayed();
    }

    public void showBackToolbar() {
        hideLogo();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // LOCK_MODE_LOCKED_CLOSED stops the drawer from being swiped open while the back arrow is
        // shown.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar.setNavigationOnClickListener(backClickListener);
        // NO_RES means the fragment has no title, and the current one is kept.
        if (currentFragment != null && currentFragment.getTitleRes() != BaseFragment.NO_RES) toolbar.setTitle(currentFragment.getTitleRes());
    }
    /**
     * Applies back mode first, so a given title overrides the fragment's title; null keeps the
     * fragment's title.
     */
    public void showBackToolbarWithTitle(Object title) {
        showBackToolbar();
        if (title != null) {
            if (title instanceof Integer) {
                toolbar.setTitle(((Integer) title).intValue());
            } else {
                toolbar.setTitle(title.toString());
            }
        }
    }
}
