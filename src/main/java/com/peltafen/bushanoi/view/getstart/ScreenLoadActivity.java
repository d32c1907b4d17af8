/*
 * Runs the launch screen. onCreate loads preferences and logging, shows the splash image and
 * checks whether the database is ready. On first run (database not ready), it stores English or
 * Vietnamese as the language, from the system locale, and shows a four-slide welcome pager. The
 * skip button and the final next button lead to checkPermissionAndStart; otherwise onCreate goes
 * there directly. After the location permission request, runVersionMigrations upgrades data
 * according to the stored version, stores 28, and either syncs fresh data or calls goToNextScreen.
 * goToNextScreen opens BusActivity or UserActivity no sooner than three seconds after startTime.
 */
package com.peltafen.bushanoi.view.getstart;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.bushanoi.view.user.acount.UserActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.config.Language;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.User;
import com.peltafen.widget.image.RecyclingImageView;

import unnamed.Converter;
import unnamed.DataUpgrader;
import unnamed.DatabaseHelper;
import unnamed.UserDao;

/**
 * Loading
 */
public class ScreenLoadActivity extends BaseActivity {
    private static final String[] STRING_SLOTS = new String[2];
    @BindView(R.id.progress_bar)
    protected ProgressBar mProgressBar;

    @BindView(R.id.welcome_layout)
    protected RelativeLayout welcomeLayout;

    private ViewPager viewPager;
    private Button skipButton;
    private Button nextButton;
    /**
     * Set in onCreate; startActivityAfterDelay measures the splash duration from it.
     */
    protected long startTime;
    private Unbinder unbinder;
    private int[] slideLayouts;
    /**
     * Set in onCreate. runVersionMigrations may clear it after deleting the database, which then
     * triggers the reset-and-sync branch.
     */
    private boolean databaseReady;

    /**
     * Both outcomes continue to the next screen. Only success records version 28, and a failure
     * just shows a toast.
     */
    private void updateData() {
        showDialog(new SyncDataDialog(this, new Converter<Boolean, Boolean>() {
            @Override
            public Boolean convert(Boolean obj) {
                dismissDialog();
                if (obj) {
                    ToastUtils.showBlackToast(getApplicationContext(),
                            R.string.update_data_succeed);
                    BusPreferences.setAppLibsVersion(28);
                } else {
                    ToastUtils.showBlackToast(getApplicationContext(),
                            R.string.update_data_fail);
                }
                goToNextScreen();
                return Boolean.TRUE;
            }
        }));
    }

