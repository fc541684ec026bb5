/*
 * Takes and submits a test through the UI, runs the queued background upload by hand, and checks
 * what the server stored and how the analysis screen reacts. setUp empties JobIntentService's
 * static map of enqueuers before login. Robolectric gives each test a new application, but that
 * static map outlives it within the JVM. runQueuedUpload is only valid after the analysis screen
 * has queued the job, and it asserts that the job is pending.
 */
package com.raldanix.android.raldanix.backgroundservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.widget.RatingBar;

import com.raldanix.android.raldanix.Device;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.testplatform.TakeTestTest;
import com.raldanix.android.raldanix.testplatform.TestViewFragmentNew;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The analysis screen starts the upload of the finished attempt, which the server scores. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private StandInServer server;
    /**
     * The same database helper the app uses, so the test can count the rows left after the upload.
     */
    private DBHelper db;
    private Application app;
    /**
     * Logged-in home screen, the starting point for taking a test.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare();
        // a new app process: JobIntentService keeps the job scheduler of the first one it met
        Field queues = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static, so it is made accessible and read with get(null). It
        // must be emptied before any screen queues work.
        queues.setAccessible(true);
        ((Map<?, ?>) queues.get(null)).clear();
        home = Device.login("asha", "asha@123");
        app = RuntimeEnvironment.getApplication();
        db = CommonUtilities.getDBObject(app);
    }

    /** Runs the upload job the screen has queued, as the system's job scheduler would. */
    private void runQueuedUpload() {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Fails early if no pending job carries the upload service's job id.
        assertTrue(jobs.getAllPendingJobs().stream().anyMatch(j -> j.getId() == BackgroundUploading.JOB_ID));
        // Calls onHandleWork directly instead of waiting for the scheduler. settle then lets the
        // callbacks and screen updates it triggers run before any assertion.
        Robolectric.setupService(BackgroundUploading.class).onHandleWork(new Intent(app, BackgroundUploading.class));
        Device.settle();
    }

    @Test
    public void theUploadedAttemptIsScoredByTheServerAndUnlocksTheAnalysis() throws Exception {
        // Answers C, B and B, and leaves the fourth question blank with a space.
        Activity rate = TakeTestTest.takeAndSubmit(TakeTestTest.testList(home, "Mains", "Mains Mock Series"), "Banking Mock 1", "CBB ");
        ((RatingBar) rate.findViewById(R.id.qual_rel)).setRating(5);
        Device.click(rate, R.id.save_rating);
        GeneralAnalysis analysis = (GeneralAnalysis) Device.reach(rate, GeneralAnalysis.class);
        String ttaken = analysis.getIntent().getStringExtra("ttakenId");
        // Question-wise review stays disabled until the upload has finished.
        assertFalse(analysis.findViewById(R.id.que_wise).isEnabled());

        runQueuedUpload();
        JSONObject attempt = server.store().bank().attempt(ttaken);
        // The server scores the attempt from the uploaded answers: 3 attempted, 2 correct and 1
        // wrong give 3.5 of 8, and the five-star rating goes with the attempt.
        assertEquals("5001 702 3.5 8.0 3 2 1 5", attempt.getString("user_id") + " " + attempt.getString("test_id") + " "
                + attempt.getDouble("score") + " " + attempt.getDouble("total_score") + " " + attempt.getInt("attempted") + " "
                + attempt.getInt("correct") + " " + attempt.getInt("wrong") + " " + attempt.getString("rating"));
        // After upload, the local copies of test 702's info and questions are deleted.
        assertEquals(0, db.getFullCount("test_info", "test_id = '702'"));
        assertEquals(0, db.getFullCount("test_json", "test_id = '702'"));
        // The same analysis instance enables review once the upload completes.
        assertTrue(analysis.findViewById(R.id.que_wise).isEnabled());

        Device.click(analysis, R.id.que_wise);
        TestViewFragmentNew review = (TestViewFragmentNew) analysis.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TestViewFragmentNew).findFirst().get();
        // Review loads the user's answers back from the server.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/get_user_answers")));
        // The rebuilt review keeps the blank fourth answer as "u", with one resultant code per
        // question.
        assertEquals("[C, B, B, u] [1, 2, 1, 0]", Arrays.toString(review.selectedOption) + " " + Arrays.toString(review.resultant));
    }

    @Test
    public void aTestSubmittedWithNoAnswersUploadsAsNotAttempted() throws Exception {
        // Four spaces leave all four questions unanswered.
        Activity rate = TakeTestTest.takeAndSubmit(TakeTestTest.testList(home, "Prelims", "Quant Sectional Tests"), "Quant Practice 1", "    ");
        // Skipping the rating means none is stored, which the last assertion checks.
        Device.click(rate, R.id.skip_rating);
        Device.reach(rate, GeneralAnalysis.class);
        runQueuedUpload();
        JSONObject attempt = server.store().bank().attempts("5001").stream()
                .filter(a -> a.optString("test_id").equals("701")).findFirst().get();
        // An attempt with no answers still uploads, with zero score, attempts and wrong answers,
        // but it keeps total_questions at 4.
        assertEquals("0.0 0 0 4", attempt.getDouble("score") + " " + attempt.getInt("attempted") + " "
                + attempt.getInt("wrong") + " " + attempt.getInt("total_questions"));
        assertNull(attempt.optString("rating", null));
    }
}
