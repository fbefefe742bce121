/*
 * Runs a camera barcode scanner and sends the decoded text, with the stored account, to a billing
 * contract request. The result is shown in a dialog that can only be closed with its confirm
 * button. On success it refreshes member services, then opens TopicMenuActivity after two chained
 * 3-second delays; on failure it closes itself. The IsLock flag, shared by the scan callback, the
 * dialog, the back arrow and onBackPressed, lets only one scan request or exit run at a time. The
 * camera follows the lifecycle: it starts in onResume and stops in onPause.
 */
package com.belnezo.spoz.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanActivity extends Activity implements ZXingScannerView.ResultHandler {

    /**
     * Request code for the camera permission prompt, matched again in onRequestPermissionsResult.
     */
    private final int CameraRequestCode = 1;
    private ZXingScannerView mScannerView;
    // Blocks further scans and back presses while a request or navigation is pending
    private boolean IsLock = false;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qr_scanner);
        // The permission check runs before the scanner view is built, but the view is created
        // either way; a denial only takes effect later, when onRequestPermissionsResult finishes
        // the activity.
        initCatchPermission();
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        ImageView back = (ImageView) findViewById(R.id.back_sa);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsLock)
                    return;
                // The lock is never released on this path, because GoMain ends by finishing the
                // activity.
                IsLock = true;
                GoMain();
            }
        });
        // When Global.IsTOP is false, the back arrow cannot take focus, but its click listener
        // stays attached.
        if (!Global.IsTOP) {
            back.setFocusable(false);
            back.setFocusableInTouchMode(false);
        }
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);
    }

    private void initCatchPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CameraRequestCode);
        }
    }


    @Override
    public void handleResult(Result rawResult) {
        if (IsLock)
            return;
        String data = rawResult.getText();
        // Preview resumes right away, so the scanner keeps decoding; the IsLock check above makes
        // extra results arriving during the request return early.
        mScannerView.resumeCameraPreview(this);
        if (data != null) {
            MyVariable.setStartingRun(this.getString(R.string.wait_connect_server), false,
                    false, ScanActivity.this);
            // The lock is set only after the progress indicator is shown and is released in the
            // result dialog's button handler when the request fails.
            IsLock = true;
            final LoginDataDB loginDataDB = new LoginDataDB(ScanActivity.this);
            // The account comes from LoginDataDB and the scanned text goes in as one argument; all
            // four outcomes route to showResultDialog, and only onRequestSuccess counts as
            // success.
            ApiConnection.setBilling_Contract("", "",
                    loginDataDB.getData().getAccount_Encode(), "", "",
                    "", "", data, "2", MyVariable.getSysLanguage(),
                    "", new ApiConnection.OnSetBilling_Contract() {
                        @Override
                        public void onRequestSuccess() {
                            showResultDialog(true, getString(R.string.open_course_success), loginDataDB);
                        }

                        @Override
                        public void onRequestRepeat(String error_msg) {
                            showResultDialog(false, error_msg, loginDataDB);
                        }

                        @Override
                        public void onRequestFail(String error_msg) {
                            showResultDialog(false, error_msg, loginDataDB);
                        }

                        @Override
                        public void onNetworkOrServerFailed(String error_msg) {
                            showResultDialog(false, error_msg, loginDataDB);
                        }
                    });
        } else {
            // The lock is not set on this branch, and the null LoginDataDB is never read because
            // res is false.
            showResultDialog(false, getString(R.string.scanFail), null);
        }

    }

    /**
     * Because the dialog cannot be cancelled, its confirm button is the only way forward: success
     * moves on to getContract, and failure closes the progress indicator, releases the lock and
     * finishes the activity.
     */
    private void showResultDialog(final boolean res, String btn_msg, final LoginDataDB loginDataDB) {
        String title = this.getString(R.string.text_success);
        if (!res)
            title = this.getString(R.string.text_fail);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(btn_msg)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(R.string.member_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (res) {
                            getContract(loginDataDB);
                        } else {
                            MyVariable.setCompletingRun();
                            IsLock = false;
                            finish();
                        }

                    }
                });
        builder.show();
    }

    private void getContract(LoginDataDB loginDataDB) {
        Config config = Config.getInstance(this);
        // Each of the three callbacks calls SuccessfulContractUpdate, so navigation goes ahead
        // whether or not the member service fetch returns data.
        ApiConnection.get_member_service(loginDataDB.getData().getAccount_Encode(),
                config, new ApiConnection.OnGetMemberServiceListener() {
                    @Override
                    public void onResponse(ArrayList<ExerciseServiceData> data) {
                        SuccessfulContractUpdate();
                    }

                    @Override
                    public void onNoData() {
                        SuccessfulContractUpdate();
                    }

                    @Override
                    public void onFailure() {
                        SuccessfulContractUpdate();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CameraRequestCode: {
                // An empty grantResults array counts as a denial, so the activity closes without a
                // camera.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so decoded frames reach handleResult after
        // every resume.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera stops on every pause and restarts in onResume.
        mScannerView.stopCamera();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a request, dialog or navigation is pending.
        if (IsLock)
            return;
        this.finish();
        super.onBackPressed();
    }

    public void SuccessfulContractUpdate() {
        // The no-argument Handler posts to the Looper of the calling thread; after 3000 ms it
        // calls GoMain, which adds a second 3000 ms wait, so TopicMenuActivity opens about 6
        // seconds after the member-service callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GoMain();
            }
        }, 3000L);
    }

    public void GoMain() {
        // setCompletingRun is called both here and inside the delayed task, so the indicator is
        // closed right away and again just before navigation.
        MyVariable.setCompletingRun();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MyVariable.setCompletingRun();
                startActivity(new Intent(ScanActivity.this, TopicMenuActivity.class));
                finish();
            }
        }, 3000L);
    }
}
