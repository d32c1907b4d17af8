package com.peltafen.libs.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class PermissionUtils {
    public static final int REQUEST_LOCATION_PERMISSION = 1;
    public static final int REQUEST_CALL_PHONE_PERMISSION = 2;
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] CALL_PHONE_PERMISSIONS = new String[]{Manifest.permission.CALL_PHONE};

    /**
     *hasPermissions: hàm truy cập có được cấp quyền
     * */
    public static boolean hasPermissions(Activity activity, @NonNull String... permissions) {
        // Below API 23 permissions are granted at install time, so they are treated as granted
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // All listed permissions must be granted. An empty list returns true.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * requestCallPhonePermission: hàm truy
     *cập được cấp quyền gọi điện thoại
     * return giá trị = false mà không cấp quyền hoặc ngược lại true nghĩa là hệ thống đã cấp quyền thành công
     **/
    public static boolean requestCallPhonePermission(Activity activity) {
        // Returns false right after starting the request. The outcome arrives later in
        // onRequestPermissionsResult with request code 2.
        if (!PermissionUtils.hasPermissions(activity, CALL_PHONE_PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, CALL_PHONE_PERMISSIONS, REQUEST_CALL_PHONE_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * requestLocationPermission: hàm truy cập định vị GPS được cấp quyền
     *
     * @return giá trị = false mà không cấp quyền
     * hoặc ngược lại true nghĩa là hệ thống đã cấp quyền thành công
     */
    public static boolean requestLocationPermission(Activity activity) {
        // Both coarse and fine location must be granted. Otherwise a request with code 1 is
        // started and false is returned.
        if (!PermissionUtils.hasPermissions(activity, LOCATION_PERMISSIONS)) {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
            return false;
        }
        return true;
    }
}
