/*
 * Shows a survey dialog with one question group per value in the SelectionState passed to
 * newInstance, plus a two-part styled header and a send button. setUpContent builds the question
 * views and stores each one in groupViews under its question value. When the button is pressed,
 * sendStatistics passes those groups and the scroll view to SurveyLayoutFactory for validation. It
 * then encodes the answers with the stored event id and posts them through
 * StatisticsResultRequest, with this fragment as the listener. busActivity is set in bindViews and
 * surveyData in newInstance, and both are read by setUpContent and by every callback.
 */
package com.peltafen.bushanoi.view.feedback.survey;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ScrollTouchListener;
import com.peltafen.bushanoi.view.feedback.SelectionState;
import com.peltafen.bushanoi.view.feedback.SurveyLayoutFactory;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.config.BusPreferences;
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

public class CustomerStatisticsServices extends BaseDialogFragment implements ResultListener<StatisticsResult> {
    /**
     * Supplies the question values that drive layout and validation, and the count saved as the
     * new event id after a successful send.
     */
    private SelectionState surveyData;
    private BusActivity busActivity;
    /**
     * Keyed by question value rather than by position, so validateAnswers can find each question's
     * group by its id.
     */
    private SparseArray<ViewGroup> groupViews;
    private ScrollView scrollView;

    /**
     * Arguments carry only the title and layout resources; surveyData is assigned straight to the
     * field rather than put in the arguments bundle.
     */
    public static CustomerStatisticsServices newInstance(SelectionState surveyData) {
        CustomerStatisticsServices fragment = new CustomerStatisticsServices();
        fragment.setArguments(BaseDialogFragment.createDefaultArguments(R.string.feedback_survey_sub, R.layout.customer_statistics_services_layout));
        fragment.surveyData = surveyData;
        return fragment;
    }

    private void sendStatistics() {
        AndroidUtils.hideKeyboard(busActivity);
        // A true result ends the send before validation, so no progress indicator is shown.
        if (AndroidUtils.checkNetworkAndAlert(busActivity)) {
            return;
        }

        //Validate data
        SparseArray answers;
        // A null result means validation failed; this dialog returns silently, with no toast of
        // its own.
        answers = SurveyLayoutFactory.validateAnswers(busActivity
                , surveyData.values, groupViews, scrollView);
        if (answers == null) {
            return;
        }
        // Progress is shown only after every early return has passed, so onComplete and onError
        // are the only places that hide it.
        Alerts.showProgress(busActivity);

        // Uses the event id stored by the last successful send, which becomes the first argument
        // to the encoder.
        byte data[] = SurveyLayoutFactory.encodeAnswers(
                BusPreferences.getStatisticsEventId(),
                answers);
        StatisticsResultRequest req = new StatisticsResultRequest(this);
        req.request(data);
    }

    @Override
    public void onComplete(int requestType, StatisticsResult result) {
        Alerts.hideProgress(busActivity);
        // A non-zero status is passed to onError so that server rejection and transport failure
        // show the same toast.
        if (result.status != 0)
            onError(0, new FTExceptions(ErrorCode.INVALIDE_VALUE));
        else {
            ToastUtils.showBlackToast(busActivity, R.string.statistics_sent_complete);
            //put statistics data to preference if sent successfully
            BusPreferences.setStatisticsEventId(surveyData.count);
            BusPreferences.setStatisticsEnabled(false);
        }
    }

    @Override
    public void onError(int requestType, Throwable t) {
        Alerts.hideProgress(busActivity);
        ToastUtils.showBlackToast(busActivity, R.string.statistics_sent_not_complete);

    }


    @Override
    public void bindViews(View sourceView) {
        super.bindViews(sourceView);
        // The cast requires the host activity to be a BusActivity; any other host throws
        // ClassCastException here.
        busActivity = (BusActivity) getBaseActivity();
    }

    @Override
    protected void setUpContent(View root) {
        // Created fresh on each build, so no group from an earlier layout stays registered.
        groupViews = new SparseArray<ViewGroup>();
        ScrollTouchListener listener = new ScrollTouchListener(busActivity);
        root.setOnTouchListener(listener);

        scrollView = root.findViewById(R.id.customer_statictic_scrollview);
        LinearLayout parentLayout = root.findViewById(R.id.customer_statictic_container);
        ViewGroup itemRoot = null;
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < surveyData.values.length; i++) {
            int itemValue = surveyData.values[i];
            // i + 1 is the displayed question number and itemValue the question id; when the
            // factory returns null, that question gets no view and no groupViews entry.
            itemRoot = SurveyLayoutFactory.createSurveyLayout(busActivity, i + 1, itemValue);
            if (itemRoot != null) {
                parentLayout.addView(itemRoot, i, lp);
                groupViews.put(itemValue, itemRoot);
            }
        }
        ExtendedTextView txtContent = root.findViewById(R.id.statistics_header_text);
        final String headerStr1 = getString(R.string.statistics_notes_sub1);
        // With start 0 and the string's full length, both spans cover all of headerStr1.
        int startIndex2 = 0;
        int textColor = ContextCompat.getColor(busActivity, R.color.darkness);
        SpannableString textContent = new SpannableString(headerStr1);
        textContent.setSpan(new ForegroundColorSpan(textColor), startIndex2, startIndex2 + headerStr1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textContent.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startIndex2, startIndex2 + headerStr1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtContent.setText(textContent);

        final String headerStr2 = getString(R.string.statistics_notes_sub2);
        int startIndex3 = 0;
        textColor = ContextCompat.getColor(busActivity, R.color.feedback_header_gray_text_color);
        SpannableString textContent2 = new SpannableString(headerStr2);
        textContent2.setSpan(new ForegroundColorSpan(textColor), startIndex3, startIndex3 + headerStr2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textContent2.setSpan(new StyleSpan(Typeface.ITALIC), startIndex3, startIndex3 + headerStr2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // TextUtils.concat keeps the spans of textContent2. The header reads as a bold-italic dark
        // first part, a space, then a gray italic second part.
        txtContent.append(TextUtils.concat(" ", textContent2));
        root.findViewById(R.id.btn_send_customer_statistic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatistics();
            }
        });

    }
}
