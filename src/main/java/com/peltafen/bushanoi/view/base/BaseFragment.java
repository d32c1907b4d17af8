/*
 * Base fragment that reads its controller id, title, layout and menu from an argument bundle,
 * inflates the layout and binds views with ButterKnife. onAttach stores the host as BaseActivity,
 * onCreate reads the bundle and onCreateView inflates layoutRes. onActivityCreated then registers
 * the controller with the activity helper and turns on the options menu only when a menu was
 * given. Next it runs onPrepareView, onInitView, updateTitle and initViews in that order, then
 * notifies the OnViewCreatedListener. Controller lookups and sent data go through the activity
 * helper, keyed by controllerId.
 */
package com.peltafen.bushanoi.view.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.BoolRes;
import androidx.annotation.CallSuper;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.map.MapHolder;
import com.peltafen.libs.utils.AndroidUtils;

import unnamed.AppLog;

/**
 * Lớp cơ sở cho các fragment của ứng dụng.
 */
public abstract class BaseFragment extends Fragment implements MessageReceiver, ActivityResultListener {
    /**
     * Means "no resource". updateTitle skips it, and a menuRes equal to it leaves the options menu
     * off.
     */
    public static final int NO_RES = -1;
    public static final int NO_ID = -1;

    /**
     * Tạo bundle chỉ chứa layout
     */
    protected static Bundle argsForLayout(@LayoutRes int resource) {
        // Passes NO_PAGE and NO_RES for the title and menu down to buildArgs, so the fragment
        // shows no title and no menu.
        return argsForTitleAndLayout(NO_RES, resource);
    }

    protected static Bundle argsForTitleAndLayout(int titleRes, @LayoutRes int resource) {
        return buildArgs(ControllerId.NO_PAGE, titleRes, resource, NO_RES);
    }

    protected static Bundle argsForControllerAndLayout(ControllerId id, int titleRes, @LayoutRes int resource) {
        return buildArgs(id, titleRes, resource, NO_RES);
    }

    /**
     * These keys are the ones onCreate reads. A key missing from the bundle reads back as 0 from
     * getInt, not as NO_RES.
     */
    protected static Bundle buildArgs(ControllerId id, int titleRes, @LayoutRes int resource, int menuId) {
        Bundle args = new Bundle();
        args.putSerializable("ControllerId", id);
        args.putInt("title", titleRes);
        args.putInt("resource", resource);
        args.putInt("menuId", menuId);
        return args;
    }

    protected abstract void initViews(View rootView);

    public Menu getMenu() {
        return menu;
    }

    protected BaseActivity activity;
    protected int layoutRes;
    protected View rootView;

    protected Unbinder unbinder;
    /**
     * Defaults that stay in place when onCreate cannot read the arguments.
     */
    protected ControllerId controllerId = ControllerId.NO_PAGE;
    protected int titleRes = NO_RES;
    protected boolean replacing;
    protected boolean viewCreated;

    protected int menuRes = NO_RES;
    protected Menu menu;
    protected OnViewCreatedListener listener;
    protected boolean stopped;

    public OnViewCreatedListener getListener() {
        return listener;
    }

    public ControllerId getCurrentControllerId() {
        // Queries the helper with the fixed argument 1, not with this fragment's own controllerId.
        return activity.getHelper().getControllerId(1);
    }

    public int getTitleRes() {
        return titleRes;
    }

    public <T> T getController() {
        return activity.getHelper().getController(controllerId);
    }

    /**
     * The fragment registers as back handler first, so the activity can react before the title is
     * applied. NavigationBackActivity rebuilds its toolbar at that point. viewCreated is set
     * before the listener runs, so the listener sees a finished view.
     */
    protected void setupView(View rootView) {
        activity.setBackPressHandler(this);
        onInitView(rootView);
        updateTitle();
        initViews(rootView);
        viewCreated = true;
        if (listener != null) {
            listener.onViewCreated(this);
        }
        AppLog.logDebug("onActivityCreated: " + getClass().getSimpleName());
    }

