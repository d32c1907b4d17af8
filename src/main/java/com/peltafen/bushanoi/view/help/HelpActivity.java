/*
 * Shows the help screen: a hotline button, links to the about, review and warning dialogs, and a
 * list of help entries. onCreate fills the list at once from the entries stored by HelpDao, or
 * shows the progress state if none are stored. It then asks HelpListController for a fresh list on
 * every start. A non-empty result replaces the list and is saved back through HelpDao for the next
 * start. An empty result hides the list area; an error hides it only when nothing was shown
 * before. Tapping an entry opens it in a WebViewDialog.
 */
package com.peltafen.bushanoi.view.help;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.NavigationBackActivity;
import com.peltafen.controller.HelpListController;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.sql.bo.Help;
import com.peltafen.widget.ButtonImageAndText;
import com.peltafen.widget.ErrorView;
import com.peltafen.widget.WaitContent;

import java.util.ArrayList;

import unnamed.Alerts;
import unnamed.BaseDialogFragment;
import unnamed.HelpDao;
import unnamed.WebViewDialog;

public class HelpActivity extends NavigationBackActivity implements View.OnClickListener {

    @BindView(R.id.help_list)
    WaitContent mWaitContent;

    /**
     * The list currently on screen; the error path checks it to decide whether hiding the list
     * area would leave the user with nothing.
     */
    private ArrayList<Help> helpItems;

    /**
     * Retry handler that puts the list back into its progress state and repeats the remote load.
     */
    private ErrorView.RetryListener retryListener = new ErrorView.RetryListener() {
        @Override
        public void onRetry() {
            mWaitContent.showProgress();
            loadHelp();
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.help_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupHotline();

        HelpDao helpDao = new HelpDao(this);
        helpItems = helpDao.loadHelps(Help.Type.COMMON);
        if (helpItems.isEmpty()) {
            mWaitContent.showProgress();
        } else {
            showHelpList(helpItems);
        }
        loadHelp();
    }

    private void loadHelp() {
        Alerts.showLoading(this);
        HelpListController controller = new HelpListController(new ResultListener<ArrayList<Help>>() {
            @Override
            public void onComplete(int requestCode, ArrayList<Help> result) {
                Alerts.hideLoading(HelpActivity.this);
                // An empty reply hides the list area even if stored entries were showing, and
                // nothing is saved, so the stored copy is kept.
                if (result == null || result.size() <= 0) {
                    mWaitContent.setVisibility(View.GONE);
                } else {
                    helpItems = result;
                    showHelpList(helpItems);
                    // Saving happens only after a non-empty reply, so the stored copy is never
                    // overwritten with an empty list.
                    HelpDao dao = new HelpDao(HelpActivity.this);
                    dao.saveHelps(result, Help.Type.COMMON);
                }
            }

            @Override
            public void onError(int requestCode, Throwable throwable) {
                Alerts.hideLoading(HelpActivity.this);
                // On error the stored entries stay visible; the area is hidden only when there is
                // nothing to show.
                if (helpItems == null || helpItems.isEmpty()) {
                    mWaitContent.setVisibility(View.GONE);
                }
            }
        });
        Help.Type type = Help.Type.COMMON;
        controller.requestHelp((byte) 0);
    }

    private void setupHotline() {
        ButtonImageAndText b = findViewById(R.id.help_hotline_transerco);
        b.setLabelText(getString(R.string.contact_peltafen_hotline_txt, getString(R.string.menu_hotline_number)));
        b.setLabelColor(ContextCompat.getColor(this, R.color.white_full));
    }

    /**
     * Returns early on null or empty input, so the previously bound adapter, if any, stays in
     * place.
     */
    private void showHelpList(ArrayList<Help> helpItems) {
        if (helpItems == null || helpItems.isEmpty()) {
            return;
        }
        HelpListAdapter adapter = new HelpListAdapter(this, helpItems);
        mWaitContent.bindAdapter(adapter);
        mWaitContent.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Help item = (Help) parent.getItemAtPosition(position);
                // The entry's title and email fields are passed to WebViewDialog.newInstance.
                showDialogFragment(WebViewDialog.newInstance(item.title, item.email));
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    @OnClick({R.id.help_hotline_transerco, R.id.help_about, R.id.help_transerco_review, R.id.help_warning})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_hotline_transerco:
                AndroidUtils.dialNumber(this, getString(R.string.menu_hotline_number));
                break;
            case R.id.help_about:
                BaseDialogFragment aboutDialog = AboutAppDialogFragment.newInstance();
                showDialogFragment(aboutDialog);
                break;
            case R.id.help_transerco_review:
                aboutDialog = OperatorAboutFragment.newInstance();
                showDialogFragment(aboutDialog);
                break;
            case R.id.help_warning:
                aboutDialog = WarningFragment.newInstance();
                showDialogFragment(aboutDialog);
                break;
        }
    }
}
