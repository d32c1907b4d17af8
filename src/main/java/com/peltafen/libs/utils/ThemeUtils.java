package com.peltafen.libs.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import com.facebook.R;

/**
 * Reads colors and attribute values from a theme or TypedArray, returning the caller's default
 * when nothing usable is found.
 */
public class ThemeUtils {
    /**
     * Created on first use and reused by every resolveThemeColor call, so each call overwrites the
     * previous result.
     */
    private static TypedValue typedValue;

    /**
     * getColorAccent: khi sử bạn có bạn sử dụng theme thì bạn có thể xác định được 3 màu chính của ứng dụng là: colorPrimary, colorPrimaryDark và colorAccent
     * @param context đây là đối tượng chứa nội dung view
     * @param defaultValue đây là mã màu nếu không tìm thấy colorAccent trong theme ứng dụng của bạn
     * @return đồi tượng là mã màu của theme (colorAccent)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorAccent(final Context context, final int defaultValue) {
        // From Lollipop the framework attribute is used. Before that, the same-named attribute
        // from com.facebook.R is used, and the theme must define it for a value to be found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorAccent, defaultValue);
        } else {
            return resolveThemeColor(context, R.attr.colorAccent, defaultValue);
        }
    }

    /**
     * getColorButtonNormal: lấy mã màu colorButtonNormal trong theme ứng dụng
     * @param context đây là đối tượng chứa nội dung view
     * @param defaultValue đây là mã màu nếu không tìm thấy colorButtonNormal trong theme ứng dụng của bạn
     * @return đồi tượng là mã màu của theme (colorButtonNormal)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorButtonNormal(final Context context, final int defaultValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorButtonNormal, defaultValue);
        } else {
            return resolveThemeColor(context, R.attr.colorButtonNormal, defaultValue);
        }
    }

    /**
     * getColorControlActivated: lấy mã màu colorControlActivated trong theme ứng dụng
     * @param context đây là đối tượng chứa nội dung view
     * @param defaultValue đây là mã màu nếu không tìm thấy colorControlActivated trong theme ứng dụng của bạn
     * @return đồi tượng là mã màu của theme (colorControlActivated)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorControlActivated(final Context context, final int defaultValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorControlActivated, defaultValue);
        } else {
            return resolveThemeColor(context, R.attr.colorControlActivated, defaultValue);
        }
    }

    /**
     * getColorControlHighlight: lấy mã màu colorControlHighlight trong theme ứng dụng
     * @param context đây là đối tượng chứa nội dung view
     * @param defaultValue đây là mã màu nếu không tìm thấy colorControlHighlight trong theme ứng dụng của bạn
     * @return đồi tượng là mã màu của theme (colorControlHighlight)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorControlHighlight(final Context context, final int defaultValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorControlHighlight, defaultValue);
        } else {
            return resolveThemeColor(context, R.attr.colorControlHighlight, defaultValue);
        }
    }

    /**
     * getColorControlNormal: lấy mã màu colorControlNormal trong theme ứng dụng
     * @param context đây là đối tượng chứa nội dung view
     * @param defaultValue đây là mã màu nếu không tìm thấy colorControlNormal trong theme ứng dụng của bạn
     * @return đồi tượng là mã màu của theme (colorControlNormal)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorControlNormal(final Context context, final int defaultValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorControlNormal, defaultValue);
        } else {
            return resolveThemeColor(context, R.attr.colorControlNormal, defaultValue);
        }
    }

    /**
     * getColorPrimary: khi sử bạn có bạn sử dụng theme thì bạn có thể xác định được 3 màu chính của ứng dụng là: colorPrimary, colorPrimaryDark và colorAccent
     * @param context đây là đối tượng chứa nội dung view
     * @param defaultValue đây là mã màu nếu không tìm thấy colorPrimary trong theme ứng dụng của bạn
     * @return đồi tượng là mã màu của theme (colorPrimary)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorPrimary(final Context context, final int defaultValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorPrimary, defaultValue);
        } else {
            return resolveThemeColor(context, R.attr.colorPrimary, defaultValue);
        }
    }

    /**
     * getColorPrimaryDark: khi sử bạn có bạn sử dụng theme thì bạn có thể xác định được 3 màu chính của ứng dụng là: colorPrimary, colorPrimaryDark và colorAccent
     * @param context đây là đối tượng chứa nội dung view
     * @param defaultValue đây là mã màu nếu không tìm thấy colorPrimaryDark trong theme ứng dụng của bạn
     * @return đồi tượng là mã màu của theme (colorPrimaryDark)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorPrimaryDark(final Context context, final int defaultValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorPrimaryDark, defaultValue);
        } else {
            return resolveThemeColor(context, R.attr.colorPrimaryDark, defaultValue);
        }
    }

    /**
     * getColorSwitchThumbNormal: lấy mã màu colorSwitchThumbNormal trong theme ứng dụng
     * @param context đây là đối tượng chứa nội dung view
     * @param defaultValue đây là mã màu nếu không tìm thấy colorSwitchThumbNormal trong theme ứng dụng của bạn
     * @return đồi tượng là mã màu của theme (colorSwitchThumbNormal)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getColorSwitchThumbNormal(final Context context, final int defaultValue) {
        // The com.facebook.R attribute is used on every API level.
        return resolveThemeColor(context, R.attr.colorSwitchThumbNormal, defaultValue);
    }

    /**
     * dpToPx: đổi đơn vị dp sang gốc pixel
     * @param mContext đây là đối tượng chứa nội dung view
     * @param dp đây là số đơn vị dp
     * @return đồi tượng là số đơn vị pixel
     */
    public static int dpToPx(Context mContext, final int dp) {
        // Adding 0.5 before the truncating cast rounds positive values. For example, 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * resolveThemeColor: hàm lấy màu sắc của theme ứng dụng và xử lý
     * @param context đây là đối tượng chứa nội dung view
     * @param attr đây là đối tượng được định nghĩa trong resources mà dùng để định nghĩa
     * @param defaultValue đây là mã màu mặc nhiên nếu không tìm thấy attr trong theme ứng dụng của bạn
     * @return đồi tượng là mã màu của attr trong theme
     */
    @SuppressWarnings("unused")
    public static int resolveThemeColor(final Context context, final int attr, final int defaultValue) {
        if (typedValue == null) {
            typedValue = new TypedValue();
        }
        try {
            Resources.Theme theme = context.getTheme();
            // With resolveRefs true, references are followed to the final value. An unset
            // attribute skips to defaultValue.
            if (theme != null && theme.resolveAttribute(attr, typedValue, true)) {
                // Literal ints and color literals land in this range, and data already holds the
                // ARGB value.
                if (typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT) {
                    return typedValue.data;
                } else if (typedValue.type == TypedValue.TYPE_STRING) {
                    // A string type is a file reference such as a color state list. getColor
                    // returns its default color, and a reference that is not a color throws and is
                    // caught.
                    return context.getResources().getColor(typedValue.resourceId);
                }
            }
        } catch (Exception ignored) {
        }

        // Reached when the attribute is missing, its type is neither int nor string, or any lookup
        // throws.
        return defaultValue;
    }

    /**
     * getTextOrDefault: lấy đối tượng text trong định nghĩa AttributeSet array
     * @param typedArray đây là đối tượng được định nghĩa trong resources mà dùng để định nghĩa AttributeSet array
     * @param attrIndex đây là vị trí attr trong AttributeSet array
     * @param defaultValue đây là giá trị mặc nhiên nếu không tìm thấy text tại attrIndex
     * @return đồi tượng là text tại attrIndex hoặc defaultValue
     */
    @SuppressWarnings("unused")
    public static CharSequence getTextOrDefault(final TypedArray typedArray, final int attrIndex, final CharSequence defaultValue) {
        // Only a missing or null value falls back. An empty string is returned as is.
        String value = typedArray.getString(attrIndex);
        if (value != null) {
            return value;
        }

        return defaultValue;
    }

    /**
     * getTintTextOrDefault: lấy đối tượng text trong định nghĩa AttributeSet array
     * @param typedArray đây là đối tượng được định nghĩa trong resources mà dùng để định nghĩa AttributeSet array
     * @param attrIndex đây là vị trí attr trong AttributeSet array
     * @param defaultValue đây là giá trị mặc nhiên nếu không tìm thấy text tại attrIndex
     * @return đồi tượng là text tại attrIndex hoặc defaultValue
     */
    @SuppressWarnings("unused")
    public static CharSequence getTintTextOrDefault(final TintTypedArray typedArray, final int attrIndex, final CharSequence defaultValue) {
        String value = typedArray.getString(attrIndex);
        if (value != null) {
            return value;
        }

        return defaultValue;
    }

    /**
     * getAttrType: lấy đối tượng attr là kiểu dữ liệu trong định nghĩa AttributeSet array
     * @param typedArray đây là đối tượng được định nghĩa trong resources mà dùng để định nghĩa AttributeSet array
     * @param attrIndex đây là đối tượng được định nghĩa trong resources mà dùng để định nghĩa AttributeSet array
     * @return đồi tượng là kiểu dữ liệu AttributeSet (attrIndex)
     */
    public static int getAttrType(TypedArray typedArray, int attrIndex) {
        // TypedArray.getType needs API 21. Before that, the type comes from peekValue, and 0
        // (TypedValue.TYPE_NULL) means there is no value at that index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return typedArray.getType(attrIndex);
        } else {//trước API 21
            TypedValue tv = typedArray.peekValue(attrIndex);
            if (tv == null) {
                return 0;
            } else {
                return tv.type;
            }
        }
    }

