/*
 * Drives logout from the drawer of TopicMenuActivity against an ApiServer shared by the whole
 * class. Each test starts from a personal-phone build marked online, with today's date stored as
 * the last main load and a login row holding an encoded account and name. The test opens the menu
 * and drains the activities started while it loads. It then clicks a drawer entry, confirms the
 * dialog titled with the decoded account, and checks the login row, the stored date and the
 * LoginActivity intent. Finally it starts that LoginActivity and runs the upload service it
 * queues, expecting the raw sensor folder written beforehand to be deleted.
 */
package com.belnezo.spoz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.ApiServer;
import standin.Host;

/** Log out: the drawer's last item clears the login and sends the app back to LoginActivity(DELETE). */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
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
    public void loggedIn() {
        TestApp.personalPhone();
        // The static network flag is set to online before any screen of the test is built.
        BaseApplication.isNetworkConnected = true;
        // A non-empty starting value makes the reset to "" that logout must perform visible to the
        // assertion further down.
        Config.getInstance(RuntimeEnvironment.getApplication()).setLAST_LOADING_MAIN(MyVariable.GatDate());
        LoginDataDB login = new LoginDataDB(RuntimeEnvironment.getApplication());
        // Account and name are stored already encoded and the password is empty; the confirmation
        // dialog is later expected to show the account decoded.
        login.insertData(new LoginData(ApiEncrypt.encryptData("out@mail.example"), "", ApiEncrypt.encryptData("Out"), "1", ""));
        login.close();
    }

    @Test
    public void lastDrawerItemLogsOutToLoginPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted in the shadow application before the menu is built, so the permission is already
        // held while the menu starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        File rawData = new File(app.getFilesDir(), "trainingRawData");
        rawData.mkdirs();
        // A real CSV file inside trainingRawData gives the folder content, so its disappearance at
        // the end shows the whole folder, with its files, was removed.
        Files.write(new File(rawData, "1_1700000555.csv").toPath(), "0.00,1.5,9.8".getBytes(StandardCharsets.UTF_8));
        TopicMenuActivity menu = Robolectric.buildActivity(TopicMenuActivity.class,
                new Intent(app, TopicMenuActivity.class).putExtra("FIRST_OPEN", true)).setup().get();
        // Settled three times so that work posted while the menu starts, and work posted by that
        // work, has run before any click.
        for (int i = 0; i < 3; i++) Host.settle();
        // The empty loop drains the started-activity queue, so the later getNextStartedActivity
        // returns the intent started by logout and not one left over from loading.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens opened while the menu loaded
        }
        menu.findViewById(R.id.menu_iv).performClick();
        RecyclerView drawer = menu.findViewById(R.id.recycler);
        // A RecyclerView binds no view holders until it is measured and laid out; 600 by 3000
        // pixels is tall enough for position 7 to be bound, otherwise
        // findViewHolderForAdapterPosition returns null.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 600, 3000);
        // Position 7 is the logout entry in the drawer's current item order, so adding or removing
        // items before it moves the index.
        drawer.findViewHolderForAdapterPosition(7).itemView.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("out@mail.example", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button before the database
        // and stored date are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new LoginDataDB(app).notLogin());
        assertEquals("", Config.getInstance(app).getLAST_LOADING_MAIN());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("DELETE", false));

        // the login page removes the raw sensor files of the account that left
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        Intent service;
        // Every queued service is drained, but only UploadCSVFilesIntentService is run by hand
        // through Host.runService; the rest are ignored.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(UploadCSVFilesIntentService.class.getName())) Host.runService(service);
        }
        assertFalse(rawData.exists());
    }
}
