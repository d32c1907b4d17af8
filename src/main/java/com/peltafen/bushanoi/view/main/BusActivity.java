package com.peltafen.bushanoi.view.main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.AppFonts;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.BasePage;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.map.BaseMapManager;
import com.peltafen.bushanoi.view.base.map.GoogleMapManager;
import com.peltafen.bushanoi.view.base.map.MapHolder;
import com.peltafen.bushanoi.view.base.menu.MenuAdapter;
import com.peltafen.bushanoi.view.base.menu.NavigationItem;
import com.peltafen.bushanoi.view.base.menu.NavigationMenuActivity;
import com.peltafen.bushanoi.view.feedback.FeedbackActivity;
import com.peltafen.bushanoi.view.help.HelpActivity;
import com.peltafen.bushanoi.view.lookup.LookupActivity;
import com.peltafen.bushanoi.view.news.NewsActivity;
import com.peltafen.bushanoi.view.search.webapi.AutoCompleteSettings;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.bushanoi.view.user.acount.UserActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.config.ConfigParam;
import com.peltafen.config.Language;
import com.peltafen.controller.AppConfigController;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.bo.User;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewBold;
import com.peltafen.widget.image.RoundedImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.AnimationHelper;
import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.Alerts;
import unnamed.GpsSettingsDialog;
import unnamed.MapScale;
import unnamed.MessageDialog;
import unnamed.PermissionDialog;
import unnamed.SearchOfflineFragment;
import unnamed.StampFragment;
import unnamed.StationDao;
import unnamed.UserDao;

/**
 * Màn hình chính: chứa bản đồ, menu điều hướng và một FrameLayout để thay các màn hình con.
 * <p>{@link BusActivity#loadAppState()} lấy trạng thái app (tin tức để show cục đỏ thông báo,
 * yêu cầu cập nhật phần mềm, dữ liệu offline).</p>
 */
