/*
 * Follows one training to its result dialog. It stores an unsent history row for a logged-in
 * member and opens TrainingResultActivity for that training code. It then checks that the ranking
 * line starts hidden, runs the history synchronization against the local API server, and waits for
 * the line to show rank 1. The row, the VideoData and the intent must share the same video and
 * training codes, or the activity and the server would refer to different records. The server is
 * shared by the class, and every test starts from the type-1 build.
 */
package com.belnezo.spoz.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TrainingResultActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Parameter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.ApiServer;
import standin.Host;

/**
 * A training that takes first place on the server's ranking (set_workouts_records answers
 * rank 1, in ranking) makes TrainingResultActivity's result dialog (TrainingResultDialog) show the
 * ranking line with the rank.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingDialogTest {
    /**
     * Used for the history row and for the VideoData, so the page and the server's ranking concern
     * the same video.
     */
    private static final int VIDEO_CODE = 4001;
    private static ApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Before
    public void personalBuild() {
        Host.phone();
        // Build type 1 with all three flags false, the same build AboutTest restores after each
        // test.
        TestApp.setBuild(1, false, false, false);
        Parameter.setCloseDailyTask();
    }

    @Test
    public void firstPlaceShowsTheRankInTheResultDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The connection is initialised and a member logged in before any request, because the row
        // at getCurrentMember needs a current member.
        ApiConnection.init(app);
        TestApp.login(app, "first@rank.example");
        // the record TrainingLocalActivity.saveWorkoutRecord saves, not yet sent
        HistoryData row = new HistoryData();
        row.setMemberId(new MemberDataDB(app).getCurrentMember().getId());
        // Marks the row as not yet sent, so synchronizeHistory picks it up and uploads it.
        row.setUpload(false);
        // The same value goes into the "trainCode" extra, which ties the result page to this row.
        row.setTrainingCode(1700000001L);
        row.setVideoCode(VIDEO_CODE);
        row.setRating(3);
        row.setDuration(30);
        row.setStartTime("2026-12-12 10:00:00");
        row.setBody_parts("Hand");
        row.setCorrect(60f);
        row.setCalories(12.5f);
        row.setScore(900);
        row.setResultScore(900);
        row.setLivePath("");
        row.setIsIndividual("1");
        ArrayList<XyzData> zero = new ArrayList<>();
        // A single zero reading; the same list is reused for all four sensor fields.
        zero.add(new XyzData("0.0", "0.0", "0.0"));
        row.setMaxGsensor(zero);
        row.setMaxGyroscope(zero);
        row.setAvgGsensor(zero);
        row.setAvgGyroscope(zero);
        HistoryDataDB historyDB = new HistoryDataDB(app);
        historyDB.insertData(row);
        // Closed before the activity opens the database itself.
        historyDB.close();

        // the result page as TrainingLocalActivity.goTrainingResult opens it
        VideoData video = new VideoData();
        video.setVideoCode(VIDEO_CODE);
        video.setVideoType("video400");
        video.setVideoTime(30);
        ArrayList<VideoData> list = new ArrayList<>();
        list.add(video);
        Intent intent = new Intent(app, TrainingResultActivity.class)
                .putExtra("data", list).putExtra("from", "main").putExtra("videoType", "video400")
                .putExtra("titleName", "Power Training").putExtra("IsCourse", false)
                .putExtra("trainCode", row.getTrainingCode());
        ActivityController<TrainingResultActivity> controller =
                Robolectric.buildActivity(TrainingResultActivity.class, intent).setup();
        // The dialog created while the activity was set up, i.e. its result dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View inRanking = dialog.findViewById(R.id.in_ranking_ll);
        // Before the upload there is no rank, so the line is hidden but keeps its space.
        assertEquals(View.INVISIBLE, inRanking.getVisibility());

        // the upload the training screen starts; the server ranks the record first
        ShareCommonAPI.synchronizeHistory(app, new ShareCommonAPI.SynchronizeCallback() {
            // Both callbacks do nothing; the test watches the dialog rather than the callback.
            @Override public void loadComplete() { }
            @Override public void onNetworkOrServerFailed() { }
        });
        // The server's answer arrives asynchronously, so the test keeps running until the line
        // becomes visible.
        TestApp.runUntil(() -> inRanking.getVisibility() == View.VISIBLE);
        assertTrue(dialog.isShowing());
        // The expected text comes from the resource with "%1$n" replaced by "1", so the check
        // holds for any wording that contains that placeholder.
        assertEquals(app.getString(R.string.text_In_ranking).replace("%1$n", "1"),
                ((TextView) dialog.findViewById(R.id.in_ranking_txt)).getText().toString());
    }
}
