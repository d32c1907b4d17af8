/*
 * Builds the warning dialog, whose content is a WebView that loads the page named by the
 * warning_url string, with scripts and zoom turned off and the page scaled to fit the view.
 */
package com.peltafen.bushanoi.view.help;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

import unnamed.BaseDialogFragment;

public class WarningFragment extends BaseDialogFragment {

    public static WarningFragment newInstance() {
        WarningFragment dlg = new WarningFragment();
        Bundle args = createDefaultArguments(R.string.help_warning, R.layout.help_warning_layout);
        dlg.setArguments(args);
        return dlg;
    }

    public WarningFragment() {
    }

    @Override
    protected void setUpContent(View contentView) {
        WebView warningContentView = contentView.findViewById(R.id.warning_content);
        warningContentView.getSettings().setJavaScriptEnabled(false);
        // Overview mode together with the wide viewport zooms the page out so its full width fits
        // inside the WebView.
        warningContentView.getSettings().setLoadWithOverviewMode(true);
        warningContentView.getSettings().setUseWideViewPort(true);
        warningContentView.getSettings().setBuiltInZoomControls(false);
        warningContentView.getSettings().setSupportZoom(false);
        warningContentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        warningContentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue_white));

        // The address comes from a string resource rather than from code.
        warningContentView.loadUrl(getString(R.string.warning_url));
    }
}