public class BusActivity extends NavigationMenuActivity implements BaseMapManager.MapLoadListener,
        BaseFragment.OnViewCreatedListener, MapHolder {
    public GoogleMapManager mapManager;
    // Các mục trong menu (0..7)
    public static final int ITEM_ROUTE_SEARCH  = 0;
    public static final int ITEM_LOOKUP  = 1;
    public static final int ITEM_NEWS  = 2;
    public static final int ITEM_TICKET  = 3;
    public static final int ITEM_STAMP  = 4;
    public static final int ITEM_BUS_LIST  = 5;
    public static final int ITEM_FEEDBACK  = 6;
    public static final int ITEM_HELP  = 7;

    // Khung để thay các contentView
    private FrameLayout contentFrame;
    // Layout chứa hiệu ứng loading
    private RelativeLayout progressLayout;

    // User đăng nhập
    private User user;
    // Danh sách trạm xe bus
    private Observable<ArrayList<MapPlace>> busListObservable;
    // Trạng thái app: Có yêu cầu cập nhật chương trình không, có cập nhật dữ liệu offline không, có tin tức không...
    private ConfigParam.AppState appState;
    // Adapter cho ListView của menu
    private MenuAdapter navigationAdapter;
    // Có thông báo mới (để hiện cục đỏ)
    private boolean hasPendingNotice = false;

    // Âm báo
    private static MediaPlayer alarmPlayer;
    // Bộ rung
    private static Vibrator vibrator;

    // Nhận tin push khi app đang mở
    private BroadCastFireBase fireBaseReceiver;
    // Khi bật thì bỏ qua phím Back
    private boolean inputLocked;

    // Callback từ các màn con mở bằng dialog
    private ProgressListener actionListener = new ProgressListener() {
        @Override
        public void onProgress(int progress) {
            handleResultCode(progress);
        }
    };

    /**
     * Xử lý khi clicked 1 item menu drawer: mở màn hình yêu cầu kết quả,
     * hiện màn tìm đường hoặc hiện dialog fragment tại đây.
     */
    public void onDrawerItemSelected(int position) {
        switch (position) {
            case ITEM_ROUTE_SEARCH:{
                getHelper().refresh();
                // The route search screen is not shown again if it is already the current
                // fragment; only the helper is refreshed.
                if (!(currentFragment instanceof RouteSearchingManager)){
                    RouteSearchingManager.show(this);
                }
            }break;

            case ITEM_LOOKUP:{
                // Mở màn lookup cần kết quả
                Intent intent = new Intent(this, LookupActivity.class);
                startActivityForResult(intent, 5);
            }break;

            case ITEM_NEWS: {
                // Reset cục đỏ thông báo
                ConfigParam.AppState appState = getAppState();
                // Math.abs makes negative counts trigger the reset too. Zero counts skip the write
                // to storage.
                if (Math.abs(appState.articleNumber) > 0 || Math.abs(appState.articleFeatureNumber) > 0) {
                    appState.articleNumber = 0;
                    appState.articleFeatureNumber = 0;
                    ConfigParam.setAppState(this, appState);
                }

                // Index 2 is ITEM_NEWS. Its badge is cleared whether or not the stored counts
                // changed.
                navigationAdapter.setBadgeCount(2, 0);
                Intent intent = new Intent(this, NewsActivity.class);
                startActivityForResult(intent, 8);
            } break;

            case ITEM_TICKET: {
                Intent intent = new Intent(this, TicketActivity.class);
                startActivityForResult(intent, 6);
            } break;

            case ITEM_FEEDBACK: {
                // Yêu cầu góp ý
                Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
                startActivityForResult(feedbackIntent, 9);
            }break;

            case ITEM_HELP:{
                // Yêu cầu hiện mục help
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivityForResult(helpIntent, 10);
            }break;

            case ITEM_BUS_LIST:{
                // Mở màn tìm kiếm offline
                SearchOfflineFragment fragment = SearchOfflineFragment.newInstance(this.actionListener);
                showDialogFragment(fragment);
            }break;

            case ITEM_STAMP: {
                // Stamps need a connection. When offline, only a toast is shown.
                if (isNetworkConnected()) {
                    StampFragment fragment = StampFragment.newInstance(this.actionListener);
                    showDialogFragment(fragment);
                } else {
                    ToastUtils.showBlackToast(this, R.string.stamp_offline_alert);
                }
            } break;

            default:{ }
            break;
        }

    }

    // Báo cho fragment hiện tại khi một màn con kết thúc
    private void handleResultCode(int resultCode){
        // Codes 5, 6, 8, 9 and 10 are the request codes used in onDrawerItemSelected. They arrive
        // here through onActivityResult, or as progress values from the dialog fragments'
        // listener. Every listed code triggers the same action 4.
        switch (resultCode){
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:{
                if (currentFragment!= null && currentFragment.isViewCreated()){
                    currentFragment.onAction(4);
                }
            }break;
        }
    }

    // Phiên bản cũ không dùng được nữa: bắt buộc cập nhật
    private void showRequiredUpdateDialog() {
        String msgTemplate = getString(R.string.update_software_alert);
        // Every "#" in the message template is replaced with the installed version name.
        String message = msgTemplate.replace("#", AndroidUtils.getVersionName(this));
        MessageDialog dialog = new MessageDialog(this, message);
        dialog.setOnOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidUtils.openAppStore(BusActivity.this);
            }
        });
        // This dialog cannot be cancelled and has no cancel button, so the only way out is the
        // store button.
        dialog.setCancelable(false);
        dialog.setPositiveButtonText(R.string.button_update_soft);
        dialog.setShowCancel(false);
        dialog.show();
    }

    // Phiên bản cũ vẫn dùng được
    private void showOptionalUpdateDialog() {
        String msgTemplate = getString(R.string.update_software_alert);
        String message = msgTemplate.replace("#", AndroidUtils.getVersionName(this));
        PermissionDialog dialog = new PermissionDialog(this, message);

        // Clicked ok sẽ mở màn appStore
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtils.openAppStore(BusActivity.this);
            }
        });

        // The optional dialog cannot be cancelled by touching outside or by Back, but it has a
        // dismiss button.
        dialog.setCancelable(false);
        dialog.setNegativeButtonText(R.string.button_dismiss);
        dialog.setPositiveButtonText(R.string.button_update_soft);
        dialog.show();
    }

    public class NavigationDrawerListener implements DrawerLayout.DrawerListener{
        private boolean slideStarted = false;
        private BaseActivity activity;
        private boolean drawerOpened;
        public NavigationDrawerListener(BaseActivity baseActivity) {
            this.activity = baseActivity;
            drawerOpened = false;
        }

        /**
         * Called when a drawer's position changes.
         *
         * @param slideOffset The new offset of this drawer within its range, from 0-1
         */
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (!drawerOpened){
                // slideStarted becomes true once the drawer passes 10% while closed. It is reset
                // only in onDrawerClosed.
                if (slideOffset>0.1 && !slideStarted){
                    slideStarted = true;
                }
            }
        }

        /**
         * Called when a drawer has settled in a completely open state.
         * The drawer is interactive at this point.
         *
         * @param drawerView Drawer view that is now open
         */
        @Override
        public void onDrawerOpened(View drawerView) {
            AndroidUtils.hideKeyboard(activity);
            drawerOpened = true;
            // Opening the drawer counts as seeing the notice: the icon loses its red dot, and the
            // flag stays false until the next loadAppState sets it.
            if (hasPendingNotice){
                // Đã mở menu: bỏ cục đỏ và reset số tin mới
                toolbar.setNavigationIcon(R.drawable.ic_menu);
                hasPendingNotice = false;
                // Only positive counts are reset here, unlike the ITEM_NEWS case, which also
                // resets negative ones. The state is saved whenever a notice was pending.
                if (appState.articleNumber > 0){
                    appState.articleNumber = 0;
                }
                if (appState.articleFeatureNumber > 0){
                    appState.articleFeatureNumber = 0;
                }
                ConfigParam.setAppState(activity, appState);
            }
        }

        /**
         * Called when a drawer has settled in a completely closed state.
         *
         * @param drawerView Drawer view that is now closed
         */
        @Override
        public void onDrawerClosed(View drawerView) {
            drawerOpened = false;
            slideStarted = false;
        }

        /**
         * Called when the drawer motion state changes. The new state will
         * be one of {@link DrawerLayout#STATE_IDLE}, {@link DrawerLayout#STATE_DRAGGING}
         * or {@link DrawerLayout#STATE_SETTLING}.
         *
         * @param newState The new drawer motion state
         */
        @Override
        public void onDrawerStateChanged(int newState) {

        }
    }

    @Override
    public void onClickUserNavigation(View view){
        // Mở màn cập nhật thông tin
        Intent intent = new Intent(this, UserActivity.class);
        // Request code 67 is matched in onActivityResult to reload the user and refresh the
        // header.
        intent.putExtra("USER_IS_REGISTED", true);
        startActivityForResult(intent, 67);
    }
    @Override
    public void onClickLanguageNavigation(View view){

    }
    @Override
    public void onClickFooterNavigation(View view){
        String phoneNumber = getString(R.string.menu_hotline_number);// Gọi hotline
        AndroidUtils.dialNumber(this,phoneNumber);
    }
    private void registerFirebaseToken(){
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult()!=null) {
                            String currentToken = task.getResult().getToken();
                            LogUtils.logMessage(" currentToken:" + currentToken);
                            BusPreferences.setFirebaseTokenId(currentToken);
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while starting the token request are only logged. A failed task
            // leaves the stored token unchanged.
            Log.e("", "", e);
        }

    }
    private void bindLanguageButtons() {
        View btnVi = findViewById(R.id.navigation_btn_vi);
        btnVi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(Language.LOCALE_VIETNAMESE.languageCode);
            }
        });
        View btnEn = findViewById(R.id.navigation_btn_en);
        btnEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(Language.LOCALE_ENGLISH.languageCode);
            }
        });
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
        // The observable is rebuilt only if it is missing. An existing one is reused across new
        // intents.
        if (busListObservable == null){
            busListObservable = Observable.just(new StationDao(getApplicationContext()).getAll());
        }
    }
    private void handleNotificationIntent(Intent intent){
        if (null == intent) {
            return;
        }
        // This is the same delivery as BroadCastFireBase, for notifications that reopen the
        // activity instead of arriving while it is open.
        if (intent.hasExtra("NOTIFICATION_EXTRA_KEY")) {
            // Ask to show
            if (currentFragment != null){
                currentFragment.onMessage(2, intent);
            }
        }
    }
    private void refreshUserInfo(){
        // Ảnh đại diện
        RoundedImageView userPhoto = (RoundedImageView) findViewById(R.id.user_photo);
        if (user!=null && !TextUtils.isEmpty(user.city)) {
            userPhoto.loadImage(user.city);
        }
        // Set tên user (hoặc số điện thoại nếu chưa có tên)
        TextView progressView = (ExtendedTextViewBold) findViewById(R.id.user_name);
        // For a null user the header views keep their layout defaults; the photo is also left
        // alone when photoUrl is empty.
        if (user!=null) {
            if (!TextUtils.isEmpty(user.lastName)){
                progressView.setText(user.lastName);
            } else if (!TextUtils.isEmpty(user.nickname)) {
                progressView.setText(user.nickname);
            } else {
                progressView.setText(R.string.profile_title);
            }
        }
        // EMAIL
        TextView emailView = (ExtendedTextView) findViewById(R.id.user_email);
        if (user!=null) {
            if (!TextUtils.isEmpty(user.district)) {
                emailView.setText(user.district);
            }else{
                emailView.setText(R.string.user_profile_manager_hint_email);
            }
        }
    }

    /**
     * @return trạng thái app, đọc từ bộ nhớ nếu chưa có
     */
    public ConfigParam.AppState getAppState() {
        // The state is read from storage lazily, once. Later calls return the cached object,
        // including changes made in memory.
        if (appState == null) {
            ConfigParam.AppState defaultValue = new ConfigParam.AppState();
            appState = ConfigParam.getObjectOrDefault("LOAD_APP_STATE", ConfigParam.AppState.class, defaultValue);
        }
        return appState;
    }

    public MenuAdapter getNavigationAdapter(){
        return this.navigationAdapter;
    }
    /**
     * @return Observable tải danh sách trạm xe bus
     */
    public Observable<ArrayList<MapPlace>> getBusListObservable() {
        return busListObservable;
    }

    @Override
    public void onMapLoaded(final GoogleMap googleMap) {
        // Chuyển tiếp cho fragment hiện tại nếu nó cần bản đồ
        if (currentFragment instanceof BaseMapManager.MapLoadListener && isCurrentFragmentVisible()) {
            ((BaseMapManager.MapLoadListener) currentFragment).onMapLoaded(googleMap);
        }
    }

    /**
     * Load app state để cập nhật: phiên bản app, dữ liệu offline,
     * cấu hình autoComplete + Cập nhật cục đỏ
     */
    public void loadAppState() {
        // Lấy trạng thái app từ web
        Alerts.showProgress(this);
        AppConfigController.AppConfigData configData = new AppConfigController.AppConfigData();
        // Đọc bản db hiện tại
        configData.status = BusPreferences.getDatabaseVersion();
        // Đọc bản version hiện tại
        configData.version = AndroidUtils.getVersionCode(getApplicationContext());
        // Thời gian lấy tin tức gần nhất
        configData.updateTime = AppUtils.addTimeZoneOffset(BusPreferences.getLastArticleRequestTime())/1000;
        // Thời gian tin nổi bật gần nhất
        configData.expireTime = AppUtils.addTimeZoneOffset(BusPreferences.getArticleFeatureTime())/1000;
        // Thời gian tin quảng cáo gần nhất
        configData.serverTime = AppUtils.addTimeZoneOffset(BusPreferences.getAdvertisementTime())/1000;
        // Id sự kiện thống kê
        configData.cacheTime = BusPreferences.getStatisticsEventId();
        // Hệ điều hành của user
        configData.flags = (byte) getIntegerRes(R.integer.OS_TYPE);
        boolean dbAvailable = AppUtils.isDatabaseAvailable();
        // A missing database sends version 0, so the server treats the map data as absent whatever
        // version is stored.
        configData.maxItems = dbAvailable ? BusPreferences.getMapOfflineVersion() : 0;

        // Xác định xem có cần cập nhật dữ liệu offline hay không
        boolean configFileExists = AppUtils.isConfigFileExists();
        // A missing config file sends version 0 for the same reason.
        configData.timeoutSeconds = configFileExists ? BusPreferences.getDbOfflineVersion() : 0;
        // The dot is set from local files before the response arrives. onComplete replaces it with
        // the server's view.
        getNavigationAdapter().setDotVisible(ITEM_BUS_LIST, !dbAvailable || !configFileExists);

        // In onCreate appState is loaded before this call, so these flags are normally written.
        // onComplete then overwrites appState with the server result.
        if (appState!=null){
            // Thiếu dữ liệu thì cần cập nhật
            appState.updateDbOffline = !configFileExists;
            appState.updateMap = !dbAvailable;
        }

        String currentToken = BusPreferences.getFirebaseTokenId();
        if (TextUtils.isEmpty(currentToken)){
            configData.enabled = false;
            registerFirebaseToken();
        } else {
            // The token goes into configUrl only when enabled ends up false. With no stored token,
            // enabled is forced false and registration runs asynchronously, so the new token is
            // saved for a later call, not this one.
            configData.enabled = BusPreferences.isUpdateTokenEnabled();
        }
        if (!configData.enabled) {
            configData.configUrl = currentToken;
        }
        ResultListener<ConfigParam.AppState> onComplete = new ResultListener<ConfigParam.AppState>() {
            @Override
            public void onComplete(int requestCode, ConfigParam.AppState result) {
                Alerts.hideProgress(BusActivity.this);
                // A successful response fully replaces the cached state and persists it. onError
                // keeps the previous state.
                appState = result;
                ConfigParam.setAppState(getApplicationContext(), appState);
                // Cập nhật cấu hình cho autoComplete
                if (!TextUtils.isEmpty(appState.dbOfflineFile)
                    && !TextUtils.isEmpty(appState.mapOfflineFile)) {
                    AutoCompleteSettings autoCompleteConfig = new AutoCompleteSettings();
                    autoCompleteConfig.url = appState.dbOfflineFile;
                    autoCompleteConfig.apiKey = appState.mapOfflineFile;
                    // Only positive server values override AutoCompleteSettings defaults. Zero or
                    // negative values leave the defaults unchanged.
                    if (appState.mapVersion>0){
                        autoCompleteConfig.fromRadius = appState.mapVersion;
                    }
                    if (appState.softVersion>0){
                        autoCompleteConfig.toRadius = appState.softVersion;
                    }
                    if (appState.dbVersion>0){
                        autoCompleteConfig.size = appState.dbVersion;
                    }
                    BusPreferences.setAutoComplete(autoCompleteConfig);
                }
                // The flag is set only after the server has answered a request that carried a
                // non-empty token.
                if (!configData.enabled && !TextUtils.isEmpty(currentToken)) {
                    BusPreferences.setUpdateTokenEnabled(true);
                }
                boolean isUpdated;
                ConfigParam.LoadAppType requiredType = ConfigParam.LoadAppType.REQUIRED_SOFT;
                // Type 2 returns early. Progress is already hidden, but the fragment refresh, the
                // notice badge, the list dot and the statistics setting are all skipped, and the
                // user can only go to the store.
                if (result.type == 2){
                    // Cần cập nhật mới có thể sử dụng
                    showRequiredUpdateDialog();
                    return;
                } else {
                    // Có thể cập nhật hoặc bỏ qua
                    if (result.updateSoft) {
                        showOptionalUpdateDialog();
                    }
                    // Refresh dữ liệu trên home, tin tức
                    if (currentFragment != null && currentFragment.isViewCreated()){
                        currentFragment.onMessage(1, result.updateDatabase);
                        currentFragment.onActionWithArgs(3, result.articleNumber, result.articleFeatureNumber);
                    }
                    // Hiện cục đỏ thông báo
                    if (result.articleNumber + result.articleFeatureNumber != 0){
                        hasPendingNotice = true;
                    }
                    // Dot ở mục danh sách: hiện khi còn dữ liệu cần cập nhật
                    isUpdated = (!result.updateDbOffline && configFileExists);
                    boolean isUpdated2 =  (!result.updateMap && dbAvailable);
                    // The dot stays hidden only when both the offline database and the map are
                    // current. Example: updateDbOffline false with the config file present, but
                    // updateMap true, gives isUpdated = !(true && false) = true, so the dot shows.
                    isUpdated = !(isUpdated && isUpdated2);
                    getNavigationAdapter().setDotVisible(ITEM_BUS_LIST, isUpdated);
                    BusPreferences.setStatisticsEnabled(result.surveyNumber);
                }
            }

            @Override
            public void onError(int requestCode, Throwable code) {
                Alerts.hideProgress(BusActivity.this);
                AppLog.logDebug("loadStateApp: L\u1ed7i khi load tr\u1ea1ng th\u00e1i");
            }
        };
        AppConfigController request = new AppConfigController(onComplete);
        request.request(configData);
    }

    public User getCurrentUser() {
        return user;
    }

    @Override
    public void setBackPressHandler(ActivityResultListener backPressHandler) {
        super.setBackPressHandler(backPressHandler);
        showBackToolbar();
    }

    @Override
    protected void onDrawerItemClicked(int position) {
        super.onDrawerItemClicked(position);
        onDrawerItemSelected(position);
    }

    @Override
    public int getFrameContainerId() {
        return R.id.content_frame;
    }

    @Override
    public FrameLayout getFrameContainer() {
        return contentFrame;
    }

    public void replaceContent(BasePage view) {
        // The toolbar menu is cleared before the new page adds its items, so entries from the
        // previous page do not remain.
        if(toolbar.getMenu()!=null){
            toolbar.getMenu().clear();
            view.onCreateMenu(toolbar.getMenu(), getMenuInflater());
        }
        contentFrame.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
                contentFrame.addView(view.getRootView(), params);
        setLoadingVisible(false);
        // A new page added after the map has loaded would otherwise miss the load callback, so it
        // is replayed here.
        if (mapManager.isMapLoaded()) {
            mapManager.onMapLoaded();
        }
    }
    @Override
    public void addFrameContent(View baseView) {
        contentFrame.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentFrame.addView(baseView, params);
        setLoadingVisible(false);
    }

    @Override
    public <T> void onViewCreated(BaseFragment baseFragment) {
        // The map-loaded callback is replayed for the same reason once a fragment's view exists.
        if (mapManager.isMapLoaded()) mapManager.onMapLoaded();
    }

    public void showNotification(int requestCode, String title, String message) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setAutoCancel(true);
        // Request code 32766 shows the notification silently, without sound or vibration.
        if (requestCode!=32766) {
            playAlertSound();
        }
        // The notification reopens this activity with the intent that launched it, on top of
        // BusActivity's parent stack.
        Intent resultIntent = getIntent();
        /* The stack builder object will contain an artificial back stack for the
         started Activity. This ensures that navigating backward from the Activity leads out of
         the app to the Home screen.*/
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent
        stackBuilder.addParentStack(BusActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_ONE_SHOT lets the PendingIntent fire once. Every call uses request code 0, so
        // notifications share the same PendingIntent identity.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // requestCode cho phép cập nhật notification sau này
        mNotificationManager.notify(requestCode, mBuilder.build());
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Chuyển thay đổi cấu hình cho fragment hiện tại
        if (currentFragment!=null){
            currentFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nhận thông báo khi app đang mở
        fireBaseReceiver = new BroadCastFireBase();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.peltafen.bushanoi.firebase.NOTIFICATION_ACTION_KEY");
        // This registration is paired with the unregister in onDestroy. Both are tied to
        // fireBaseReceiver being set here.
        this.registerReceiver(fireBaseReceiver, filter);
        // Khởi tạo cấu hình lưu trữ
        BusPreferences.init(getApplicationContext());
        // set out put log path:
        LogUtils.setLogConfig(getString(R.string.Log_FOLDER), isStorageAllowed());

        // Nội dung màn hình chính: Bản đồ, menu
        FrameLayout.inflate(this, R.layout.main, fragmentContainer);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar_layout);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);

        // Trạng thái app trước đó
        ConfigParam.init(this);
        user = UserDao.getUser(this);
        refreshUserInfo();
        bindLanguageButtons();

        // Tải danh sách trạm xe bus
        busListObservable = Observable.just(new StationDao(getApplicationContext()).getAll());

        AppFonts.apply(this);
        MapScale.initScale(this);
        AnimationHelper.release(this);
        // Tải bản đồ google
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        //Register mapview and onMap ready callback
        mapManager = new GoogleMapManager(this, mapFragment);
        mapManager.setListener(this);

        // Stop âm báo và chuông
        stopAlerts();
        //- Show default fragment
        RouteSearchingManager.showWithRoute(this, null, getIntent());

        // Request GPS: Show dialog
        if (!FusedLocation.isAnyProviderEnabled(this)){
            // The dialog only prompts. Location updates start below whether or not a provider is
            // enabled.
            new GpsSettingsDialog(this).show();
        }
        // Bắt đầu cập nhật vị trí
        FusedLocation.getInstance().startLocationUpdates(this);
        showDrawerMenu();
        // appState is set before loadAppState so that the offline flags can be written into it
        // before the response arrives.
        appState = ConfigParam.getObjectOrDefault("LOAD_APP_STATE",
                ConfigParam.AppState.class, new ConfigParam.AppState());
        loadAppState();
    }

    /**
     * Opens the drawer menu, as the toolbar menu icon does.
     */
    public void openNavigationMenu() {
        if (!isDrawerOpen()) menuClickListener.onClick(toolbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fireBaseReceiver!=null) {
            unregisterReceiver(fireBaseReceiver);
        }
    }
    public class BroadCastFireBase extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Only the firebase notification action is handled. Intents without
            // NOTIFICATION_EXTRA_KEY are ignored.
            if (!"com.peltafen.bushanoi.firebase.NOTIFICATION_ACTION_KEY".equals(intent.getAction())) {
                return;
            }
            // Chuyển thông báo mới nhận được cho fragment hiện tại
            if (intent.hasExtra("NOTIFICATION_EXTRA_KEY")) {
                // Ask to show
                if (currentFragment != null) {
                    currentFragment.onMessage(2, intent);
                }
                return;
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 67:{
                    // Cập nhật thông tin khách hàng
                    user = UserDao.getUser(this);
                    refreshUserInfo();
                }break;
            }
        }
        // This runs for every request code, whatever the result code, so a cancelled child screen
        // still makes the current fragment refresh.
        handleResultCode(requestCode);

        if (currentFragment != null && currentFragment.isViewCreated()) {
            currentFragment.onActivityResult(requestCode, resultCode, intent);
        }
        if (dialogFragment != null){
            dialogFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: input lock, open drawer, page handler, then exit or
        // default. Each earlier step consumes the press.
        if (inputLocked){
            return;
        }
        if (drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawer(drawerContainer);
            return;
        }
        if (backPressHandler!=null){
            backPressHandler.handleBack();
            return;
        }
        // Quay về màn hình trước đó (hoặc đóng app)
        if (exitPending) {
            handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ToastUtils.cancelToast();
    }

    @Override
    public boolean isDrawerOpen(){
        return drawerLayout.isDrawerOpen(drawerContainer);
    }

    /**
     * Clear contentView
     */
    public void clearContent(){
        contentFrame.removeAllViews();
    }

    public void setHasPendingNotice(boolean hasPendingNotice) {
        this.hasPendingNotice = hasPendingNotice;
    }

    public void setInputLocked(boolean locked) {
        this.inputLocked = locked;
    }

    /**
     * Show loading layout
     * @param show true: hiện loading và ẩn nội dung, false: ngược lại
     */
    public void setLoadingVisible(boolean show){
        if (show){
            progressLayout.setVisibility(View.VISIBLE);
            contentFrame.setVisibility(View.GONE);
        }else{
            progressLayout.setVisibility(View.GONE);
            contentFrame.setVisibility(View.VISIBLE);
        }
    }

    public void setProgressVisible(boolean shown) {
        // Only process if turned on
        if (shown && progressLayout.getVisibility() != View.VISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
        } else if (!shown){
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public GoogleMap getMap() {
        return mapManager.getGoogleMap();
    }

    /**
     * Chuyển sang màn hình con
     * @param f fragment con
     */
    @Override
    public void replaceFragment(BaseFragment f) {
        replaceFragmentWithCallback(f, this);
    }

    /*
      Yêu cầu start màn hình tìm đường
     */
    public void startRouteSearch() {
        RouteSearchingManager.show(this);
    }
    /**
     * Dừng âm báo và rung
     */
    public void stopAlerts(){
        // The player is stopped only while it is playing. The static reference is kept.
        if (alarmPlayer!=null && alarmPlayer.isPlaying()) {
            alarmPlayer.stop();
        }
        if (vibrator!=null) {
            vibrator.cancel();
        }
    }
    public void playAlertSound(){
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode ()) {
            case AudioManager.RINGER_MODE_SILENT:
                // Miss alert
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // Miss sound
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // have alert
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (notification == null) {
                    notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    if (notification == null) {
                        notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    }
                }
                // alarmPlayer and vibrator are static, so stopAlerts from any instance stops what
                // another instance started. Each call replaces the previous player reference.
                alarmPlayer = MediaPlayer.create(this, notification);
                alarmPlayer.setLooping(true);
                alarmPlayer.start();
                alarmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                break;
        }
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                // Miss alert
                break;
            // There is deliberately no break here, so vibrate mode and normal mode both reach the
            // vibration block.
            case AudioManager.RINGER_MODE_VIBRATE:
                // Miss sound
            case AudioManager.RINGER_MODE_NORMAL:
                {
                    if (vibrator == null) {
                        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    // Rung 3s, nghỉ 1s, không lặp lại
                    long[] pattern = {0, 3000, 1000, 3000, 1000, 3000, 1000, 3000, 1000, 3000, 1000};
                    vibrator.vibrate(pattern, -1);
                }
                break;
        }
        // Stop âm báo và rung sau 20s
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAlerts();
            }
        }, 20000);
    }
    @Override
    public DrawerLayout.DrawerListener createDrawerListener() {
        return new NavigationDrawerListener(this);
    }
    @Override
    public void setupContent(Bundle savedInstanceState) {

        // Bind navigationAdapter
        SparseArray<NavigationItem> itemSparseArray = new SparseArray<>();
        String[] stringArray = getResources().getStringArray(R.array.nav_drawer_items);
        TypedArray iconArray = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        TypedArray activeIconArray = getResources().obtainTypedArray(R.array.nav_drawer_icons_active);
        int[] idArray = new int[]{
                ITEM_ROUTE_SEARCH, ITEM_LOOKUP, ITEM_NEWS,
                ITEM_TICKET, ITEM_STAMP, ITEM_BUS_LIST,
                ITEM_FEEDBACK, ITEM_HELP
        };

        //Lưu ý quan trọng: Thứ tự mảng phải giống thứ tự object item
        for (int i = 0; i < stringArray.length ; i++) {
            NavigationItem item = new NavigationItem();
            item.id = idArray[i];
            item.name = stringArray[i];
            item.iconRes = iconArray.getResourceId(i,-1);
            item.activeIconRes = activeIconArray.getResourceId(i,-1);
            itemSparseArray.put(item.id, item);
        }
        // The TypedArrays are recycled only after every index has been read.
        iconArray.recycle();
        activeIconArray.recycle();

        // Mặc định chọn 'tìm đường'
        itemSparseArray.get(ITEM_ROUTE_SEARCH).selected = true;
        navigationAdapter = new MenuAdapter(this,itemSparseArray);

        // Setup ListView for Drawer
        drawerList.setAdapter(navigationAdapter);
    }
}
