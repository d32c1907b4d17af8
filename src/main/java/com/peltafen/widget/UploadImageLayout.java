/*
 * Shows an image-upload field with a title, a prompt text, a demo link and an image view,
 * switching between a prompt state and a picked-image preview. It starts in the prompt state, with
 * the image hidden and the default select-photo text. showImage swaps in a bitmap and hides the
 * prompt and link, and showNamePrompt brings them back with new text.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.peltafen.bushanoi.R;

public class UploadImageLayout extends LinearLayout {

    private Context context;
    private ExtendedTextView titleText, nameText, demoLinkText;
    private ImageView imageView;
    public UploadImageLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public UploadImageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        inflate(context, R.layout.upload_image_layout, this);
        titleText = (ExtendedTextView) findViewById(R.id.title_upload_image);

        nameText = (ExtendedTextView) findViewById(R.id.name_photo);
        imageView = (ImageView) findViewById(R.id.register_photo);
        demoLinkText = (ExtendedTextView) findViewById(R.id.name_photo_demo_image_link);

        imageView.setVisibility(GONE);
        nameText.setText(R.string.ticket_select_photo);
    }

    public void setDemoLinkClickListener(View.OnClickListener listener)
    {
        demoLinkText.setOnClickListener(listener);
    }

    public void showImage(Bitmap bitmap)
    {
        imageView.setVisibility(VISIBLE);
        imageView.setImageBitmap(bitmap);
        nameText.setVisibility(GONE);
        demoLinkText.setVisibility(GONE);
    }

    public void showNamePrompt(@StringRes int idStringRes)
    {
        imageView.setVisibility(GONE);
        nameText.setVisibility(VISIBLE);
        demoLinkText.setVisibility(VISIBLE);
        nameText.setText(idStringRes);
    }

    public void showTitle(@StringRes int idStringRes) {
        titleText.setText(idStringRes);
        // Hides the prompt and demo link but leaves the image view as it was. Right after
        // initViews, nothing below the title shows until showImage or showNamePrompt runs.
        nameText.setVisibility(GONE);
        demoLinkText.setVisibility(GONE);
    }
}