    /**
     * Welcome screen
     */
    private void setupWelcomePager() {
        // Lets content draw behind the system bars so the welcome slides fill the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setVisibility(View.VISIBLE);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);
        skipButton.setText(R.string.button_dismiss);
        nextButton.setText(getString(R.string.button_continue));

        slideLayouts = new int[]{
                R.layout.welcome_slide_one,
                R.layout.welcome_slide_two,
                R.layout.welcome_slide_three,
                R.layout.welcome_slide_four
        };
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A color of 0 makes the status bar fully transparent over the slides.
            window.setStatusBarColor(0);
        }
        LayoutPagerAdapter myvpAdapter = new LayoutPagerAdapter(this, slideLayouts);
        viewPager.setAdapter(myvpAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the last slide the next button reads "yes" and skip is hidden; any other
                // slide restores both.
                if (position == slideLayouts.length - 1) {
                    nextButton.setText(getString(R.string.button_yes));
                    skipButton.setVisibility(View.GONE);
                } else {
                    nextButton.setText(getString(R.string.button_continue));
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndStart();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With four slides, pressing next on index 3 gives current 4, which is not less
                // than 4, so it starts the app instead of paging.
                int current = viewPager.getCurrentItem() + 1;
                if (current < slideLayouts.length) {
                    // next items
                    viewPager.setCurrentItem(current);
                } else {
                    // access allow permission and run application
                    checkPermissionAndStart();
                }
            }
        });
    }

    protected void goToNextScreen() {
        // The database is exported only when isStorageAllowed returns true.
        if (isStorageAllowed()) {
            DatabaseHelper.exportDatabase(getApplicationContext());
        }
        // A verified, logged-in user goes to BusActivity; anyone else goes to UserActivity with
        // USER_IS_REGISTED false. Both use the same delayed start.
        if (isUserLoggedIn()) {
            openBusActivity();
        } else {
            Intent intent = new Intent(ScreenLoadActivity.this, UserActivity.class);
            intent.putExtra("USER_IS_REGISTED", false);
            startActivityAfterDelay(intent, startTime);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //load saved preferences
        BusPreferences.init(getApplicationContext());
        LogUtils.setLogConfig(getString(R.string.Log_FOLDER),
                isStorageAllowed());
        setContentView(R.layout.screen_load_activity);
        unbinder = ButterKnife.bind(this);

        startTime = System.currentTimeMillis();
        // Show splash image
        loadSplashImage();
        // Decides between the first-run welcome flow and going straight to the permission check.
        databaseReady = DatabaseHelper.isDatabaseReady(getApplicationContext());
        if (!databaseReady) {
            String mLanguageCode = null;
            // Each level is null-checked before the language is read. A missing or blank code
            // falls back to Vietnamese.
            if (Resources.getSystem() != null) {
                if (Resources.getSystem().getConfiguration() != null) {
                    if (Resources.getSystem().getConfiguration().locale != null) {
                        mLanguageCode = Resources.getSystem().getConfiguration().locale.getLanguage();
                    }
                }
            }

            if (mLanguageCode == null || mLanguageCode.trim().length() == 0) {
                mLanguageCode = Language.LOCALE_VIETNAMESE.languageCode;
            }
            // Only a language equal to the English entry's code selects English; every other
            // system language, such as French, stores Vietnamese.
            if (Language.LOCALE_ENGLISH.languageCode.equals(mLanguageCode)) {
                BusPreferences.setLanguageCode(Language.LOCALE_ENGLISH.languageCode);
            } else {
                BusPreferences.setLanguageCode(Language.LOCALE_VIETNAMESE.languageCode);
            }
            applyLocale();

            welcomeLayout.setVisibility(View.VISIBLE);
            setupWelcomePager();
            // Returns here so the permission check waits for the welcome buttons.
            return;
        }
        checkPermissionAndStart();
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        //prevent close app in this activity
    }

    public void openBusActivity() {
        Intent intent = new Intent(this, BusActivity.class);
        Intent newIntent = getIntent();
        // The "type" extra is parsed as an int. Null or non-numeric text makes parseInt throw,
        // which leaves 0 as the forwarded value.
        if (newIntent != null && newIntent.hasExtra("type")) {
            String notificationIdString = newIntent.getStringExtra("type");
            int notificationId = 0;
            try {
                notificationId = Integer.parseInt(notificationIdString);
            } catch (Exception oe) {
            }
            intent.putExtra("NOTIFICATION_EXTRA_KEY", notificationId);
        }
        startActivityAfterDelay(intent, startTime);
    }

    protected void startActivityAfterDelay(final Intent intent, long startTime) {
        // With 1200 ms already elapsed the wait is 1800 ms; with 3500 ms elapsed it is 0.
        long delayTime = 3000L;
        long duration = System.currentTimeMillis() - startTime;
        if (duration >= delayTime) {
            delayTime = 0;
        } else {
            delayTime -= duration;
        }
        // The Handler is bound to the calling thread's looper, so the runnable runs on that
        // thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing removes the launch screen from the back stack after the next activity
                // starts.
                ScreenLoadActivity.this.finish();
            }
        }, delayTime);
    }

    public void loadSplashImage() {
        RecyclingImageView splashView = (RecyclingImageView) findViewById(R.id.splash_screen);
        splashView.loadImageUrl(R.string.splash_screen_url_portrait);
    }

    /**
     * Counts as logged in only if a stored user exists, has an id and is verified. Any exception
     * while reading resets the database and returns false.
     */
    protected boolean isUserLoggedIn() {
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        User currentCustomer = null;
        boolean failed = false;
        try {
            currentCustomer = UserDao.getUserFromDatabase(helper.openDatabase());
        } catch (Exception e) {
            failed = true;
        } finally {
            // Closed in finally, so the helper is released before resetDatabase runs on failure.
            helper.close();
        }

        if (failed) {
            helper.resetDatabase();
        }
        return currentCustomer != null && currentCustomer.hasUserId()
                && currentCustomer.isVerified();
    }

    /**
     * Applies to a ready database older than 28. Versions 11 to 15 upgrade and then sync, and 16
     * to 19 only sync; both return early. Below 11, the database file is deleted and preferences
     * cleared, or the app restarts if deletion fails. 20 and above fall through. Any version still
     * below 21 then runs upgradeToVersion21, and a ready database below 24 runs
     * upgradeToVersion24. For example, version 20 runs both upgrades, stores 28 and continues to
     * the next screen.
     */
    public void runVersionMigrations() {
        LogUtils.logMessage("BuildConfig.VERSION_CODE = 28;BuildConfig.VERSION_NAME = 2.2.8");
        LogUtils.logMessage("HTTP: http://api.example:9149/SearchBuyt");
        LogUtils.logMessage("FB_ID: YOUR_FACEBOOK_APP_ID");
        int currentAppVersion = BusPreferences.getAppLibsVersion();
        if (databaseReady && 28 > currentAppVersion) {
            if (currentAppVersion >= DbVersions.VERSION_11 && currentAppVersion <= DbVersions.VERSION_15) {
                DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
                dbHelper.upgradeFromVersion15();
                updateData();
                return;
            } else if (currentAppVersion >= DbVersions.VERSION_16 && currentAppVersion < DbVersions.VERSION_20) {
                updateData();
                return;
            } else if (currentAppVersion < DbVersions.VERSION_20) {
                boolean deleted = deleteDatabase("bus.s3db");
                if (deleted) {
                    BusPreferences.clearAll();
                    databaseReady = false;
                } else {
                    restartApp();
                    return;
                }
            }
            //migration for version 21
            if (currentAppVersion < DbVersions.VERSION_21) {
                DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
                dbHelper.upgradeToVersion21();
            }
            if (databaseReady && currentAppVersion < DbVersions.VERSION_24) {
                DataUpgrader dao = new DataUpgrader();
                dao.upgradeToVersion24(getApplicationContext());
            }
        }
        // Paths that return early above skip this; updateData stores 28 itself on success.
        if (28 > currentAppVersion) {
            BusPreferences.setAppLibsVersion(28);
        }
        // A database that is not ready is reset and filled by sync. Success continues; failure
        // deletes the file and restarts the app.
        if (!databaseReady) {
            DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
            dbHelper.resetDatabase();
            showDialog(new SyncDataDialog(this, obj -> {
                dismissDialog();
                if (obj) {
                    ToastUtils.showBlackToast(getApplicationContext(), R.string.update_data_succeed);
                    goToNextScreen();
                } else {
                    deleteDatabase("bus.s3db");
                    restartApp();
                }
                return Boolean.TRUE;
            }));
        } else {
            goToNextScreen();
        }
    }

    /**
     * Hides the welcome layout, then starts migrations.
     */
    protected void proceedAfterWelcome() {
        welcomeLayout.setVisibility(View.GONE);
        runVersionMigrations();
    }

    protected void checkPermissionAndStart() {
        welcomeLayout.setVisibility(View.GONE);
        // A false result returns here and leaves the next step to onResult; true proceeds at once.
        if (!requestPermissionsWithRetry(new PermissionRequest(
                "android.permission.ACCESS_FINE_LOCATION", R.string.permission_settings_location_guide) {
            @Override
            public void onResult() {
                proceedAfterWelcome();
            }
        })) {
            return;
        }
        proceedAfterWelcome();
    }
}
