/*
 * Runs FeedbackActivity's three forms against the backend replacement. open() builds the activity,
 * taps a button and returns the BaseDialogFragment that appears, while dialog() returning null
 * shows that a form has closed after sending. Report types are written into the database first by
 * feedbackTypes. Photo uploads are counted as files in the stub FTP's reports directory. setUp
 * initialises preferences and resets MainScreenFixture's click debounce before each test.
 */
package com.peltafen.bushanoi.view.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.feedback.rating.AppRating;
import com.peltafen.bushanoi.view.feedback.services.ReportServices;
import com.peltafen.bushanoi.view.feedback.survey.StatisticsServices;
import com.peltafen.bushanoi.view.main.MainScreenFixture;
import com.peltafen.config.BusPreferences;
import com.peltafen.sql.bo.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.BaseDialogFragment;
import unnamed.DatabaseHelper;
import unnamed.FeedbackTypeDao;

/**
 * A service report (type, note, photo) goes by UserReport and its photo by FTP; the app
 * rating goes by AppRate; the survey's answers go by StatisticsV2Result.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends WithStubServer {
    /**
     * The directory comes from the stubserver.ftpdir system property, falling back to
     * target/stub-ftp. Each uploaded report photo appears as a file in its reports subdirectory.
     */
    private static final File REPORTS = new File(System.getProperty("stubserver.ftpdir", "target/stub-ftp"), "reports");
    private FeedbackActivity activity;

    @Before
    public void setUp() {
        BusPreferences.init(RuntimeEnvironment.getApplication());
        MainScreenFixture.resetClickDebounce();
    }

    /** The report types as the data import stores them; the first one is the form's default. */
    private void feedbackTypes(int... ids) {
        // Each id is named "Loại " + id, so ids 2 and 6 give "Loại 2" and "Loại 6", and the form
        // is expected to default to "Loại 2".
        ArrayList<Category> types = new ArrayList<>();
        for (int id : ids) {
            Category type = new Category();
            type.typeId = id;
            type.name = "Loại " + id;
            types.add(type);
        }
        // insertAll writes through a database the helper has opened, and the helper is closed once
        // the rows are in.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.openDatabase();
        new FeedbackTypeDao(RuntimeEnvironment.getApplication()).insertAll(db, types);
        helper.close();
    }

    private Fragment open(int button) {
        // The activity is kept in a field because dialog() and attachPhoto use it later.
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(button).performClick();
        return dialog();
    }

    private Fragment dialog() {
        // Idling runs the fragment transaction posted by the click, so the new dialog is in the
        // manager before the search.
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first BaseDialogFragment found, or null once every form has closed.
            if (f instanceof BaseDialogFragment) return f;
        }
        return null;
    }

    private static int uploads() {
        // list() returns null when the directory does not exist yet, which counts as no uploads.
        String[] files = REPORTS.list();
        return files == null ? 0 : files.length;
    }

    @Test
    public void reportWithPhotoIsSentAndPhotoUploadedByFtp() throws Exception {
        feedbackTypes(2, 6);
        View form = open(R.id.help_report).getView();
        assertEquals("Loại 2", ((TextView) form.findViewById(R.id.help_report_type_input)).getText().toString());

        attachPhoto(form);
        ((EditText) form.findViewById(R.id.help_report_content_input)).setText("Xe 09 không dừng ở trạm Hàng Bài");
        form.findViewById(R.id.button_send).performClick();
        // attachPhoto cleared earlier files, so exactly one new file means this report's photo
        // arrived. The form must close afterwards as well.
        assertTrue(Waits.until(() -> uploads() == 1));
        assertTrue(Waits.until(() -> dialog() == null));
    }

    @Test
    public void aRemovedPhotoIsNotSent() throws Exception {
        feedbackTypes(2, 6);
        View form = open(R.id.help_report).getView();
        attachPhoto(form);
        // The delete tap removes the attached photo, so sending must close the form without any
        // new file in the reports directory.
        form.findViewById(R.id.help_report_image_delete).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.help_report_content_input)).setText("Xe 09 không dừng ở trạm Hàng Bài");
        form.findViewById(R.id.button_send).performClick();
        assertTrue(Waits.until(() -> dialog() == null));
        assertEquals(0, uploads());
    }

    /** A photo picked from the gallery into the report form; earlier uploads cleared. */
    private void attachPhoto(View form) throws Exception {
        // Picking a photo needs write access to external storage, so it is granted first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // external storage as on a device: there, and not empty
        File storage = android.os.Environment.getExternalStorageDirectory();
        // mkdirs and mkdir return false for a directory that already exists, so both must create
        // new directories here.
        assertTrue(storage.mkdirs() && new File(storage, "DCIM").mkdir());
        // The attachment tap starts a picker; its intent is answered below with a 320x240 PNG
        // written to the cache directory.
        form.findViewById(R.id.help_report_attachment_layout).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult answers the picker with RESULT_OK and the file's Uri; the form then shows
        // the image edit layout.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.help_report_image_edit_layout).getVisibility());

        ShadowLooper.idleMainLooper();
        // Files from earlier tests are deleted here, so uploads() counts only what the next send
        // produces.
        File[] old = REPORTS.listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    }

    @Test
    public void emptyNoteIsRefusedAndUnknownTypeIsNotAccepted() {
        // Only type 99 is stored, so it becomes the form's default type.
        feedbackTypes(99);
        View form = open(R.id.help_report).getView();
        // The count before sending lets the last check show that nothing was uploaded.
        int before = uploads();

        // no note: nothing is sent
        form.findViewById(R.id.button_send).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.help_report_content_input)).setText("Ghi chú");
        // a type the server does not know: the report is refused and the form stays open
        form.findViewById(R.id.button_send).performClick();
        // The condition is never true, so this waits the full ten seconds for the server's answer
        // before checking.
        Waits.until(() -> false);
        assertTrue(dialog() instanceof ReportServices);
        assertEquals(before, uploads());
    }

    @Test
    public void ratingNeedsEveryAnswerThenGoesByAppRate() {
        // R.id.formulation_content is both the activity's button that opens the rating and, looked
        // up inside the form, its text field.
        Fragment rating = open(R.id.formulation_content);
        assertTrue(rating instanceof AppRating);
        View form = rating.getView();
        // Sending with nothing filled in must leave the rating form open.
        form.findViewById(R.id.button_send).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog() instanceof AppRating);

        ((EditText) form.findViewById(R.id.formulation_content)).setText("Ứng dụng tốt");
        ViewGroup container = form.findViewById(R.id.formulation_container);
        // Every question holding a selector grid gets an answer. populateItems creates the grid's
        // child views, so getChildAt(0) exists and the first answer can be clicked.
        for (int i = 0; i < container.getChildCount(); i++) {
            GridView grid = container.getChildAt(i).findViewById(R.id.selector_list_view);
            if (grid != null) {
                shadowOf(grid).populateItems();
                grid.performItemClick(grid.getChildAt(0), 0, 0);
            }
        }
        form.findViewById(R.id.button_send).performClick();
        assertTrue(Waits.until(() -> dialog() == null));
    }

    @Test
    public void surveyAnswersGoByStatisticsResult() {
        Fragment survey = open(R.id.tested_content);
        assertTrue(survey instanceof StatisticsServices);
        View form = survey.getView();
        ViewGroup container = form.findViewById(R.id.customer_statictic_container);
        // Single-choice questions get their first answer picked and note questions get a text; any
        // other kind of child is left alone.
        for (int i = 0; i < container.getChildCount(); i++) {
            View question = container.getChildAt(i);
            if (question instanceof SingleChoiceLayout) {
                GridView grid = question.findViewById(R.id.answer_view);
                shadowOf(grid).populateItems();
                grid.performItemClick(grid.getChildAt(0), 0, 0);
            } else if (question instanceof NoteAnswerLayout) {
                ((EditText) question.findViewById(R.id.answer_notes)).setText("Cần thêm xe giờ cao điểm");
            }
        }
        form.findViewById(R.id.button_send).performClick();
        // The survey form closing means the answers were sent and accepted.
        assertTrue(Waits.until(() -> dialog() == null));
    }
}
