/*
 * Shows a general feedback survey dialog for a fixed list of six question ids, separated by gray
 * dividers. The view fields and the send click are wired by StatisticsServices_ViewBinding.
 * bindViews also captures the host FeedbackActivity and creates groupViews before setUpContent
 * fills it. send validates the answers, encodes them with event id 0 and posts them. onComplete
 * dismisses the dialog only on status 0 and otherwise hands off to onError, which only shows a
 * toast.
 */
package com.peltafen.bushanoi.view.feedback.survey;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ScrollTouchListener;
import com.peltafen.bushanoi.view.feedback.FeedbackActivity;
import com.peltafen.bushanoi.view.feedback.SurveyLayoutFactory;
import com.peltafen.controller.StatisticsResultRequest;
import com.peltafen.controller.StatisticsResultRequest.StatisticsResult;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.widget.ExtendedTextView;

import unnamed.Alerts;
import unnamed.BaseDialogFragment;

/**
 *服务统计
 */
public class StatisticsServices extends BaseDialogFragment implements ResultListener<StatisticsResult> {

    @BindView(R.id.customer_statictic_container)
    LinearLayout mParentLayout;
    @BindView(R.id.StatisticsServices_id)
    ScrollView scrollView;

    private SparseArray<ViewGroup> groupViews;
    /**
     * Each id serves as the question id, as the key into groupViews, and as the value the divider
     * rule checks for 6.
     */
    private int[] questionIds = {1, 2, 3, 4, 5, 6};
    private FeedbackActivity feedbackActivity;

    public static StatisticsServices newInstance() {
        StatisticsServices fragment = new StatisticsServices();
        fragment.setArguments(BaseDialogFragment.createDefaultArguments(R.string.feedback_survey, R.layout.statistics_services_layout));
        return fragment;
    }

    @Override
    public void onComplete(int requestType, StatisticsResult result) {
        Alerts.hideProgress(feedbackActivity);
        if (result.status != 0) {
            onError(0, new FTExceptions(ErrorCode.INVALIDE_VALUE));
        } else {
            ToastUtils.showBlackToast(feedbackActivity, R.string.statistics_sent_complete);
            // Only a successful send closes the dialog; after a failure it stays open with its
            // answers so the user can retry.
            dismissDialog();
        }
    }

    @Override
    public void dismissDialog() {
        AndroidUtils.hideKeyboard(activity);
        dismiss();
    }

    @Override
    public void onError(int requestType, Throwable t) {
        Alerts.hideProgress(feedbackActivity);
        ToastUtils.showBlackToast(feedbackActivity, R.string.statistics_sent_not_complete);

    }

    @OnClick(R.id.button_send)
    void send() {
        AndroidUtils.hideKeyboard(activity);

        if (AndroidUtils.checkNetworkAndAlert(activity)) {
            return;
        }
        SparseArray answers;
        answers = SurveyLayoutFactory.validateAnswers(feedbackActivity, questionIds, groupViews, scrollView);
        if (answers == null) {
            // Unlike CustomerStatisticsServices, a failed validation here also shows a toast.
            ToastUtils.showBlackToast(feedbackActivity, R.string.rating_app_input_null);
            return;
        }
        Alerts.showProgress(feedbackActivity);

        // A fixed event id of 0 is encoded, rather than a stored one.
        byte data[] = SurveyLayoutFactory.encodeAnswers(0, answers);
        StatisticsResultRequest req = new StatisticsResultRequest(this);
        req.request(data);
    }

    @Override
    public void bindViews(View sourceView) {
        super.bindViews(sourceView);
        feedbackActivity = (FeedbackActivity) getBaseActivity();
        // groupViews is created in bindViews, so it already exists when setUpContent runs.
        groupViews = new SparseArray<ViewGroup>();
    }

    @Override
    protected void setUpContent(View root) {
        ScrollTouchListener listener = new ScrollTouchListener(feedbackActivity);
        root.setOnTouchListener(listener);
        ViewGroup itemRoot = null;
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Divider rows span the full width, with their height taken from the divider_height
        // dimension.
        ViewGroup.LayoutParams lpDivider = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, feedbackActivity.getDimensionPixelSize(R.dimen.divider_height));
        for (int i = 0; i < questionIds.length; i++) {
            itemRoot = SurveyLayoutFactory.createSurveyLayout(feedbackActivity, i + 1, questionIds[i]);
            if (itemRoot != null) {
                // Appended at the end, so groups keep the order of questionIds.
                mParentLayout.addView(itemRoot, lp);
                // no divider in front of question 6
                if (i < (questionIds.length) - 1 && questionIds[i + 1] != 6) {
                    final View divider = new View(feedbackActivity);
                    divider.setLayoutParams(lpDivider);
                    divider.setBackgroundResource(R.color.gray_dark);
                    mParentLayout.addView(divider);
                }
                groupViews.put(questionIds[i], itemRoot);
            }
        }
        ExtendedTextView txtContent = root.findViewById(R.id.statistics_header_textview);
        try {
            int startIndex;
            String fullContentStr = getString(R.string.feedback_survey_intro);
            String highlightSubstr = getString(R.string.feedback_thank_feedback_of_you_sub);
            int textColor = ContextCompat.getColor(feedbackActivity, R.color.darkness);
            // Highlights only the first occurrence; if the substring is absent, the text view
            // keeps its layout text unchanged.
            if (fullContentStr.contains(highlightSubstr)) {
                startIndex = fullContentStr.indexOf(highlightSubstr);
                SpannableString textContent = new SpannableString(fullContentStr);
                textContent.setSpan(new ForegroundColorSpan(textColor), startIndex, startIndex + highlightSubstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textContent.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + highlightSubstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtContent.setText(textContent);
            }
        } catch (Exception e) {
            int textColor = ContextCompat.getColor(feedbackActivity, R.color.feedback_header_gray_text_color);
            txtContent.setTextColor(textColor);
        }
    }
}
