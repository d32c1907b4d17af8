/*
 * Shows an error panel made of an image, a title, a subtitle, a retry button and a secondary
 * button, inflated from a layout into this vertical, centred container. Construction reads styled
 * attributes with default image and colours, applies them and wires the retry button to the
 * RetryListener. State is a snapshot of the text, colours, image and retry visibility. getState
 * reads a snapshot back from the child views through a StateBuilder, and applyState writes one,
 * skipping fields left null or zero. The other setters and getters each act on a single child
 * view.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

import unnamed.StyleableAttrs;

public class ErrorView extends LinearLayout {

    /**
     * These alignment codes are used by setSubtitleAlignment, getSubtitleAlignment and the
     * subtitle alignment attribute, whose default is 1.
     */
    @SuppressWarnings("unused")
    public static final int ALIGN_START = 0;
    @SuppressWarnings("unused")
    public static final int ALIGN_CENTER = 1;
    @SuppressWarnings("unused")
    public static final int ALIGN_END = 2;

    /**
     * Called when the retry button is clicked. Only one listener is kept: the last one set.
     */
    public interface RetryListener {

        void onRetry();

    }

    /**
     * To applyState, a null text, a null image or a colour of 0 means leave that part unchanged. A
     * colour whose int value is 0 therefore cannot be applied through a State.
     */
    public static class State {

        /**
         * Holds an Integer resource id, a Bitmap, a Drawable or null. applyState picks the setter
         * by the runtime type.
         */
        private Object image;
        private String title;
        private int titleColor;

        private String subtitle;
        private int subtitleColor;

        private String retryText;
        private int retryTextColor;
        /**
         * Defaults to true. Unlike the other fields, applyState always applies it.
         */
        private boolean retryVisible = true;

        public static StateBuilder builder() {
            return new StateBuilder();
        }

        private State() {
        }

        public Object getImage() {
            return image;
        }

        public String getRetryText() {
            return retryText;
        }

        public int getRetryTextColor() {
            return retryTextColor;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getSubtitleColor() {
            return subtitleColor;
        }

        public String getTitle() {
            return title;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public boolean isRetryVisible() {
            return retryVisible;
        }

        /**
         * Each builder owns one State, and build returns that same instance. Setter calls made on
         * the builder after build still change the State already handed out.
         */
        public static class StateBuilder {

            private State state;

            private StateBuilder() {
                super();
                this.state = new State();
            }

            public State build() {
                return state;
            }

            public StateBuilder setImageRes(int res) {
                // The int is autoboxed to Integer, which applyState later treats as a resource id.
                this.state.image = res;
                return this;
            }

            public StateBuilder setImageBitmap(Bitmap image) {
                this.state.image = image;
                return this;
            }

            public StateBuilder setImageDrawable(Drawable image) {
                this.state.image = image;
                return this;
            }

            public StateBuilder setRetryText(String text) {
                this.state.retryText = text;
                return this;
            }

            public StateBuilder setRetryTextColor(int color) {
                this.state.retryTextColor = color;
                return this;
            }

            public StateBuilder setRetryVisible(boolean visible) {
                this.state.retryVisible = visible;
                return this;
            }

            public StateBuilder setSubtitle(String text) {
                this.state.subtitle = text;
                return this;
            }

            public StateBuilder setSubtitleColor(int color) {
                this.state.subtitleColor = color;
                return this;
            }

            public StateBuilder setTitle(String text) {
                this.state.title = text;
                return this;
            }

            public StateBuilder setTitleColor(int color) {
                this.state.titleColor = color;
                return this;
            }

        }

    }

    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView retryView;
    private TextView subButton;
    private RetryListener retryListener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        // The default style comes from the ev_style theme attribute, and the constructor chain
        // ends with a defStyleRes of 0.
        this(context, attrs, R.attr.ev_style);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleAttr and defStyleRes reach only obtainStyledAttributes in init, not the
        // superclass.
        super(context, attrs);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The attributes are resolved through the theme so the ev_style defaults apply. The
        // finally block recycles them even if a setter below throws.
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, StyleableAttrs.Attrs.ErrorView,
                defStyleAttr, defStyleRes);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so the lookups below find its children.
        inflater.inflate(R.layout.widget_error_view_layout, this, true);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        imageView = (ImageView) findViewById(R.id.error_image);
        titleView = (TextView) findViewById(R.id.error_title);
        subtitleView = (TextView) findViewById(R.id.error_subtitle);
        retryView = (TextView) findViewById(R.id.error_retry);
        subButton = (TextView) findViewById(R.id.error_sub_button);

        try {
            int imgRes;
            String title;
            int titleColor;
            String subtitle;
            int subtitleColor;
            boolean titleVisible;
            boolean subtitleVisible;
            boolean retryVisible;
            String retryText;
            int retryRes;
            int retryTextColor;
            int subtitleAlignment;

            // Unset attributes fall back to resource defaults. The title, subtitle and retry text
            // have no default and stay null.
            imgRes = array.getResourceId(0, R.drawable.error_view_cloud);
            title = array.getString(10);
            titleColor = array.getColor(11, ContextCompat.getColor(getContext(), R.color.error_view_text));
            subtitle = array.getString(7);
            subtitleColor = array.getColor(9, ContextCompat.getColor(getContext(), R.color.error_view_text_light));
            titleVisible = array.getBoolean(6, true);
            subtitleVisible = array.getBoolean(5, true);
            retryVisible = array.getBoolean(4, true);
            retryText = array.getString(2);
            retryRes = array.getResourceId(1,
                    R.drawable.error_view_retry_button_background);
            retryTextColor = array.getColor(3,
                    ContextCompat.getColor(getContext(), R.color.error_view_text_button_retry));
            // The default of 1 is ALIGN_CENTER.
            subtitleAlignment = array.getInt(8, 1);

            // An id of 0 leaves the layout's own image in place.
            if (imgRes != 0) {
                setImageRes(imgRes);
            }

            // Texts are overwritten only when the attribute is present; otherwise the layout's
            // text stays.
            if (title != null) {
                setTitle(title);
            }

            if (subtitle != null) {
                setSubtitle(subtitle);
            }

            if (retryText != null) {
                retryView.setText(retryText);
            }

            // Visibility can only be reduced here; a true value keeps the layout's own visibility.
            if (!titleVisible) {
                titleView.setVisibility(View.GONE);
            }

            if (!subtitleVisible) {
                subtitleView.setVisibility(View.GONE);
            }

            if (!retryVisible) {
                retryView.setVisibility(View.GONE);
            }

            titleView.setTextColor(titleColor);
            subtitleView.setTextColor(subtitleColor);
            retryView.setTextColor(retryTextColor);
            retryView.setBackgroundResource(retryRes);
            setSubtitleAlignment(subtitleAlignment);
        } finally {
            array.recycle();
        }

        // The listener field is read at click time, so setRetryListener can be called after
        // construction.
        retryView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }

        });
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setRetryTextRes(int res) {
        retryView.setText(res);
    }

    public void setRetryText(String text) {
        retryView.setText(text);
    }

    public void setRetryTextColor(int textColor) {
        retryView.setTextColor(textColor);
    }

    /**
     * An Integer is treated as a string resource id and any other object is shown through
     * toString. An autoboxed R.string id shows that string, while the text "42" is shown as it is.
     * null leaves the subtitle unchanged.
     */
    public void setSubtitle(Object subtitle) {
        if (subtitle == null) {
            return;
        }
        if (subtitle instanceof Integer) {
            subtitleView.setText((int) subtitle);
        } else {
            subtitleView.setText(subtitle.toString());
        }
    }

    /**
     * 0 aligns left, 1 centres, and any other value aligns right, so 5 gives Gravity.RIGHT.
     * setGravity replaces the whole gravity, vertical part included.
     */
    public void setSubtitleAlignment(int alignment) {
        if (alignment == ALIGN_START) {
            subtitleView.setGravity(Gravity.LEFT);
        } else if (alignment == ALIGN_CENTER) {
            subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            subtitleView.setGravity(Gravity.RIGHT);
        }
    }

    public void setSubtitleColor(int subtitleColor) {
        subtitleView.setTextColor(subtitleColor);
    }

    public void setTitleRes(int res) {
        titleView.setText(res);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int titleColor) {
        titleView.setTextColor(titleColor);
    }

    /**
     * Title and subtitle visibility are not touched, so a title hidden earlier by showSubtitleOnly
     * stays hidden.
     */
    public void showGenericError(Object description) {
        titleView.setText(R.string.alert_dialog_title);
        setSubtitle(description);
        retryView.setVisibility(GONE);
    }

    public void setRetryVisible(boolean retryVisible) {
        retryView.setVisibility(retryVisible ? VISIBLE : GONE);
    }

    public void setSubtitleVisible(boolean subtitleVisible) {
        subtitleView.setVisibility(subtitleVisible ? VISIBLE : GONE);
    }

    public void setTitleVisible(boolean titleVisible) {
        titleView.setVisibility(titleVisible ? VISIBLE : GONE);
    }

    /**
     * The image is captured as the current Drawable, not as a resource id. Texts and colours are
     * captured as the views now show them. Subtitle alignment and the visibility of the title and
     * subtitle are not captured.
     */
    public State getState() {
        return State.builder()
                .setImageDrawable(getImageDrawable())
                .setTitle(getTitleText())
                .setTitleColor(getTitleColor())
                .setSubtitle(getSubtitleText())
                .setSubtitleColor(getSubtitleColor())
                .setRetryVisible(isRetryVisible())
                .setRetryText(getRetryText())
                .setRetryTextColor(getRetryTextColor())
                .build();
    }

    public Drawable getImageDrawable() {
        return imageView.getDrawable();
    }

    public TextView getRetryView() {
        return retryView;
    }

    public String getRetryText() {
        return retryView.getText().toString();
    }

    public int getRetryTextColor() {
        return retryView.getCurrentTextColor();
    }

    public TextView getSubButton() {
        return subButton;
    }

    public String getSubtitleText() {
        return subtitleView.getText().toString();
    }

    /**
     * Compares the horizontal part of the gravity; any other value maps to ALIGN_END.
     */
    public int getSubtitleAlignment() {
        int alignment = subtitleView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (alignment == Gravity.LEFT) {
            return ALIGN_START;
        } else if (alignment == Gravity.CENTER_HORIZONTAL) {
            return ALIGN_CENTER;
        } else {
            return ALIGN_END;
        }
    }

    public int getSubtitleColor() {
        return subtitleView.getCurrentTextColor();
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public String getTitleText() {
        return titleView.getText().toString();
    }

    public int getTitleColor() {
        return titleView.getCurrentTextColor();
    }

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    public boolean isRetryVisible() {
        return retryView.getVisibility() == VISIBLE;
    }

    public boolean isSubtitleVisible() {
        return subtitleView.getVisibility() == VISIBLE;
    }

    public boolean isTitleVisible() {
        return titleView.getVisibility() == VISIBLE;
    }

    /**
     * The title stays hidden until setTitleVisible(true) is called; the subtitle's own visibility
     * is not changed.
     */
    public void showSubtitleOnly(Object description) {
        titleView.setVisibility(GONE);
        setSubtitle(description);
    }

    /**
     * Null texts, a null image and colours equal to 0 are skipped, but retry visibility is always
     * set. For example, a built State holding only a title changes the title and makes the retry
     * button visible.
     */
    public void applyState(State state) {
        if (state.getImage() != null) {
            Object image = state.getImage();
            // Checks run in this order: Integer as a resource id, then Drawable, then Bitmap. Any
            // other type is ignored.
            if (image instanceof Integer) {
                setImageRes((int) image);
            } else if (image instanceof Drawable) {
                setImageDrawable((Drawable) image);
            } else if (image instanceof Bitmap) {
                setImageBitmap((Bitmap) image);
            }
        }

        if (state.getTitle() != null) {
            setTitle(state.getTitle());
        }

        if (state.getTitleColor() != 0) {
            setTitleColor(state.getTitleColor());
        }

        if (state.getSubtitle() != null) {
            setSubtitle(state.getSubtitle());
        }

        if (state.getSubtitleColor() != 0) {
            setSubtitleColor(state.getSubtitleColor());
        }

        setRetryVisible(state.isRetryVisible());

        if (state.getRetryText() != null) {
            setRetryText(state.getRetryText());
        }

        if (state.getRetryTextColor() != 0) {
            setRetryTextColor(state.getRetryTextColor());
        }
    }

    public void setSubtitleContent(Object subtitle) {
        this.setSubtitle(subtitle);
    }

    public void setImageRes(int image) {
        this.imageView.setImageResource(image);
    }

    public void setImageBitmap(Bitmap image) {
        this.imageView.setImageBitmap(image);
    }

    public void setImageDrawable(Drawable image) {
        this.imageView.setImageDrawable(image);
    }

    /**
     * Each legacy setter calls the matching current setter.
     */
    @Deprecated
    public void setImageBitmapLegacy(Bitmap image) {
        this.setImageBitmap(image);
    }

    @Deprecated
    public void setImageDrawableLegacy(Drawable image) {
        this.setImageDrawable(image);
    }

    @Deprecated
    public void setImageResLegacy(int image) {
        this.setImageRes(image);
    }

}
