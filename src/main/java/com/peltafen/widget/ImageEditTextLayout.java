/*
 * Text field with a leading image and a trailing image, configured from styled attributes or
 * through setters. The XML constructor sets the images, tints, hint, caps, background, input type,
 * IME action and enabled state. setClearAction makes the trailing image clear the field on click.
 * It then shows or hides that image as the trimmed text becomes non-empty or empty. Both getText
 * and isTextEmpty trim whitespace. setMaxLength and setAllCaps each replace the whole filter list.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

import unnamed.StyleableAttrs;

public class ImageEditTextLayout extends RelativeLayout {
    private AppCompatEditText editText;
    private ImageView leadingImage;
    private ImageView trailingImage;

    public ImageEditTextLayout(Context context) {
        super(context);
        initViews();
    }

    public ImageEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

        // Styleable indexes used: 6 and 8 are the leading and trailing drawables, 9 and 10 their
        // tints, 5 the hint, 7 the leading image background, 2 all-caps, 3 the field background, 0
        // input type, 1 IME options, 4 enabled.
        @SuppressLint("Recycle") TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.ImageEditTextLayout);
        // Each image is shown only when its drawable attribute is set, and is GONE otherwise.
        final Drawable leadingDrawable = a.getDrawable(6);
        if (leadingDrawable != null) {
            leadingImage.setVisibility(VISIBLE);
            leadingImage.setImageDrawable(leadingDrawable);
        } else {
            leadingImage.setVisibility(GONE);
        }

        final Drawable trailingDrawable = a.getDrawable(8);
        if (trailingDrawable != null) {
            trailingImage.setVisibility(VISIBLE);
            trailingImage.setImageDrawable(trailingDrawable);
        } else {
            trailingImage.setVisibility(GONE);
        }

        // -1 means unset here, so an opaque white value (also -1) applies no tint; the same holds
        // for the other -1 checks below.
        int trailingImageColor = a.getColor(9, -1);
        if (trailingImageColor != -1) {
            trailingImage.setColorFilter(trailingImageColor);
        }

        final String hintStr = a.getString(5);
        editText.setHint(hintStr);

        int leadingColor = a.getColor(10, -1);
        if (leadingColor != -1) {
            leadingImage.setColorFilter(leadingColor);
        }

        // Index 7 is read as a color and applied as the leading image's background.
        int backgroundImage = a.getColor(7, -1);
        if (backgroundImage != -1) {
            leadingImage.setBackgroundColor(backgroundImage);
        }

        //Text Settings
        boolean isAllCap = a.getBoolean(2, false);
        editText.setAllCaps(isAllCap);

        // getColor is called only when index 3 holds a color value, because the same attribute may
        // instead reference a drawable.
        final TypedValue backgroundValue = a.peekValue(3);
        final boolean isBackgroundColor = backgroundValue != null
                && backgroundValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && backgroundValue.type <= TypedValue.TYPE_LAST_COLOR_INT;
        int backgroundColor = isBackgroundColor ? a.getColor(3, -1) : -1;
        if (backgroundColor != -1) {
            editText.setBackgroundColor(backgroundColor);
        }

        // A color value also comes back as a ColorDrawable, so in that case this replaces the
        // background color set just above.
        final Drawable backgroundDrawable = a.getDrawable(3);
        if (backgroundDrawable != null) {
            editText.setBackground(backgroundDrawable);
        }

        // Without these attributes, input defaults to text with no suggestions and the IME action to Next.
        final int inputType = a.getInt(0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setInputType(inputType);

        final int imeOption = a.getInt(1, EditorInfo.IME_ACTION_NEXT);
        editText.setImeOptions(imeOption);

        final boolean isEnable = a.getBoolean(4, true);
        editText.setEnabled(isEnable);
        a.recycle();
    }

    /**
     * The style arguments are ignored and both constructors delegate to the two-argument one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs);
    }

    public ImageEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void initViews() {
        inflate(getContext(), R.layout.widget_image_edittext, this);
        editText = findViewById(R.id.ImageEditTextLayout_EditText);
        leadingImage = findViewById(R.id.ImageEditTextLayout_Image);
        trailingImage = findViewById(R.id.ImageEditTextLayout_ValueImage);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void clearText() {
        editText.setText("");
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getLeadingImage() {
        return leadingImage;
    }

    public ImageView getTrailingImage() {
        return trailingImage;
    }

    /**
     * Leading and trailing whitespace is removed, so "  ab " returns "ab".
     */
    public String getText() {
        return editText.getText().toString().trim();
    }

    /**
     * True for whitespace-only text as well as for empty text.
     */
    public boolean isTextEmpty() {
        return editText.getText().toString().trim().isEmpty();
    }

    public void setBoldText() {
        editText.setTypeface(null, Typeface.BOLD);
    }

    public void setTextColorValue(int colorValue) {
        editText.setTextColor(colorValue);
    }

    /**
     * A null hint is ignored, an Integer is treated as a string resource id, and anything else
     * uses toString; for example, a Long 5 shows "5" rather than resolving a resource.
     */
    public <T> void setHint(T hint) {
        if (hint == null) {
            return;
        }
        if (hint instanceof Integer) {
            editText.setHint((int) hint);
        } else {
            editText.setHint(hint.toString());
        }
    }

    public void setLeadingTint(int tintColor) {
        leadingImage.setColorFilter(tintColor);
    }

    public void showDefaultClearAction() {
        // -1 for both arguments selects the default drawable and leaves the current tint
        // unchanged.
        setClearAction(-1, -1);
    }

    public void showClearAction(int tintResId) {
        setClearAction(R.drawable.ic_sliding_remove_all, tintResId);
    }

    /**
     * Any drawableResId of 0 or less selects the default icon, and the tint changes only for a
     * positive id. Each call registers one more text watcher, while earlier watchers stay, and
     * replaces the focus listener.
     */
    public void setClearAction(int drawableResId, int tintResId) {
        // The clear image starts hidden and appears once the field has non-blank text.
        hideClearButton();
        if (drawableResId > 0) {
            trailingImage.setImageResource(drawableResId);
        } else {
            trailingImage.setImageResource(R.drawable.ic_search_remove);
        }
        if (tintResId > 0) {
            trailingImage.setColorFilter(ContextCompat.getColor(getContext(), tintResId));
        }
        trailingImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearText();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Visibility follows the trimmed text, so typing only spaces keeps the clear image
                // hidden.
                if (isTextEmpty()) {
                    hideClearButton();
                } else {
                    showClearButton();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // On gaining focus the caret moves to the end of the existing text.
                    editText.setSelection(editText.getText().toString().length());
                }
            }
        });
    }

    public void setClearTint(int tintColor) {
        trailingImage.setColorFilter(tintColor);
    }

    public void hideClearButton() {
        trailingImage.setVisibility(GONE);
    }

    public void showClearButton() {
        trailingImage.setVisibility(VISIBLE);
    }

    public boolean isClearButtonShown() {
        return trailingImage.getVisibility() == VISIBLE;
    }

    public void setMaxLength(int length) {
        // setFilters replaces every filter, so setMaxLength(10) followed by setAllCaps() removes
        // the length limit, and the reverse order removes the caps filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * Same rules as setHint: null is ignored, an Integer is a string resource id, and anything
     * else is shown via toString.
     */
    public <T> void setText(T text) {
        if (text == null) {
            return;
        }
        if (text instanceof Integer) {
            editText.setText((int) text);
        } else {
            editText.setText(text.toString());
        }
    }

    public void setAllCaps() {
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }
}
