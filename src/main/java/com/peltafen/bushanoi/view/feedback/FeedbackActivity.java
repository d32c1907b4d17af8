/*
 * Hosts the feedback screen, where three tappable areas each open a different feedback fragment
 * (app rating, statistics survey, problem report) through showFragment after a network check. On
 * creation it loads the stored user, which getCurrentUser exposes, and highlights part of the
 * header text. Activity results are passed on to the dialog fragment held by the base activity
 * when there is one.
 */
package com.peltafen.bushanoi.view.feedback;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.NavigationBackActivity;
import com.peltafen.bushanoi.view.feedback.rating.AppRating;
import com.peltafen.bushanoi.view.feedback.services.ReportServices;
import com.peltafen.bushanoi.view.feedback.survey.StatisticsServices;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.User;
import com.peltafen.widget.ExtendedTextView;

import unnamed.BaseDialogFragment;
import unnamed.UserDao;

public class FeedbackActivity extends NavigationBackActivity implements View.OnClickListener {

    /**
     * Loaded once in onCreate from UserDao, so it is null before onCreate runs.
     */
    User user;

    @OnClick(value = {R.id.formulation_content, R.id.tested_content, R.id.help_report})
    @Override
    public void onClick(View v) {
        // Each branch runs the same network check first. When checkNetworkAndAlert returns true
        // the click is dropped and no fragment is shown.
        switch (v.getId()) {
            case R.id.formulation_content:
                if (AndroidUtils.checkNetworkAndAlert(this)) return;
                AppRating ratingFragment = AppRating.newInstance();
                showFragment(ratingFragment);
                break;
            case R.id.tested_content:
                if (AndroidUtils.checkNetworkAndAlert(this)) return;
                StatisticsServices fragment = StatisticsServices.newInstance();
                showFragment(fragment);
                break;
            case R.id.help_report:
                if (AndroidUtils.checkNetworkAndAlert(this)) return;
                ReportServices reportFragment = ReportServices.newInstance();
                showFragment(reportFragment);
                break;
        }
    }

    @Override
    public int getLayoutResId() {
        // Layout resource this activity supplies through the base class hook. The header view
        // looked up in onCreate must exist in it.
        return R.layout.feedback_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = UserDao.getUser(getApplicationContext());
        ExtendedTextView headerTv = (ExtendedTextView) findViewById(R.id.feedback_activity_header_text);
        String thankYouText;
        String textForColoring;
        int startWithTextColor = 0;
        try {
            thankYouText = getString(R.string.feedback_thank_feedback_of_you);
            textForColoring = getString(R.string.feedback_thank_feedback_of_you_sub);
            startWithTextColor = ContextCompat.getColor(FeedbackActivity.this, R.color.darkness);
            // The header is replaced only when the sub-string occurs inside the full message.
            // Otherwise the layout's text stays as it is. For example, with 'Thanks for your
            // feedback' and the part 'feedback', startIndex is 16 and both spans cover 16 to 24.
            if (thankYouText.contains(textForColoring)) {
                int startIndex = thankYouText.indexOf(textForColoring);
                SpannableString spannableString = new SpannableString(thankYouText);
                // Color and bold share the same range. SPAN_EXCLUSIVE_EXCLUSIVE keeps the styling
                // from spreading to text inserted at either edge.
                spannableString.setSpan(new ForegroundColorSpan(startWithTextColor), startIndex, startIndex + textForColoring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        startIndex,
                        startIndex + textForColoring.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                headerTv.setText(spannableString);
            }
        } catch (Exception e) {
            // Any exception while resolving the strings, the color or the spans leaves the text as
            // it was and only switches the header to the gray fallback color.
            int color = ContextCompat.getColor(FeedbackActivity.this, R.color.feedback_header_gray_text_color);
            headerTv.setTextColor(color);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly.
        finish();
    }

    public User getCurrentUser() {
        return user;
    }

    public void showToast(int message) {
        ToastUtils.showBlackToast(this, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Copied into a local before the null check, so the check and the forwarding call use the
        // same reference.
        BaseDialogFragment dialogFragment = this.dialogFragment;
        if (dialogFragment != null) {
            dialogFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
