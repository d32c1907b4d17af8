/*
 * Hosts a WebView, taken from an inflated WebKitLayout, and answers the page's file-upload
 * requests with a gallery or camera chooser. A file request first stores the WebView's callback in
 * a field and then starts the chooser under REQUEST_FILE_CHOOSER. createChooserIntent also creates
 * the camera output file and records its path in imagePath. handleActivityResult must later
 * receive that activity result. After a 3000 ms delay it turns the result into file URIs, answers
 * the stored callback, and clears it. The two callback fields and imagePath are the state shared
 * between the launch side and the result side.
 */
package com.peltafen.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.libs.utils.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.SqlBuilder;

public class ExtendedWebviewLayoutV2 extends RelativeLayout {
    /**
     * Request code for every chooser launch here; handleActivityResult does not check it, so only
     * results for this code should be passed to it.
     */
    public static final int REQUEST_FILE_CHOOSER = 1237;
    private WebView webView;
    private BaseActivity activity;

    /**
     * Array callback from onShowFileChooser; handleActivityResult answers it on Lollipop and
     * later.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Single-Uri callback stored by the openFileChooser variants; handleActivityResult answers it
     * before Lollipop.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Absolute path of the latest camera output file, used when a successful result carries no
     * data URI.
     */
    private String imagePath;

    public ExtendedWebviewLayoutV2(Context context) {
        this(context, null);
    }

