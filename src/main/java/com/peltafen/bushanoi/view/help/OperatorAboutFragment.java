/*
 * Builds the operator review dialog. newInstance supplies the title and layout as default
 * arguments. setUpContent writes the website label plus a colored address into one text view and
 * registers this fragment as its click listener. onClick then opens the address in a browser
 * through an ACTION_VIEW intent.
 */
package com.peltafen.bushanoi.view.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;

import unnamed.BaseDialogFragment;

public class OperatorAboutFragment extends BaseDialogFragment implements View.OnClickListener {

    public static OperatorAboutFragment newInstance() {
        OperatorAboutFragment dlg = new OperatorAboutFragment();
        Bundle args = createDefaultArguments(R.string.help_transerco_review, R.layout.help_transerco_about);
        dlg.setArguments(args);
        return dlg;
    }

    public OperatorAboutFragment() {
    }

    @Override
    protected void setUpContent(View contentView) {
        ExtendedTextView websiteText = contentView.findViewById(R.id.transerco_website_btn);
        websiteText.setOnClickListener(this);

        String title = getString(R.string.transerco_website);
        SpannableString url = new SpannableString(" http://bus-operator.example/");
        // The color span covers the whole address string, from 0 to its length, and the exclusive
        // flags keep text added later at either edge uncolored.
        url.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue_light)), 0, url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText comes before append, so the label leads and the colored address follows it in
        // the same view.
        websiteText.setText(title);
        websiteText.append(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.transerco_website_btn:
                Intent browser = new Intent(Intent.ACTION_VIEW);
                browser.setData(Uri.parse("http://bus-operator.example/"));
                getBaseActivity().startActivity(browser);
                break;
        }
    }
}
