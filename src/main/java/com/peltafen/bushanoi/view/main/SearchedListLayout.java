/*
 * Shows the routes found between two addresses and lets the user swap the two ends, open a route
 * on the map, or save the whole list to search history. Static helpers build the dividers, icons
 * and text views used by route items. onInitView picks a controller (the history variant when the
 * current controller id is HISTORY_SEARCHED_ROUTE) and reads the shared RouteDirections state and
 * RouteQuery from the activity helper. initViews then fills the address fields and draws the
 * stored routes. Online searches through StreetSearchController and offline searches through
 * OfflineSearchTask, which has a one-minute timeout, both end in RouteResultCallback.onComplete,
 * which stores the routes and redraws the list.
 */
package com.peltafen.bushanoi.view.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.ControllerId;
import com.peltafen.bushanoi.view.base.ScrollTouchListener;
import com.peltafen.bushanoi.view.main.history.HistorySearchedRoute;
import com.peltafen.config.BusPreferences;
import com.peltafen.config.ConfigParam;
import com.peltafen.controller.StreetSearchController;
import com.peltafen.controller.StreetSearchOfflineHandler;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.model.Address;
import com.peltafen.model.Route;
import com.peltafen.model.RouteDirections;
import com.peltafen.model.RouteQuery;
import com.peltafen.model.Stop;
import com.peltafen.sql.bo.Trip;
import com.peltafen.widget.ErrorView;
import com.peltafen.widget.ExtendedTextView;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AnimationHelper;
import unnamed.Alerts;
import unnamed.AppUtils;
import unnamed.BaseDialog;
import unnamed.MessageDialog;
import unnamed.OfflineSearchTask;
import unnamed.SearchHistoryDao;
import unnamed.SearchOfflineFragment;
import unnamed.SqlBuilder;

/**
 * State is split in two: searchState holds the current and opposite route lists, the direction and
 * the highlight and progress flags, while routeModel holds the from and to addresses that
 * swapAddresses changes in place.
 */
