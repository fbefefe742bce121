/*
 * Covers tapping a video in MainActivity's carousel, first for a free topic and then for a paid
 * one. tapCentredVideo does the whole path: it loads the topic menu, downloads the topic's group,
 * builds MainActivity from the returned intent and taps one carousel item. For the free topic, the
 * activity started must be BluetoothActivity, carrying the group's type, "main" as its source and
 * the picked videos. For the paid topic with a freshly made member, nothing may start, and a
 * dialog must show the paid-area text.
 */
package com.belnezo.spoz.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.BluetoothActivity;
import com.belnezo.spoz.MainActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.data.VideoData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.ApiServer;
import standin.Host;

/** Pick a video: MainActivity's video carousel; the centred video → checkContract() → BluetoothActivity. */
@RunWith(RobolectricTestRunner.class)
public class PickVideoTest {
    /**
     * One server is shared by every test in the class: it is started before the first test and
     * stopped after the last.
     */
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
    public void setUp() throws Exception {
        Phone.setUp();
        // A new member on each test, which the paid-topic test relies on: it expects the tap to be
        // refused.
        Phone.login("b3-" + System.nanoTime() + "@example.com");
    }

    /** Opens MainActivity for the topic and taps the centred video of its carousel. */
    private static MainActivity tapCentredVideo(String topic) throws Exception {
        TopicMenuActivity menu = Phone.openTopicMenu().get();
        Intent start = Phone.downloadTopic(menu, topic);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // Lets the work queued during setup settle before the carousel is read.
        Host.settle();
        // The carousel is taken to be the first RecyclerView under calc_size_rl.
        RecyclerView carousel = Phone.find(main.findViewById(R.id.calc_size_rl), RecyclerView.class).get(0);
        // The item after the first visible one is tapped as the centred one; for example, if
        // position 4 is the first visible item, position 5 is tapped.
        // findViewHolderForAdapterPosition gives null for an item that is not laid out, so at
        // least two items must be on screen.
        int first = ((LinearLayoutManager) carousel.getLayoutManager()).findFirstVisibleItemPosition();
        carousel.findViewHolderForAdapterPosition(first + 1).itemView.findViewById(R.id.image_iv).performClick();
        return main;
    }

    @Test
    public void freeTopicVideoGoesToGlovePairing() throws Exception {
        MainActivity main = tapCentredVideo("Free Moves");

        // Reads only the activities started from this MainActivity, not from the whole
        // application.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("video300", next.getStringExtra("videoType"));
        assertEquals("main", next.getStringExtra("from"));
        // Unchecked cast of the Serializable extra; the first element must belong to the same
        // group as the intent's videoType.
        ArrayList<VideoData> picked = (ArrayList<VideoData>) next.getSerializableExtra("data");
        assertEquals("video300", picked.get(0).getVideoType());
    }

    @Test
    public void paidTopicWithoutContractIsRefused() throws Exception {
        MainActivity main = tapCentredVideo("Power Training");

        // Null means the tap started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Phone.texts joins the visible TextViews of the latest dialog, one per line. That text is
        // also the failure message.
        String shown = Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains(main.getString(R.string.favorite_paid_special_area)));
    }
}