    public ExtendedWebviewLayoutV2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendedWebviewLayoutV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init casts the activity found from the context to BaseActivity, so another Activity type
        // throws ClassCastException here.
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ExtendedWebviewLayoutV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Appends one copy of the intent for each activity that resolves it, pinned to that app's
     * package, and returns the same list it was given; for example, two gallery apps add two
     * intents.
     */
    private List<Intent> addPackageIntents(Context context, List<Intent> intentList, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : list) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            intentList.add(targetedIntent);
        }
        return intentList;
    }

    /**
     * Deletes the previous capture file if a path was recorded, then creates a fresh empty .jpg in
     * the external storage root with a prefix such as img_<yyyyMMdd_HHmmss>_.
     */
    private File createImageFile() throws IOException {
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {// delete and create new one
                file.delete();
            }
        }
        // Create an image file name
        String imageFileName = SqlBuilder.concat("img_", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), "_");
        // createTempFile adds its own unique characters after the prefix, so two calls in the same
        // second still get different files.
        return File.createTempFile(imageFileName, ".jpg", Environment.getExternalStorageDirectory());
    }

    /**
     * Builds a chooser from gallery-pick targets and, when an output file could be made,
     * camera-capture targets; returns null when no installed app handles either intent.
     */
    private Intent createChooserIntent(Context context) {
        List<Intent> cameraIntents = new ArrayList<>();
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // We need to check that the device has an app to handle this intent
        if (captureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                imagePath = photoFile.getAbsolutePath();
                captureIntent.putExtra("PhotoPath", imagePath);
            } catch (IOException e) {
                LogUtils.logException("Image file creation failed", e);
            }
            if (photoFile != null) {
                imagePath = photoFile.getAbsolutePath();
                Uri photoURI = AndroidUtils.getFileUri(activity, photoFile);
                // On Nougat and later the read grant goes with the URI to the camera app; setFlags
                // replaces any flags set earlier on this intent.
                if (VersionUtils.isNougatOrLater()) {
                    captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                // Without an output file the capture intent is dropped, so the camera is never
                // offered without a target file.
                captureIntent = null;
            }
        }

        // Gallery targets go in first and camera targets last, so the last element becomes the
        // chooser's main intent; with two gallery apps and one camera, the camera is main and both
        // gallery apps become initial intents.
        cameraIntents = addPackageIntents(context, cameraIntents, galleryIntent);
        if (captureIntent != null) {
            cameraIntents = addPackageIntents(context, cameraIntents, captureIntent);
        }

        Intent openerIntent = null;
        if (cameraIntents.size() > 0) {
            openerIntent = Intent.createChooser(cameraIntents.remove(cameraIntents.size() - 1), context.getString(R.string.app_name));
            Parcelable[] intentArray = cameraIntents.toArray(new Parcelable[0]);
            openerIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        }
        return openerIntent;
    }

    private void init(Context context) {
        // This activity is used for the permission request, the chooser launches and the content
        // query in handleActivityResult.
        activity = (BaseActivity) AndroidUtils.getActivity(context);
        inflate(context, R.layout.widget_webview_layout_v2, this);
        WebKitLayout webKitLayout = findViewById(R.id.widget_webview_content);
        webView = webKitLayout.getWebView();
        webView.setWebViewClient(new ErrorIgnoringWebViewClient(this, webKitLayout));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> newFilePathCallback, FileChooserParams fileChooserParams) {
                // The chooser starts only when requestPermissionsNoRetry returns true; on false
                // the callback is not kept and false goes back to the WebView.
                if (activity.requestPermissionsNoRetry(new BaseActivity.PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_settings_storage_guide) {
                    @Override
                    public void onResult() {
                        ToastUtils.showBlackToast(activity, R.string.webview_pickfile_permission_alert);
                    }
                })) {
                    launchFileChooser(newFilePathCallback);
                    return true;
                }
                return false;
            }

            private void launchFileChooser(ValueCallback<Uri[]> newFilePathCallback) {
                // A still-pending earlier callback is answered with null before it is replaced, so
                // the page's previous request ends.
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                }
                filePathCallbacks = newFilePathCallback;
                activity.startActivityForResult(createChooserIntent(activity), REQUEST_FILE_CHOOSER);
            }

            // Older WebView versions call the openFileChooser methods by name; this three-argument
            // variant offers the camera and gallery chooser, while the shorter ones offer a
            // generic picker for any type.
            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                ExtendedWebviewLayoutV2.this.filePathCallback = filePathCallback;
                Intent i = createChooserIntent(activity);
                activity.startActivityForResult(i, REQUEST_FILE_CHOOSER);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
                ExtendedWebviewLayoutV2.this.filePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(i, activity.getString(R.string.app_name)), REQUEST_FILE_CHOOSER);
            }

            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                filePathCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                activity.startActivityForResult(Intent.createChooser(i, activity.getString(R.string.app_name)), REQUEST_FILE_CHOOSER);
            }
        });
    }

    /**
     * Returns true only when the WebView had history and went back, so the caller can skip its own
     * back handling.
     */
    public boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void loadUrl(@NonNull String url) {
        // Does nothing when no WebView was set up.
        if (webView != null) {
            LogUtils.logMessage("ExtendWebviewLayoutV2 loadURL: " + url);
            webView.loadUrl(url);
        }
    }


    public void handleActivityResult(int requestCode, int resultCode, final Intent intent) {
        Handler handler = new Handler();
        // Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread; the result is processed 3000 ms later, and the callbacks stay pending until
        // then.
        handler.postDelayed(() -> {
            try {
                Uri[] results = null;
                // Any result other than RESULT_OK leaves results null, so the callback receives
                // null and the page's request ends with no file.
                if ((resultCode == Activity.RESULT_OK)) {
                    // A null intent, or one without data, is taken as a camera capture, and the
                    // result is the file at imagePath.
                    if (intent == null || intent.getData() == null) {
                        if (imagePath != null) {
                            File file = new File(imagePath);
                            Uri fileUri = Uri.fromFile(file);
                            results = new Uri[]{fileUri};
                        }
                    } else {
                        if (intent.getData() != null) {
                            Uri uri = intent.getData();
                            // The picked content URI is resolved through MediaStore's DATA column
                            // to a filesystem path, which is then returned as a file URI.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            // Get the cursor
                            Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
                            // Move to first row
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String imgDecodableString = cursor.getString(columnIndex);
                            cursor.close();
                            File file = new File(imgDecodableString);
                            Uri resultUri = Uri.fromFile(file);
                            results = new Uri[]{resultUri};
                        }
                    }
                }

                // Only the callback type matching the API level is answered here; the exception
                // path below answers both.
                if (VersionUtils.isLollipopOrLater()) {
                    if (filePathCallbacks != null) {
                        filePathCallbacks.onReceiveValue(results);
                        filePathCallbacks = null;
                    }
                } else {
                    if (filePathCallback != null) {
                        // The single-Uri callback gets the first URI or null, and is cleared so it
                        // is never answered twice.
                        if (results != null && results.length > 0) {
                            filePathCallback.onReceiveValue(results[0]);
                        } else {
                            filePathCallback.onReceiveValue(null);
                        }
                        filePathCallback = null;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException("File chooser result handling failed", e);
                // Answer any pending callback with null so the page's request ends.
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                    filePathCallbacks = null;
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }, 3000);
    }
}