    public boolean getBooleanRes(@BoolRes int booleanRes) {
        // Returns false before attach instead of throwing.
        if (activity == null)
            return false;
        return activity.getResources().getBoolean(booleanRes);
    }

    public boolean isReplacing() {
        return replacing;
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    public void onReplaced() {
        AppLog.logDebug(this.getClass().getName() + " onReplace ##########");
        // Cleared again in onCreate when the fragment is created anew.
        replacing = true;
    }

    public synchronized void onAction(int actionId) {

    }

    public synchronized void onActionWithArgs(int actionId, Object... args) {

    }

    public void releaseController() {
        activity.getHelper().releaseController(controllerId);
    }


    public synchronized Object getProperty(String key) {
        return null;
    }


    public void onInitView(View rootView) {

    }


    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        this.listener = listener;
    }


    /**
     * AbstractFullFragment overrides this to write to its own toolbar instead of the activity
     * title.
     */
    public void updateTitle() {
        if (titleRes != NO_RES)
            getActivity().setTitle(titleRes);
    }


    public void setTitleText(String text) {
        getActivity().setTitle(text);
    }


    public void sendData(Object object) {
        activity.getHelper().sendData(controllerId, object);
    }

    @Override
    public synchronized void onMessage(int type, Object message) {

    }


    public void onPrepareView(View rootView) {

    }


    public View findView(@IdRes int id) {
        return rootView.findViewById(id);
    }


    public BaseActivity getBaseActivity() {
        return activity;
    }


    public int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(activity, resId);
    }


    public ControllerId getControllerId() {
        return controllerId;
    }


    public int getDimenPixels(@DimenRes int resId) {
        // getDimension returns pixels as a float, and the cast truncates it: 12.75 becomes 12.
        return (int) (activity.getResources().getDimension(resId));
    }


    public synchronized Object getSetting(String key) {
        return null;
    }


    public int getIntegerRes(@IntegerRes int integerRes) {
        return activity.getResources().getInteger(integerRes);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload also clears viewCreated, so a re-attached fragment is not reported ready
        // until setupView runs again.
        viewCreated = false;
        this.activity = (BaseActivity) activity;
    }


    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }


    @Override
    public void handleBack() {
        // The default back behaviour only releases this fragment's controller from the helper.
        releaseController();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on rootView from onCreateView. setHasOptionsMenu is true only when a menu was
        // supplied, which keeps onCreateOptionsMenu from inflating NO_RES.
        AndroidUtils.hideKeyboard(activity);
        activity.getHelper().registerController(controllerId);
        setHasOptionsMenu(menuRes != NO_RES);
        onPrepareView(rootView);
        rootView.setOnTouchListener(new ScrollTouchListener(activity));
        setupView(rootView);

        // Fragments that are MapHolder make the activity's frame container background transparent.
        if (this instanceof MapHolder) {
            activity.getFrameContainer().setBackgroundColor(
                    getColor(R.color.full_transperent));
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure, such as null arguments, is logged. Fields not yet assigned keep their
            // defaults, and replacing is still reset below.
            controllerId = (ControllerId) getArguments().getSerializable("ControllerId");
            titleRes = getArguments().getInt("title");
            layoutRes = getArguments().getInt("resource");
            menuRes = getArguments().getInt("menuId");
        } catch (Exception e) {
            AppLog.logErrorWithException("", e);
        }
        replacing = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppLog.logDebug("onCreateOptionsMenu...........................");
        // Runs only when menuRes was set, because setHasOptionsMenu depends on it. The menu is
        // kept for getMenu.
        inflater.inflate(menuRes, menu);
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the framework adds the returned view to the container itself.
        rootView = inflater.inflate(layoutRes, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null if onCreateView never ran.
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Called from setupView once the view is built and viewCreated is true.
     */
    public interface OnViewCreatedListener {
        <T> void onViewCreated(BaseFragment fragment);
    }
}
