/*
 * Builds the about dialog. newInstance packs the title and layout into default arguments.
 * setUpContent binds the click handlers through ButterKnife and fills the share button, version
 * text and tinted star icon. onClick routes taps either to the website or to the app store. The
 * Unbinder kept from setUpContent is released in onDestroyView before the superclass tears the
 * view down.
 */
package com.peltafen.bushanoi.view.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.peltafen.bushanoi.R;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.widget.ExtendedTextView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import unnamed.BaseDialogFragment;

public class AboutAppDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Holds the binding made in setUpContent; it stays null if that never ran, which onDestroyView
     * checks before unbinding.
     */
    private Unbinder unbinder2;

    public static AboutAppDialogFragment newInstance() {
        AboutAppDialogFragment dlg = new AboutAppDialogFragment();
        Bundle args = createDefaultArguments(R.string.help_about, R.layout.help_about);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onDestroyView() {
        if (unbinder2 != null) {
            unbinder2.unbind();
        }
        super.onDestroyView();
    }

    @Override
    @OnClick({R.id.help_like_app, R.id.about_copyright_transerco})
    public void onClick(View v) {
        // Ids other than the two handled cases do nothing.
        switch (v.getId()) {
            case R.id.about_copyright_transerco:
                openWebsite();
                break;
            case R.id.help_like_app:
                AndroidUtils.openAppStore(getBaseActivity());
                break;
        }
    }

    @Override
    protected void setUpContent(View contentView) {
        unbinder2 = ButterKnife.bind(this, contentView);
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://bus-operator.example/"))
                .build();
        ShareButton shareButton = contentView.findViewById(R.id.help_share_button);

        shareButton.setShareContent(content);

        ExtendedTextView versionView = contentView.findViewById(R.id.app_version);
        // The version name returned by AndroidUtils fills the placeholder of the
        // help_about_version_app string.
        versionView.setText(activity.getString(R.string.help_about_version_app, AndroidUtils.getVersionName(getContext())));

        ImageView rateIcon = contentView.findViewById(R.id.help_icon_star_rate);
        rateIcon.setImageResource(R.drawable.ic_star);
        // The star drawable is tinted with a color filter, so its color follows the help_icon_tint
        // resource rather than the drawable's own.
        rateIcon.setColorFilter(ContextCompat.getColor(activity, R.color.help_icon_tint));
    }

    private void openWebsite() {
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setData(Uri.parse("http://bus-operator.example/"));
        getBaseActivity().startActivity(browser);
    }
}
