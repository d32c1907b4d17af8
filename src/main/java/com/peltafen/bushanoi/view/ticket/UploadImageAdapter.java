/*
 * Builds one UploadImageLayout row for each entry of cardType.imageTypes and fills it from the
 * images map, which is keyed by ImageType.id. The caller owns that map and cardType, so a newly
 * picked photo shows only after the list redraws. A row's sample-photo link opens a WebViewDialog
 * through the activity.
 */
package com.peltafen.bushanoi.view.ticket;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.ticket.registry.RegistryLayout;
import com.peltafen.widget.UploadImageLayout;

import unnamed.WebViewDialog;

/**
 * One row per photo the card type asks for (RegistryLayout.ImageType): the photo once picked,
 * else a prompt with a link to a sample photo. A missing photo flagged by the form check
 * (ImageType.optional) gets the red border.
 */
public class UploadImageAdapter extends BaseAdapter {
    private final TicketActivity activity;
    private final RegistryLayout.CardType cardType;
    /**
     * Photos picked so far, keyed by ImageType.id. It is shared with the caller and only read
     * here; a type with no entry shows the pick prompt.
     */
    private final SparseArray<Bitmap> images;

    public UploadImageAdapter(TicketActivity activity, RegistryLayout.CardType cardType, SparseArray<Bitmap> images) {
        this.activity = activity;
        this.cardType = cardType;
        this.images = images;
    }

    @Override
    public int getCount() {
        return cardType.imageTypes.length;
    }

    @Override
    public RegistryLayout.ImageType getItem(int position) {
        return cardType.imageTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UploadImageLayout row = convertView instanceof UploadImageLayout
                ? (UploadImageLayout) convertView : new UploadImageLayout(activity);
        final RegistryLayout.ImageType type = getItem(position);
        // The title depends on the card type, since titleResByIndex is looked up with
        // cardType.code. A type with no entry for that code gets no showTitle call.
        final Integer titleRes = type.titleResByIndex.get(cardType.code);

        Bitmap bitmap = images.get(type.id);
        if (titleRes != null) {
            row.showTitle(titleRes);
        }
        if (bitmap != null) {
            row.showImage(bitmap);
        } else {
            row.showNamePrompt(R.string.ticket_select_photo);
        }

        final Integer demoRes = cardType.demoLink.demoImages.get(type);
        // A null listener is passed when the card type has no sample for this photo type.
        row.setDemoLinkClickListener(demoRes == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both strings are resolved at click time, and an untitled type gets an empty
                // dialog title.
                String title = titleRes != null ? activity.getString(titleRes) : "";
                activity.showDialogFragment(WebViewDialog.newInstance(title, activity.getString(demoRes)));
            }
        });
        row.setBackgroundResource(type.optional ? R.drawable.stroke_red_bkg : R.drawable.line_bottom_gray_bkg);
        return row;
    }
}
