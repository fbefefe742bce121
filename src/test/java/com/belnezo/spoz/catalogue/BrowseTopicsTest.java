/*
 * Opens TopicMenuActivity against ApiServer, checks the topic cards built from the server's
 * catalogue, then checks what tapping a card does. Phone.setUp, Phone.login, Phone.openTopicMenu,
 * Phone.cardTitled and Phone.texts are the helpers used for setup, login, opening and finding
 * cards by title. The first test taps a free topic and inspects the intent to MusicMenuActivity.
 * The second registers low storage with ShadowStatFs after the menu has loaded and checks that a
 * tap shows the out-of-memory text instead of starting anything.
 */
package com.belnezo.spoz.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.belnezo.spoz.MusicMenuActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TopicMenuActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;

import standin.ApiServer;

/** Browse topics: TopicMenuActivity's first load against the API stand-in, the topic cards, the 500 MB check. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTopicsTest {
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
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void firstLoadShowsFreeAndPaidTopicsAndOpensTheFreeOne() throws Exception {
        // A unique account with no contract, so paid topics should carry the buy label.
        Phone.login("b1-" + System.nanoTime() + "@example.com");
        TopicMenuActivity menu = Phone.openTopicMenu().get();

        View free = Phone.cardTitled(menu, R.id.topic_tv, "Free Moves");
        View paid = Phone.cardTitled(menu, R.id.topic_tv, "Power Training");
        // a member without contract: the paid topic carries the buy label, the free one not
        assertEquals(View.INVISIBLE, free.findViewById(R.id.buy_tv).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.buy_tv).getVisibility());

        free.findViewById(R.id.item_background_iv).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(MusicMenuActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the topic code, its video type list, an is_free value of 1 and the
        // flag saying it came from the topic menu.
        assertEquals("pack1001", next.getStringExtra("topic_code"));
        assertEquals(Arrays.asList("video300"), next.getStringArrayListExtra("video_type_list"));
        assertEquals(1, next.getIntExtra("is_free", -1));
        assertTrue(next.getBooleanExtra("is_topic_menu", false));
    }

    @Test
    public void lessThan500MbFreeKeepsTheTopicClosed() throws Exception {
        // Low storage is registered after the menu has loaded, so the free-space check must happen
        // when the card is tapped.
        TopicMenuActivity menu = Phone.openTopicMenu().get();
        // 400L << 20 is 419,430,400 bytes, that is 400 MB. Dividing by ShadowStatFs.BLOCK_SIZE
        // turns it into a block count below the 500 MB the app requires.
        int blocks = (int) ((400L << 20) / ShadowStatFs.BLOCK_SIZE);
        // The same count is used for total, free and available blocks, for both the data directory
        // and external storage, so either path reads 400 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);

        Phone.cardTitled(menu, R.id.topic_tv, "Free Moves").findViewById(R.id.item_background_iv).performClick();
        // The tap starts no activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
        String shown = Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog's collected text is passed as the assertion message, so a failure shows what
        // the dialog actually said.
        assertTrue(shown, shown.contains(menu.getString(R.string.memory_size_not_enough_500MB)));
    }
}
