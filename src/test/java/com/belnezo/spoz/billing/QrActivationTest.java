/*
 * Checks QR activation from three entry points: the camera ScanActivity, the code typed into
 * TopicMenuActivity's buy dialog, and the QR button on SpozBillingActivity. A code is valid only
 * if the test first registers it with api.addQrCode; any other string is unknown to the server.
 * Each path shows an AlertDialog, and its positive button must be pressed through
 * confirmLatestDialog before the flow goes on. paid() then reads the pack9041 gate from
 * SpozContractDB. setUp grants the camera permission for ScanActivity and inserts a fresh login
 * row.
 */
package com.belnezo.spoz.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.belnezo.spoz.R;
import com.belnezo.spoz.SpozBillingActivity;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.view.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiServer;
import standin.Host;

/** QR activation, scanned (ScanActivity) or typed (buy dialog → BaseActivity.setUploadContract; subscription screen QR button), set_contract paykind 2. */
@RunWith(RobolectricTestRunner.class)
public class QrActivationTest {
    /**
     * Shared by all tests in the class; QR codes added through addQrCode go to this instance.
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
    public void setUp() {
        Host.phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ApiConnection.init(RuntimeEnvironment.getApplication());   // the caller (TopicMenu / SpozBilling, a BaseActivity) did this
        LoginDataDB db = new LoginDataDB(RuntimeEnvironment.getApplication());
        // The nanoTime suffix gives each test its own account, so another test's activation is not
        // counted here.
        db.insertData(new LoginData(ApiEncrypt.encryptData("h2-" + System.nanoTime() + "@example.com"),
                ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("H Two"), "12", ""));
        db.close();
    }

    /**
     * Reads the pack9041 gate value and closes the helper; it is static because it uses no
     * instance state.
     */
    private static int paid() {
        SpozContractDB contracts = new SpozContractDB(RuntimeEnvironment.getApplication());
        int result = contracts.getProductContract("pack9041");
        contracts.close();
        return result;
    }

    /**
     * Acts on ShadowAlertDialog.getLatestDialog, so it must be called after the expected dialog
     * appears and before any other dialog opens. If no dialog was shown, the cast value is null
     * and the click throws.
     */
    private static void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    @Test
    public void scannedValidCodeOpensTheContractAndReturnsToTheMenu() {
        // Registered before the scan, because the server only accepts codes it has been given.
        api.addQrCode("QR-VALID", "pack9041", 6);
        // the subscription screen's QR button (camera) is the caller; it is MyVariable.NowActivity
        Robolectric.buildActivity(SpozBillingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpozBillingActivity.class).putExtra("TopicCode", "pack9041")).setup();
        // Built after the billing screen, so the billing screen already exists when the scanner
        // starts.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals(0, paid());

        // The ZXing Result carries only the text and format; raw bytes and result points are
        // passed as null.
        scan.handleResult(new Result("QR-VALID", null, null, BarcodeFormat.QR_CODE));
        Host.settle();
        confirmLatestDialog();   // "success" → get_member_service

        // The contract appears only after the success dialog is confirmed, not at scan time.
        assertEquals(1, paid());
        for (int i = 0; i < 7; i++) Host.settle();   // 3 s + 3 s to the menu
        // The menu is started from the scanner activity, so that is where the next started intent
        // is read.
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(TopicMenuActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unknownCodeIsRefusedAndNoContractAppears() {
        // scanned
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.handleResult(new Result("QR-UNKNOWN", null, null, BarcodeFormat.QR_CODE));
        Host.settle();
        confirmLatestDialog();   // "fail" closes the scanner
        // Confirming the failure dialog closes the scanner, and no other screen is started.
        assertTrue(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());

        // typed in the buy dialog of the topic menu (HandPutQR → setUploadContract)
        TopicMenuActivity menu = Robolectric.buildActivity(TopicMenuActivity.class).setup().get();
        Host.settle();
        // Calls setUploadContract directly with a new LoginDataDB, skipping the dialog's text
        // field and entering the same upload path with the typed code.
        menu.setUploadContract(new LoginDataDB(menu), "QR-TYPED-UNKNOWN");
        Host.settle();
        // Dismisses the result dialog for the typed unknown code.
        confirmLatestDialog();

        // Neither refused code, scanned or typed, produced a pack9041 contract.
        assertEquals(0, paid());
    }
    /**
     * Clicks the QR button, confirms the first dialog to choose typing, puts the code into
     * et_password and presses the input dialog's positive button. The result dialog is left open
     * for the caller to check and confirm.
     */
    private static void typeOnSubscriptionScreen(SpozBillingActivity billing, String code) {
        billing.findViewById(R.id.QRCode).performClick();
        confirmLatestDialog();   // "type it in"
        // After the first confirmation, the latest dialog is the input dialog with the text field.
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_password)).setText(code);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    @Test
    public void typedCodeOnTheSubscriptionScreenNeedsNoGoogleSignIn() {
        api.addQrCode("QR-TYPED", "pack9041", 6);
        SpozBillingActivity billing = Robolectric.buildActivity(SpozBillingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpozBillingActivity.class).putExtra("TopicCode", "pack9041")).setup().get();
        Host.settle();

        // A wrong code comes first, so the same screen is shown to recover from a failure before
        // it accepts a valid code.
        typeOnSubscriptionScreen(billing, "QR-WRONG");
        assertEquals(billing.getString(R.string.text_fail), shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle());
        confirmLatestDialog();
        assertEquals(0, paid());

        // On the same screen, the registered code now gives a success title; the contract appears
        // only after that dialog is confirmed.
        typeOnSubscriptionScreen(billing, "QR-TYPED");
        assertEquals(billing.getString(R.string.text_success), shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle());
        confirmLatestDialog();   // → get_member_service
        assertEquals(1, paid());
    }
}
