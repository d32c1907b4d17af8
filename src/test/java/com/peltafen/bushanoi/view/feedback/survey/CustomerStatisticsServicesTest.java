/*
 * Walks the main screen through a full survey round trip under Robolectric, with the stub server
 * base class answering requests. A verified user is stored and location is granted before
 * BusActivity starts. The statistics flag is switched on only after startup's queued work has run.
 * Then back, the newest dialog's positive button, one answer per question view and the send button
 * are used in that order. The test passes once the flag is off again and the stored event id reads
 * 3.
 */
package com.peltafen.bushanoi.view.feedback.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.feedback.MultiChoiceLayout;
import com.peltafen.bushanoi.view.feedback.NoteAnswerLayout;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.sql.bo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.UserDao;

/**
 * Survey from the main screen: with statistics on, back asks to join; the questions come
 * from StatisticsV2Request and the answers go by StatisticsV2Result, which ends the survey.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerStatisticsServicesTest extends WithStubServer {

    @Test
    public void backOnMainScreenRunsServerSurvey() {
        // Preferences must be initialised before the flag is set here and before it is read in the
        // final checks.
        BusPreferences.init(RuntimeEnvironment.getApplication());
        User user = new User();
        user.verified = true;
        new UserDao(RuntimeEnvironment.getApplication()).replaceUser(user);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BusActivity activity = Robolectric.buildActivity(BusActivity.class).setup().get();
        // Runs two seconds of main-looper work queued by startup before the flag is switched on
        // and back is pressed.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        BusPreferences.setStatisticsEnabled(true);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The newest dialog is taken to be the join prompt, and its positive button is what opens
        // the survey fragment.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.positive_btn).performClick();
        // A one-slot array lets the polling lambda keep the fragment it found, since a captured
        // local must be effectively final.
        final Fragment[] survey = new Fragment[1];
        assertTrue(Waits.until(() -> (survey[0] = dialogOf(activity)) != null));

        // the server's questions (1..9), each answered
        ViewGroup questions = survey[0].getView().findViewById(R.id.customer_statictic_container);
        int asked = 0;
        for (int i = 0; i < questions.getChildCount(); i++) {
            View question = questions.getChildAt(i);
            // Multi-choice questions keep their choices in the checkmark grid and the others in
            // answer_view, so the lookup gives null where neither exists.
            GridView grid = question.findViewById(question instanceof MultiChoiceLayout
                    ? R.id.answer_checkmark_grid : R.id.answer_view);
            // Note questions are checked first and answered with text; no grid is used for them.
            if (question instanceof NoteAnswerLayout) {
                ((EditText) question.findViewById(R.id.answer_notes)).setText("Thêm xe buổi tối");
            } else if (grid != null) {
                // The shadow builds the grid's child views, so getChildAt(0) exists and the click
                // picks the first choice.
                Shadows.shadowOf(grid).populateItems();
                grid.performItemClick(grid.getChildAt(0), 0, 0);
            } else {
                // A child with neither a note field nor a grid is not a question and is not
                // counted.
                continue;
            }
            asked++;
        }
        assertEquals(9, asked);
        survey[0].getView().findViewById(R.id.btn_send_customer_statistic).performClick();
        // Sending is finished once the statistics flag is cleared.
        assertTrue(Waits.until(() -> !BusPreferences.isStatisticsEnabled()));
        assertEquals(3, BusPreferences.getStatisticsEventId());
    }

    /**
     * Returns the first CustomerStatisticsServices fragment, or null while it has not been added
     * yet, which is the value the wait polls for.
     */
    private static Fragment dialogOf(BusActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomerStatisticsServices) return f;
        }
        return null;
    }
}
