/*
 * A screen that lives outside the fragment system. show() inflates layoutRes, makes it the only
 * child of the activity's frame container, then calls setup(). setup() binds views, loads data,
 * registers the page as back handler and calls onPageReady. reload() sets pendingInit and loads
 * data at once, so a later setup() does not load again. Controller registration, sent data and
 * controller lookup go through the activity helper keyed by controllerId, and onDestroyPage
 * releases the bindings and dismisses any snackbar.
 */
package com.peltafen.bushanoi.view.base;

import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peltafen.bushanoi.R;
import com.peltafen.libs.utils.SnackbarUtils;
import com.peltafen.libs.utils.ToastUtils;

public abstract class BasePage implements ActivityResultListener {
    protected BaseActivity activity;
    @LayoutRes
    protected int layoutRes = -1;
    protected ControllerId controllerId;
    protected View rootView;
    protected Unbinder unbinder;
    /**
     * attached becomes true at the end of setup and backs isShown. pendingInit marks that reload
     * already loaded the data.
     */
    private boolean attached, pendingInit = false;

    private Menu menu;
    @MenuRes
    protected int menuRes = -1;

    @StringRes
    protected int titleRes;

    public BasePage(ControllerId controllerId) {
        // -1 means no title, layout or menu. A page built with this constructor makes show() throw
        // because it has no layout.
        this(controllerId, -1, -1, -1);
    }

    public BasePage(ControllerId controllerId, @LayoutRes int layoutRes) {
        this(controllerId, -1, layoutRes, -1);
    }

    public BasePage(ControllerId controllerId, @StringRes int titleRes, @LayoutRes int layoutRes) {
        this(controllerId, titleRes, layoutRes, -1);
    }

    public BasePage(ControllerId controllerId, @StringRes int titleRes, @LayoutRes int layoutRes, @MenuRes int menuId) {
        this.controllerId = controllerId;
        this.titleRes = titleRes;
        this.layoutRes = layoutRes;
        this.menuRes = menuId;
    }

    public void sendData(Object object) {
        activity.getHelper().sendData(controllerId, object);
    }

    public void reload(boolean animate) {
        // pendingInit stops the next setup() from calling onPreload and loadData again, and setup
        // clears it at its end.
        pendingInit = true;
        onPreload();
        loadData();
    }

    public void show(BaseActivity activity) {
        Log.e(BasePage.class.getSimpleName(), "showPage " + BasePage.class.getSimpleName());
        this.activity = activity;
        activity.getHelper().registerController(controllerId);
        // layoutRes stays -1 unless a constructor that takes a layout was used.
        if (layoutRes == -1) {
            throw new IllegalArgumentException("Lỗi khi không truyền resource layout cho view");
        }
        // Inflated without a parent, so onViewInflated can adjust the view before it is added to
        // the container.
        rootView = View.inflate(this.activity, layoutRes, null);
        onViewInflated(rootView);
        // Removing the previous page's view keeps one page in the container at a time.
        this.activity.getFrameContainer().removeAllViews();
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity.getFrameContainer().addView(rootView, p);
        setup();
    }

    public void setup() {
        // Expects activity and rootView to be set, as show does. Binding comes first so onPreload
        // and loadData can use the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        if (!pendingInit) {
            onPreload();
            loadData();
        }

        activity.setBackPressHandler(this);
        if (rootView == null) {
            createView();
        }
        onPageReady();
        pendingInit = false;
        attached = true;
    }

    public abstract void onPageReady();


    protected void createView() {

    }

    public abstract void loadData();

    public void onPreload() {

    }

    public void onViewInflated(View rootView) {

    }


    public void onReceive(int type, Object object) {

    }

    public void onReceiveBytes(byte[] data) {

    }


    public View findView(@IdRes int id) {
        return rootView.findViewById(id);
    }


    public BaseActivity getActivity() {
        return activity;
    }


    public int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(activity, resId);
    }


    public ControllerId getControllerId() {
        return controllerId;
    }


    public ControllerId getCurrentControllerId() {
        return activity.getHelper().getControllerId(1);
    }


    public int getDimenPixels(@DimenRes int resId) {
        return (int) (activity.getResources().getDimension(resId));
    }


    public int getIntegerRes(@IntegerRes int integerRes) {
        return activity.getResources().getInteger(integerRes);
    }


    public int[] getIntArray2(int integerRes) {
        return activity.getResources().getIntArray(integerRes);
    }


    public View getRootView() {
        return rootView;
    }


    public Menu getMenu() {
        return menu;
    }


    public String getString(@StringRes int stringRes) {
        return activity.getResources().getString(stringRes);
    }


    public String[] getStringArray(int stringArray) {
        return activity.getResources().getStringArray(stringArray);
    }


    @StringRes
    public int getTitleRes() {
        return titleRes;
    }


    public <T> T getController() {
        return activity.getHelper().getController(controllerId);
    }

    public void onEvent(int type, Object object) {

    }

    public void onEventWithArgs(int type, Object... data) {

    }

    public void onError(final Exception e) {
        // Posted to the UI thread so callers on background threads can report errors. The user
        // only sees a generic error toast, not the exception.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showBlackToast(activity, R.string.error_alert);
            }
        });
    }

    public boolean getBooleanRes(@BoolRes int booleanRes) {
        return activity.getResources().getBoolean(booleanRes);
    }

    public boolean isShown() {
        return attached;
    }


    public boolean onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // With menuRes at -1 the menu stays empty, but it is still stored for getMenu and true is
        // returned.
        if (menuRes != -1) {
            menuInflater.inflate(menuRes, menu);
        }
        this.menu = menu;
        return true;

    }

    public boolean onMenuItemSelected(MenuItem menuItem) {
        return true;
    }

    public void onDestroyPage() {
        Log.e(BasePage.class.getSimpleName(), "onDestroy " + BasePage.class.getSimpleName());
        // Does not release the controller; releaseController does that separately.
        if (unbinder != null) unbinder.unbind();
        SnackbarUtils.dismissSnackbar();
    }

    public void releaseController() {
        activity.getHelper().releaseController(controllerId);
    }

}
