package com.peltafen.bushanoi.view.ticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.base.NavigationBackActivity;
import com.peltafen.bushanoi.view.base.PageAdapter;
import com.peltafen.bushanoi.view.ticket.lookup.LookupRegistedTicketLayout;
import com.peltafen.bushanoi.view.ticket.lookup.LookupWebTicketLayout;
import com.peltafen.bushanoi.view.ticket.registry.RegisterWebDialog;
import com.peltafen.bushanoi.view.ticket.registry.RegistryLayout;
import com.peltafen.sql.bo.Ticket;
import com.peltafen.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

import unnamed.ServicePointLookup;
import unnamed.TicketDao;

/**
 * Monthly-pass screen (drawer item 3): tabs for the registration form, the ticket offices, the
 * lookup by code and the web versions of registration and lookup. Tab indexes follow the TAB_*
 * constants; UploadProgressDialog selects TAB_REGISTRY and TAB_LOOKUP by number.
 */
public class TicketActivity extends NavigationBackActivity {
    public static final int TAB_REGISTRY = 0;
    public static final int TAB_SERVICE_POINT = 1;
    public static final int TAB_LOOKUP = 2;
    public static final int TAB_REGISTRY_WEB = 3;
    public static final int TAB_LOOKUP_WEB = 4;

    private ArrayList<BaseView> pages;
    private ArrayList<Ticket> stations;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;

    /**
     * The tabs + pager layout also used by the news screen.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.news_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] drawerItems = getResources().getStringArray(R.array.nav_drawer_items);
        if (drawerItems.length > 3) {
            mToolbar.setTitle(drawerItems[3]);
        }

        // Ticket offices, shared by the registration form and the office list.
        stations = new TicketDao(this).getAll();

        pages = new ArrayList<>();
        pages.add(TAB_REGISTRY, new RegistryLayout(this, stations));
        pages.add(TAB_SERVICE_POINT, new ServicePointLookup(this, stations));
        pages.add(TAB_LOOKUP, new LookupRegistedTicketLayout(this));
        pages.add(TAB_REGISTRY_WEB, new RegisterWebDialog(this));
        pages.add(TAB_LOOKUP_WEB, new LookupWebTicketLayout(this));

        tabs = (PagerSlidingTabStrip) findViewById(R.id.lookup_tabs);
        pager = (ViewPager) findViewById(R.id.lookup_pager);
        bindPages(TAB_REGISTRY);
    }

    private void bindPages(int selected) {
        pager.setAdapter(new PageAdapter(pages));
        tabs.setViewPager(pager);
        pager.setCurrentItem(selected);
    }

    public void selectTab(int index) {
        if (index >= 0 && index < pages.size()) {
            pager.setCurrentItem(index);
        }
    }

    /**
     * Replaces the registration form with an empty one, e.g. after a registration was sent.
     */
    public void resetRegistryTab() {
        pages.get(TAB_REGISTRY).releaseBinding();
        pages.set(TAB_REGISTRY, new RegistryLayout(this, stations));
        bindPages(pager.getCurrentItem());
    }

    /**
     * Leaves the screen without a result.
     */
    public void onCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The web tabs step back through their page history first; otherwise back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        BaseView current = pages.get(pager.getCurrentItem());
        if (current instanceof RegisterWebDialog) {
            ((RegisterWebDialog) current).handleBack();
        } else if (current instanceof LookupWebTicketLayout) {
            ((LookupWebTicketLayout) current).handleBack();
        } else {
            onCancel();
        }
    }

    /**
     * Picked photos (registration form) and web file uploads come back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseView page : pages) {
            if (!page.isReady()) continue;
            if (page instanceof RegistryLayout) {
                ((RegistryLayout) page).onActivityResult(requestCode, resultCode, data);
            } else if (page instanceof RegisterWebDialog) {
                ((RegisterWebDialog) page).onActivityResult(requestCode, resultCode, data);
            } else if (page instanceof LookupWebTicketLayout) {
                ((LookupWebTicketLayout) page).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (pages != null) {
            for (BaseView page : pages) {
                page.releaseBinding();
            }
        }
        super.onDestroy();
    }
}