public class SearchedListLayout extends BaseFragment
        implements AdapterView.OnItemClickListener {
    @BindView(R.id.searched_street_from_value)
    protected ExtendedTextView startAddressView;
    @BindView(R.id.searched_street_to_value)
    protected ExtendedTextView endAddressView;
    @BindView(R.id.searched_street_change_btn)
    protected ImageView searchedStreetChange;
    @BindView(R.id.tracking_button_save)
    protected ExtendedTextView btnSave;
    @BindView(R.id.tracking_db_old_alert)
    protected View odlDBAlertView;
    @BindView(R.id.tracking_db_old_alert_textview)
    protected ExtendedTextView tvAlertUpdateDB;
    @BindView(R.id.tracking_all_listview)
    protected ListView listView;
    @BindView(R.id.tracking_note_alert)
    protected ErrorView mAlertView;

    @BindView(R.id.street_segment_route_ct_note)
    protected ExtendedTextView tvRouteCT;
    @BindView(R.id.street_segment_route_ct_note_layout)
    protected View layoutRouteCT;

    /**
     * Its from and to addresses are shown in the header, swapped by swapAddresses and copied into
     * every saved Trip; initViews reads both, so neither may be null there.
     */
    private RouteQuery routeModel;
    /**
     * Read from getController() in onInitView; reopenSearch passes it back out through sendData.
     */
    private RouteDirections searchState;
    /**
     * Chosen once in onInitView; every retry, swap, save and back action goes through it.
     */
    private OfflineSearchController controller;
    /**
     * Matched case-insensitively against stop addresses to collect the segment names shown in the
     * note above the list.
     */
    private final String segmentType = "CT";

    /**
     * Tạo một đường kẻ có chiều rộng match_parent<br>
     *
     * @param activity   Context hiện tại
     * @param leftMarin  Khoảng cách bên trái
     * @param topMargin  Khoảng cách trên
     * @param rightMarin Khoảng cách bên phải
     * @param botMargin  Khoảng cách dưới
     * @return Đường kẻ màu gray_medium
     */
    public static View createDivider(BaseActivity activity, int leftMarin, int topMargin, int rightMarin, int botMargin) {
        View divider = new View(activity);
        // The height always comes from divider_height, so callers set only the four margins, in
        // pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getDimensionPixelSize(R.dimen.divider_height));
        params.leftMargin = leftMarin;
        params.topMargin = topMargin;
        params.rightMargin = rightMarin;
        params.bottomMargin = botMargin;
        divider.setLayoutParams(params);
        divider.setBackgroundColor(activity.getColorRes(R.color.gray_medium));
        return divider;
    }

    /**
     * Tạo hình ảnh minh chứng của một item phân đoạn chuyến
     *
     * @param activity Context hiện tại
     * @param drawable R.drawable result
     * @return View ImageView, chiều rộng match_parent
     */
    public static ImageView createIcon(BaseActivity activity, int drawable) {
        // Same icon with zero top and bottom margins.
        return createIconWithMargins(activity, drawable, 0, 0);
    }

    public static ImageView createIconWithMargins(BaseActivity activity, int drawable, int topMargin, int bottomMargin) {
        ImageView iconView = new ImageView(activity);
        // Full width and ic_size tall; adjustViewBounds at the next step lets the image keep its
        // aspect ratio within that height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getDimensionPixelSize(R.dimen.ic_size));
        lp.topMargin = topMargin;
        lp.bottomMargin = bottomMargin;
        iconView.setLayoutParams(lp);
        iconView.setImageResource(drawable);
        iconView.setAdjustViewBounds(true);
        return iconView;
    }

    /**
     * Tạo hình ảnh fit nội dung của một item phân đoạn chuyến
     *
     * @param activity Context hiện tại
     * @param drawable R.drawable resource
     * @return View ImageView, match_parent
     */
    public static ImageView createFitIcon(BaseActivity activity, int drawable) {
        ImageView fitImageView = new ImageView(activity);
        // The reverse of createIconWithMargins: the width is fixed to ic_size, the height follows
        // the parent, and FIT_XY stretches the drawable to fill it, so the icon grows with the row
        // height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(activity.getDimensionPixelSize(R.dimen.ic_size), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        fitImageView.setLayoutParams(lp);
        fitImageView.setPadding(0, 0, 0, 0);
        fitImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        fitImageView.setImageResource(drawable);
        return fitImageView;
    }

    public static ExtendedTextView createTextView(BaseActivity activity, String text) {
        return createTextViewWithMargins(activity, text, 0, 0);
    }

    public static ExtendedTextView createTextViewWithMargins(BaseActivity activity, String text, int topMargin, int bottomMargin) {
        ExtendedTextView textView = new ExtendedTextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // distance_two_dp is always added to the caller's top margin, so even createTextView,
        // which passes 0, gets that offset.
        params.topMargin = activity.getDimensionPixelSize(R.dimen.distance_two_dp) + topMargin;
        params.bottomMargin = bottomMargin;
        textView.setLayoutParams(params);
        textView.setTextColor(activity.getColorRes(R.color.gray_dark));
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.font_subhead));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(text);
        return textView;
    }

    private static Bundle createArguments() {
        // Every instance gets the SEARCH_STREET controller id, the result title and the
        // searched_list_manager layout.
        return BaseFragment.argsForControllerAndLayout(ControllerId.SEARCH_STREET, R.string.bus_route_result_controller_title, R.layout.searched_list_manager);
    }

    public static void openWithState(BaseActivity activity, RouteDirections directions, boolean inProgress) {
        // The flag is set and the state is sent to SEARCH_STREET before the fragment is created,
        // so that onInitView can read it back through getController().
        directions.setInProgress(inProgress);
        activity.getHelper().sendData(ControllerId.SEARCH_STREET, directions);
        SearchedListLayout fm = new SearchedListLayout();
        fm.setArguments(createArguments());
        activity.replaceFragment(fm);
    }

    /**
     * Hiển thị thông báo trong ErrorView và ẩn danh sách
     */
    private void showRouteNameAlert(@StringRes int messageId) {
        // Both alert helpers hide the list and the save button; they differ only in which
        // ErrorView method sets the message.
        mAlertView.showSubtitleOnly(messageId);
        mAlertView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        controller.hideSaveButton();
    }

    /**
     * Hiển thị thông báo lỗi kết nối máy chủ
     */
    private void showServerError(@StringRes int messageId) {
        mAlertView.setSubtitleContent(messageId);
        mAlertView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        controller.hideSaveButton();
    }

    /**
     * Mở màn hình kết quả tìm đường.
     *
     * @param activity Màn hiện tại
     */
    public static void open(BaseActivity activity) {
        // Unlike openWithState, this sends no data, so the fragment shows whatever RouteDirections
        // its controller already holds.
        SearchedListLayout fm = new SearchedListLayout();
        fm.setArguments(createArguments());
        activity.replaceFragment(fm);
    }

    public static View createDefaultDivider(BaseActivity activity) {
        return createDivider(activity, 0, 0, 0, 0);
    }

    public void reopenSearch() {
        // Called after a route item is opened on the map; it hands the same searchState to
        // sendData.
        sendData(searchState);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        // Nếu controller hiện tại đang là HISTORY_SEARCHED_ROUTE -> Đang xem trong ds tìm tuyến
        if (getCurrentControllerId() == ControllerId.HISTORY_SEARCHED_ROUTE) { // History
            controller = new HistorySearchController();
        } else {
            controller = new OfflineSearchController();
        }

        // The cast expects this fragment's controller data to be a RouteDirections, which is what
        // openWithState sends.
        searchState = (RouteDirections) getController();
        routeModel = controller.getSearchManager();
    }

    // Hiển thị danh sách kết quả tìm đường
    public void showRouteResults(List<Route> streets) {
        // Null or empty input shows the alert view with whatever content it already has and hides
        // the save button; layoutRouteCT is not touched here, so it keeps its previous visibility.
        if (streets == null || streets.isEmpty()) {
            mAlertView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            controller.hideSaveButton();
        } else {
            // The sort is done in place, so it reorders the caller's list, which for stored
            // results is the list held in searchState.
            Collections.sort(streets, new Route().new OrderComparator());

            String segmentNames = "";
            for (Route r : streets) {
                if (r == null || r.stops == null || r.stops.isEmpty()) {
                    continue;
                }

                for (int i = 0; i < r.stops.size(); i++) {
                    Stop s = r.stops.get(i);
                    if (s == null) {
                        continue;
                    }
                    // Only addresses that contain "CT" in any case are split on commas. Each part
                    // that contains it and is not already a substring of the collected text is
                    // appended. For stop addresses "x, CT1" and then "CT1, CT2", CT1 is added once
                    // and then CT2 is added.
                    if (s.address != null && s.address.toUpperCase().contains(segmentType)) {
                        String[] parts = s.address.split(",");
                        for (String p : parts) {
                            if (p != null && p.toUpperCase().contains(segmentType) && !segmentNames.contains(p)) {
                                segmentNames = SqlBuilder.concat(segmentNames, p, ",");
                            }
                        }
                    }
                }
            }


            if (!TextUtils.isEmpty(segmentNames)) {
                // The code treats the last character as a trailing separator left by the
                // concatenation and drops it before display.
                segmentNames = segmentNames.substring(0, segmentNames.length() - 1);
                layoutRouteCT.setVisibility(View.VISIBLE);
                tvRouteCT.setText(activity.getString(R.string.segment_route_ct_note, segmentNames));
            } else {
                layoutRouteCT.setVisibility(View.GONE);
            }

            listView.setAdapter(new SearchedStreetAdapter(activity, streets, this));

            listView.setVisibility(View.VISIBLE);
            // The list is made visible first so the fade-in has a shown view to animate.
            AnimationHelper.fadeInAndNotify(activity, listView, null);
            mAlertView.setVisibility(View.GONE);

            // Once the current list has been saved, the highlighted flag keeps the save button
            // hidden on every redraw.
            if (searchState.isCurrentHighlighted()) {  // Sau khi lưu đường, thì không show save button
                controller.hideSaveButton();
            } else {
                controller.showSaveButton();
            }
        }
    }

    @Override
    public void initViews(View view) {
        startAddressView.setSingleLine();
        // Each address is forced onto a single line; routeModel and both of its addresses must be
        // non-null here.
        startAddressView.setText(routeModel.from.toDisplayString());
        endAddressView.setSingleLine();
        endAddressView.setText(routeModel.to.toDisplayString());

        listView.setOnTouchListener(new ScrollTouchListener(activity));
        listView.setOnItemClickListener(this);

        // Retry runs the search again for the current routeModel, online or offline depending on
        // connectivity.
        mAlertView.setRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                controller.searchRoutes();
            }
        });

        // Opening the screen draws the routes already held in searchState and does not start a new
        // search.
        showRouteResults(searchState.getCurrentRoutes());

        // Both controller variants make the swap button visible.
        controller.showChangeButton();

        if (getActivity() instanceof BusActivity) {
            ConfigParam.AppState appState = ((BusActivity) getActivity()).getAppState();
            // With the search in progress, either update flag shows the offline-older message.
            // When it is not in progress, updateDatabase shows the online message and
            // updateDbOffline alone hides the alert. Outside BusActivity the alert is left as it
            // is.
            if (searchState.isInProgress() && (appState.updateDatabase || appState.updateDbOffline)) {
                AndroidUtils.showView(odlDBAlertView);
                tvAlertUpdateDB.setText(R.string.search_offline_db_older_aler);
            } else if (appState.updateDatabase) {
                AndroidUtils.showView(odlDBAlertView);
                tvAlertUpdateDB.setText(R.string.search_online_db_older_aler);
            } else
                AndroidUtils.hideView(odlDBAlertView);
        }
    }

    @Override
    public void handleBack() {
        // This fragment's controller is released before finishSearch navigates away. The base
        // controller passes routeModel back to SEARCH_STREET_MANAGER; the history variant releases
        // that controller instead.
        releaseController();
        controller.finishSearch();
    }

    @OnClick({R.id.searched_street_change_btn, R.id.tracking_button_save})
    public void onClick(View view) {
        // Both bound buttons share this handler, and the switch picks the action by view id.
        switch (view.getId()) {
            // Đảo ngược đường đi
            case R.id.searched_street_change_btn:
                controller.swapAddresses();
                break;
            case R.id.tracking_button_save:
                controller.saveTracking();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped route on the map, then passes searchState on again through
        // reopenSearch.
        Route route = (Route) parent.getItemAtPosition(position);
        DirectionsOnMap.showDirectionsWithRoute(activity, route);

        reopenSearch();
    }

    /**
     * Used by the online search and also by the offline path, which passes request id 1; the
     * request id is never read. Both callbacks hide the loading indicator first.
     */
    private class RouteResultCallback implements ResultListener<StreetSearchController.StreetSearchResult> {
        @Override
        public void onError(int requestId, Throwable e) {
            Alerts.hideLoading(activity);
            showServerError(R.string.search_around_not_connect_server);
        }

        @Override
        public void onComplete(int requestId, StreetSearchController.StreetSearchResult output) {
            Alerts.hideLoading(activity);
            // An empty result leaves the previous routes in searchState and shows the route-name
            // alert instead.
            if (AppUtils.isNullOrEmpty(output.streets)) {
                showRouteNameAlert(R.string.search_router_name_alert);
            } else {
                // The routes are stored before they are drawn, so later saves and redraws use
                // them.
                searchState.setCurrentRoutes(output.streets);
                showRouteResults(output.streets);
            }
        }
    }

    /**
     * Base controller for both modes. HistorySearchController changes only where finishSearch
     * navigates; its other overrides have the same bodies as the ones here.
     */
    private class OfflineSearchController implements OfflineSearchTask.Callback {
        /**
         * Holds the pending timeout for the running offline task, or null when none is pending.
         */
        private Handler handler;

        /**
         * Khởi tạo tìm đường offline
         */
        private void startOfflineSearch() {
            String dbPath = BusPreferences.getSearchOfflineDbFilePath();
            LogUtils.logMessage("DB Offline path: " + dbPath);

            Alerts.showLoading(activity);

            // The task receives the query and this controller as its callback, and it is executed
            // with the from and to coordinates in that order.
            final OfflineSearchTask task = new OfflineSearchTask(activity, dbPath, routeModel, this);
            task.execute(new LatLng[]{routeModel.from.location, routeModel.to.location});

            // Any timeout left from an earlier offline search is dropped before a new one is set,
            // so this controller never has more than one pending.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            // Thời gian tối đa cho việc tìm đường offline là 1 phút
            handler = new Handler();
            // 1 * 60 * 1000 = 60000 ms. The runnable cancels the task with interruption and marks
            // it as timed out; onOfflineSearchResult removes the runnable if a result arrives
            // first.
            int timeOut = 1 * 60 * 1000;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.logMessage("Xử lý timeout tìm đường offline, timeout = " + timeOut);
                    task.cancel(true);
                    task.setTimedOut(true);
                }
            }, timeOut);
        }

        /**
         * Kiểm tra đường dẫn TÌm đường offline có hợp lệ M
         *
         * @return true file tìm đường offline đã sẵn sàng nếu search offline đươocj bật
         */
        private boolean isOfflineDbAvailable() {
            // The checks run in order: offline search enabled, a non-empty path, and an existing
            // file. Each failure shows a toast and returns false, so searchRoutes reports that no
            // search started; the last two checks share one message.
            if (!BusPreferences.isSearchOfflineEnabled()) {
                ToastUtils.showBlackToast(activity, R.string.search_offline_enable_alert);
                return false;
            }
            String dbPath = BusPreferences.getSearchOfflineDbFilePath();
            if (TextUtils.isEmpty(dbPath)) {
                ToastUtils.showBlackToast(activity, R.string.search_offline_db_not_exists);
                return false;
            }
            File file = new File(dbPath);
            if (!file.exists()) {
                ToastUtils.showBlackToast(activity, R.string.search_offline_db_not_exists);
                return false;
            }

            return true;
        }

        @Override
        public void onOfflineSearchResult(StreetSearchOfflineHandler.StreetSearchOfflineResult streetSearchOfflineResult) {
            // The timeout is cleared as soon as any result arrives, errors included.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            // Xử lý lỗi khi tìm đường offline
            if (streetSearchOfflineResult != null && streetSearchOfflineResult.status != 0) {
                Alerts.hideLoading(activity);
                switch (streetSearchOfflineResult.status) {
                    case 1:
                    case 2:
                    case 3:
                        BaseDialog dialog = new MessageDialog(activity, R.string.search_offline_open_file_error_alert);
                        dialog.setOnOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.showDialogFragment(SearchOfflineFragment.newInstance(null));
                            }
                        });
                        activity.showDialog(dialog);

                        break;
                    case 4:
                        ToastUtils.showBlackToast(activity, R.string.search_offline_search_no_result_alert);

                        break;
                    default:
                        break;
                }

                return;
            }

            // A null result becomes an empty list, which onComplete turns into the route-name
            // alert.
            ArrayList<Route> streets = streetSearchOfflineResult != null ? streetSearchOfflineResult.streets : new ArrayList<Route>();
            new RouteResultCallback().onComplete(1, new StreetSearchController.StreetSearchResult(streets));
        }

        /**
         * Cho phép đảo ngược đường đi (điểm đầu arma điểm cuối)
         */
        protected void swapAddresses() {
            // The swap is applied to routeModel and to both labels before any search, because
            // searchRoutes reads routeModel.
            final Address temp = routeModel.to;
            routeModel.to = routeModel.from;
            routeModel.from = temp;
            endAddressView.setText(routeModel.to.toDisplayString());
            startAddressView.setText(routeModel.from.toDisplayString());

            boolean isSuccess;
            // Cached opposite routes are reused without a new search. Otherwise a search is
            // started, and the direction flips only if the search started, before its asynchronous
            // result arrives.
            ArrayList<Route> oppositeRoute = searchState.getOppositeRoutes();
            if (AppUtils.isNullOrEmpty(oppositeRoute)) {
                // nếu đảo xong chưa có đường đi, thì tìm kiếm mới
                isSuccess = controller.searchRoutes();
                if (isSuccess) {
                    searchState.setDirection(searchState.getOppositeDirection());
                }
            } else {
                // nếu đường đã có (đảo lần 2 trở đi ), set lại đường dẫn
                searchState.setDirection(searchState.getOppositeDirection());
                isSuccess = true;
                showRouteResults(oppositeRoute);
            }

            // searchRoutes returns false only when there is no network and the offline database
            // check fails. In that case the addresses and labels are swapped back, so the header
            // matches the unchanged direction.
            if (!isSuccess) {
                // Nếu tìm đường bị fail thì trả đảo ngược lại.
                final Address temp2 = routeModel.to;
                routeModel.to = routeModel.from;
                routeModel.from = temp2;
                endAddressView.setText(routeModel.to.toDisplayString());
                startAddressView.setText(routeModel.from.toDisplayString());
            }
        }

        protected RouteQuery getSearchManager() {
            // Reads the RouteQuery held under SEARCH_STREET_MANAGER in the activity helper.
            return (RouteQuery) activity.getHelper().getController(ControllerId.SEARCH_STREET_MANAGER);
        }

        protected void hideSaveButton() {
            animateSaveButton(true);
        }

        /**
         * true scales the button to zero over 200 ms and then sets it GONE; false hides it at once
         * without animation. Cancelling first stops a running show animation from overriding this
         * one.
         */
        protected void animateSaveButton(boolean willBeHidden) {
            if (!willBeHidden) {
                AndroidUtils.hideView(btnSave);
                return;
            }
            if (btnSave != null) {
                btnSave.animate().cancel();
                btnSave.animate().scaleY(0f).scaleX(0f)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The null check covers btnSave being cleared by unbind before the
                                // animation ends.
                                if (btnSave != null) {
                                    btnSave.setVisibility(View.GONE);
                                }
                            }
                        }).setDuration(200).start();
            }

        }

        protected void finishSearch() {
            // Sends routeModel, possibly swapped, back to SEARCH_STREET_MANAGER before the search
            // manager screen is shown.
            activity.getHelper().sendData(ControllerId.SEARCH_STREET_MANAGER, routeModel);
            RouteSearchingManager.showFromActivity(activity);
        }

        /**
         * Bắt đầu tìm tuyến bằng online hoặc offline nếu offline đã sẵn sàng
         *
         * @return true nếu việc tìm kiếm bắt đầu, .FALSE nếu offline chưa sẵn sàng hoặc không cho phép search offline
         */
        protected boolean searchRoutes() {
            // Without a network the offline database is required. With a network the search always
            // goes online and returns true once it has started. In both started cases the save
            // button is hidden until results arrive.
            if (!activity.isNetworkConnected()) {
                if (isOfflineDbAvailable()) {
                    startOfflineSearch();
                    hideSaveButton();

                    return true;
                } else {
                    return false;
                }
            }

            Alerts.showLoading(activity);
            new StreetSearchController(activity, new RouteResultCallback()).search(routeModel);
            hideSaveButton();

            return true;
        }

        protected void saveTracking() {
            ArrayList<Route> routes = searchState.getCurrentRoutes();
            @StringRes int rs = R.string.search_save_fail_notify;
            // With no current routes, nothing is written and the failure toast is shown.
            if (routes == null || routes.isEmpty()) {
                ToastUtils.showBlackToast(activity, rs);
                return;
            }

            // Lưu sql trip
            ArrayList<Trip> trips = new ArrayList<>();
            // One Trip is built per route. Every trip carries the same origin and destination from
            // routeModel, with the address number stored as the type and the street as the label.
            for (Route r : routes) {
                Trip trip = new Trip();
                trip.origin = new Trip.Endpoint();
                trip.origin.location = routeModel.from.location;
                trip.origin.type = routeModel.from.number;
                trip.origin.label = routeModel.from.street;
                trip.destination = new Trip.Endpoint();
                trip.destination.location = routeModel.to.location;
                trip.destination.type = routeModel.to.number;
                trip.destination.label = routeModel.to.street;
                trip.segment = new Trip.Segment();
                // Trip's own field names, in the pairing HistorySearchedRoute.toFullRoutes reads
                // back (the fields are stored by column index).
                trip.segment.location0 = r.start;
                trip.segment.name0 = r.startName;
                trip.segment.location1 = r.end;
                trip.segment.name1 = r.endName;
                trip.segment.distance = r.group;
                trip.segment.duration = r.subgroup;
                trip.segment.speed = r.index;
                trip.waypoints = new ArrayList<>();
                // A route without stops is saved with an empty waypoint list.
                if (r.stops != null && !r.stops.isEmpty()) {
                    for (Stop s : r.stops) {
                        Trip.Waypoint w = new Trip.Waypoint();
                        w.order = s.stopId;
                        w.outbound = s.favorite;
                        w.returnTrip = s.selected;
                        w.groupIndex = s.order;
                        w.startHour = s.startHour;
                        w.startMinute = s.startMinute;
                        w.location = s.location;
                        w.name = s.name;
                        w.address = s.shortName;
                        w.note = s.address;
                        w.zone = s.zone;
                        w.endHour = s.endHour;
                        w.endMinute = s.endMinute;
                        w.exitLocation = s.exitLocation;
                        w.description = s.note;
                        w.distance = s.distance;
                        w.duration = s.duration;
                        w.priority = s.speed;
                        w.speed = s.priority;
                        trip.waypoints.add(w);
                    }
                }

                trips.add(trip);
            }
            // Only a successful insert marks the list as highlighted, which keeps the save button
            // hidden on later redraws.
            boolean res = new SearchHistoryDao(activity).insertAll(trips);
            if (res) {
                searchState.setCurrentHighlighted(true);
                hideSaveButton();
                ToastUtils.showBlackToast(activity, R.string.searched_save_tracking_ok);
            } else {
                ToastUtils.showBlackToast(activity, rs);
            }
        }

        protected void showChangeButton() {
            searchedStreetChange.setVisibility(View.VISIBLE);
        }

        protected void showSaveButton() {
            // A list that is already saved hides the button at once instead of showing it.
            if (searchState.isCurrentHighlighted()) {
                animateSaveButton(false);
                return;
            }
            if (btnSave != null) {
                // The button is made visible before it scales up to full size over 200 ms, so the
                // growth is on screen.
                btnSave.setVisibility(View.VISIBLE);
                btnSave.animate().cancel();
                btnSave.animate().scaleY(1f).scaleX(1f).setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (btnSave != null) {
                                    btnSave.setVisibility(View.VISIBLE);
                                }
                            }
                        }).setDuration(200).start();
            }
        }
    }

    /**
     * Used when the fragment is opened from search history. On finish it releases
     * SEARCH_STREET_MANAGER and shows HistorySearchedRoute instead of going back to the search
     * screen.
     */
    private class HistorySearchController extends OfflineSearchController {
        @Override
        protected RouteQuery getSearchManager() {
            return (RouteQuery) activity.getHelper().getController(ControllerId.SEARCH_STREET_MANAGER);
        }

        @Override
        protected void finishSearch() {
            activity.getHelper().releaseController(ControllerId.SEARCH_STREET_MANAGER);
            activity.showDialogFragment(HistorySearchedRoute.newInstance(false, false));
        }

        @Override
        protected void showChangeButton() {
            searchedStreetChange.setVisibility(View.VISIBLE);
        }
    }
}