    /**
     * spToPx: đổi đơn vị sp sang gốc pixel
     * @param mContext đây là đối tượng chứa nội dung view
     * @param sp đây là số đơn vị sp
     * @return đồi tượng là số đơn vị pixel
     */
    public static int spToPx(Context mContext, final int sp) {
        // The same rounding as dpToPx, with the user's font scale included.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mContext.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * getTextColorPrimary: lấy màu chữ chính trong theme
     * @param context đây là đối tượng chứa nội dung view
     * @param defaultValue đây là màu mặc định chữ chính nếu không tìm tương mã
     * @return đồi tượng là mã màu của chữ chính (textColorPrimary)
     */
    public static int getTextColorPrimary(Context context, int defaultValue) {
        return resolveThemeColor(context, android.R.attr.textColorPrimary, defaultValue);
    }

    /**
     * getTextColorSecondary: lấy màu chữ phụ trong theme
     * @param context đây là đối tượng chứa nội dung view
     * @param defaultValue đây là màu mặc định chữ phụ nếu không tìm thấy mã màu textColorSecondary
     * @return đồi tượng là mã màu của chữ phụ (textColorSecondary)
     */
    public static int getTextColorSecondary(Context context, int defaultValue) {
        return resolveThemeColor(context, android.R.attr.textColorSecondary, defaultValue);
    }

    /**
     * getWindowBackgroundColor: lấy màu nền cửa sổ trong theme
     * @param context đây là đối tượng chứa nội dung view
     * @param defaultValue đây là màu mặc định nếu không tìm thấy mã màu windowBackground
     * @return đồi tượng là mã màu nền cửa sổ (windowBackground)
     */
    public static int getWindowBackgroundColor(Context context, int defaultValue) {
        // A windowBackground that references a drawable rather than a color cannot be read as a
        // color and yields defaultValue.
        return resolveThemeColor(context, android.R.attr.windowBackground, defaultValue);
    }
}
