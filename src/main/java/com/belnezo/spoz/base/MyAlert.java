/*
 * Builds and shows the app's modal dialogs. Plain AlertDialogs cover network, download, permission
 * and login prompts, and custom layouts cover Bluetooth binding, number pickers, billing choices
 * and confirmations. Most dialogs are non-cancelable, so they end only through their buttons,
 * which navigate to settings, login or menu screens, finish the Activity, or report back through
 * one of the nested listener interfaces. Several builders record their dialog in the static
 * myDialog so closeAlertDialog can dismiss it later; the ranking dialog is kept apart in
 * myRankDialog, with a Handler that closes it through closeRankAlertDialog after 60 seconds. The
 * static onDialogClickListener is shared by the account-sync and switch-user dialogs, so
 * setOnDialogClickListener must run before their buttons are pressed, and each method that builds
 * inside runOnUiThread first checks isFinishing.
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.MenuActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

public class MyAlert {
    /**
     * Request code 2, passed to startActivityForResult by showMissingLocationDialog so the calling
     * Activity's onActivityResult can tell the return from location settings apart from other
     * results.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 0x02;
    /**
     * myDialog holds the last dialog recorded by the builders that assign it and is read by
     * closeAlertDialog; myRankDialog holds only the ranking dialog from showFinalistsMessage and
     * is read by closeRankAlertDialog. Several button handlers set myDialog back to null, so a
     * later close does not touch a dialog that is already gone.
     */
    private static AlertDialog myDialog, myRankDialog;
    /**
     * Created in showFinalistsMessage on the calling thread's Looper; it carries the pending
     * auto-close and is set to null whenever that close is cancelled by a button or runs.
     */
    private static Handler myHandler;
    /**
     * Shared callback for showAccountSynchronizeFinish, showAccountNeedSynchronize and
     * showWhetherToSwitchUser; it stays set until replaced, so each of these dialogs reports to
     * whatever listener was set last.
     */
    private static OnDialogClickListener onDialogClickListener;
    /**
     * Posted 60 seconds after the ranking dialog opens; because it goes through
     * closeRankAlertDialog, running it also clears the handler, so no stale close is left queued.
     */
    private static Runnable autoCloseDialog = new Runnable() {
        @Override
        public void run() {
            closeRankAlertDialog();
        }
    };

    /**
     * Choice reported through OnDialogBillingClickListener: showBillingType maps its three buttons
     * one to one onto these values, while showFinalistsMessage reports Cancel from its
     * view-ranking button.
     */
    public enum QRCodeBilling {
        Cancel, ScanQR, HandPutQR
    }


    /**
     * 記憶體空間不足
     * */
    public static void showMemorySizeNotEnough(final Activity activity,  final  DialogInterface.OnClickListener listener){
        // Skipping a finishing Activity avoids attaching a dialog window to one that is being torn
        // down; runOnUiThread lets worker-thread callers use this, and it runs at once when
        // already on the main thread.
        if(!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Not cancelable and never stored in myDialog, so only the single button,
                    // handled by the caller's listener, closes it; closeAlertDialog cannot reach
                    // it.
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(activity.getString(R.string.memory_size_not_enough_500MB))
                            .setPositiveButton(activity.getString(R.string.yes), listener)
                            .show();
                }
            });
        }
    }

    /**
     * 下載失敗 請重試
     * */
    public static void showDownloadFailed(final Activity activity,  final  DialogInterface.OnClickListener listener){
        // Same guard-then-post pattern as the memory alert; what happens after the single button
        // is left entirely to the caller's listener.
        if(!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(activity.getString(R.string.download_failed_Please_try_again))
                            .setPositiveButton(activity.getString(R.string.yes), listener)
                            .show();
                }
            });
        }
    }


    /*
     * 網路不穩 無法下載
     * */
    public static void showNetworkUnstable(final Activity activity,  final  DialogInterface.OnClickListener listener){
        // Same shape as showDownloadFailed with a different message resource; the listener may be
        // null, in which case the button only closes the dialog.
        if(!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(activity.getString(R.string.network_unstable_unable_to_download))
                            .setPositiveButton(activity.getString(R.string.yes), listener)
                            .show();
                }
            });
        }
    }

    /*
    * TOP服務異常
    * */
    public static void showTOPServiceException(final Activity activity,  final  DialogInterface.OnClickListener listener){
        if(!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The message is a fixed literal rather than a string resource, so it stays
                    // the same whatever locale the app runs in.
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage("授權服務異常，請聯絡廠商")
                            .setPositiveButton(activity.getString(R.string.ok), listener)
                            .show();
                }
            });
        }
    }


    /*
     * 顯示訊息，只有確定按鈕
     * */
    public static void showDalritoAddUser(final Activity activity, final String msg,  final  DialogInterface.OnClickListener listener){
        // Generic one-button message: the caller supplies both the text and the OK handler, and
        // the dialog is not recorded for closeAlertDialog.
        if(!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(msg)
                            .setPositiveButton(activity.getString(R.string.ok), listener)
                            .show();
                }
            });
        }
    }

    /*
     * 開通服務失敗
     * */
    public static void showTOPServiceOpened(final Activity activity, final String message,  final  DialogInterface.OnClickListener listener
            ,final  DialogInterface.OnClickListener cancelListener){
        if(!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Retry is the positive button and cancel the neutral one, both handled by the
                    // caller; the title and button labels are literals, while the message comes
                    // from the caller.
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setTitle("開通失敗")
                            .setMessage(message)
                            .setPositiveButton("重試", listener)
                            .setNeutralButton("取消", cancelListener)
                            .show();
                }
            });
        }
    }


    /**
     * 提醒連線網路，可前往WiFi設定
     */
    public static void showNoNetworkAlertPoints(final Context mContext) {
        // Not guarded by isFinishing and not posted to the main thread, so it must be called on
        // the UI thread with a live Activity context. Both buttons clear myDialog; only the
        // positive one goes on to open the system Wi-Fi settings.
        myDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(mContext.getString(R.string.please_connect_to_the_internet))
                .setNegativeButton(mContext.getString(R.string.skip), new Dialog.OnClickListener() {

                    // Clearing the reference keeps closeAlertDialog from acting on a dialog the
                    // button already dismissed.
                    public void onClick(DialogInterface dialog, int which) {
                        myDialog = null;
                    }
                })
                .setPositiveButton(mContext.getString(R.string.yes), new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        myDialog = null;
                        // The Wi-Fi settings screen is started from the dialog's context; the
                        // current screen stays underneath and resumes when the user returns.
                        mContext
                                .startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }).show();

    }

    /**
     * 提醒連線網路，可前往WiFi設定
     */
    public static void showNoNetworkAlert(final Context mContext) {
        // Same flow as showNoNetworkAlertPoints, differing only in the
        // please_connect_to_the_internet2 message.
        myDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setMessage(mContext.getString(R.string.please_connect_to_the_internet2))
                .setNegativeButton(mContext.getString(R.string.skip), new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        myDialog = null;

                    }
                })
                .setPositiveButton(mContext.getString(R.string.yes), new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        myDialog = null;
                        mContext
                                .startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }).show();

    }


    public static void showNoNetworkDownloadVideoAlert(Context context) {
        // The cast makes an Activity context a precondition: any other Context fails here with a
        // ClassCastException before the dialog is built, while a null context simply shows
        // nothing.
        if (context != null && !((Activity) context).isFinishing()) {
            myDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setMessage(context.getString(R.string.please_connect_to_the_internet_download_video))
                    .setPositiveButton(context.getString(R.string.yes), new Dialog.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            myDialog = null;
                        }
                    }).show();
        }

    }


    public static void showNoNetworkInWebViewAlert(Context context) {
        // Informational only: the single button just clears myDialog, and no navigation or
        // callback follows.
        myDialog = new AlertDialog.Builder(context).setCancelable(false)
                .setMessage(context.getString(R.string.please_connect_to_the_internet_webview))
                .setPositiveButton(context.getString(R.string.yes), new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        myDialog = null;
                    }
                }).show();
    }




    /**
     * 提醒重新下載影片，並返回選單
     */
    public static void showDownloadAlert(final Activity mActivity) {



        // The target menu depends on Global.InDevelopment; finishing this Activity afterwards
        // keeps Back from returning to the screen that raised the alert.
        myDialog = new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(mActivity.getString(R.string.video_download_again))
                .setPositiveButton(mActivity.getString(R.string.yes), new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myDialog = null;
                        if (Global.InDevelopment) {
                            mActivity.startActivity(new Intent(mActivity, TopicMenuActivity.class));
                        } else {
                            mActivity.startActivity(new Intent(mActivity, MenuActivity.class));
                        }
                        // Finish runs after startActivity, so the menu is already requested when
                        // this screen leaves the back stack.
                        mActivity.finish();
                    }
                }).show();


    }

    /**
     * 影片無法播放，返回選單
     */
    public static void showCannotPlayAlert(final Activity mActivity) {
        // Same flow as showDownloadAlert, but Parameter.setCloseDailyTask runs before the menu is
        // started.
        myDialog = new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(
                        mActivity.getString(R.string.video_cannot_play))
                .setPositiveButton(mActivity.getString(R.string.yes), new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog,int which) {
                        // Called first in the handler, before myDialog is cleared and before the
                        // menu Activity is requested.
                        Parameter.setCloseDailyTask();
                        myDialog = null;
                        if(Global.InDevelopment){
                            mActivity.startActivity(new Intent(mActivity, TopicMenuActivity.class));
                        }else{
                            mActivity.startActivity(new Intent(mActivity, MenuActivity.class));
                        }

                        mActivity.finish();
                    }
                }).show();
    }


    /**
     * 顯示缺少權限彈出框
     */
    public static void showMissingPermissionDialog(final Activity mActivity) {
        // Cancelable by default, so Back or an outside tap closes it without either action; exit
        // finishes the Activity, and the settings button opens this app's details page.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.help));
        builder.setMessage(mActivity.getString(R.string.missing_permission));
        // 拒絕, 退出應用
        builder.setNegativeButton(mActivity.getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only this Activity is finished; other Activities in the task are not touched
                // here.
                mActivity.finish();
            }
        });
        builder.setPositiveButton(mActivity.getString(R.string.android_setting), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings(mActivity);
            }
        });

        builder.show();
    }

    /**
     * 啟動應用的設定
     */
    public static void startAppSettings(Activity activity) {
        // The package: URI selects this app's own details page in system settings: for a package
        // name p, the data is package:p.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // Under Global.IsTOP or Global.IsOTT the return is delivered to the Activity's
        // onActivityResult with BaseActivity.GO_APPLICATION_DETAILS_SETTINGS; otherwise no result
        // is requested and the caller gets no notice of the return.
        if(Global.IsTOP || Global.IsOTT){
            activity.startActivityForResult(intent, BaseActivity.GO_APPLICATION_DETAILS_SETTINGS);
        }else{
            activity.startActivity(intent);
        }

    }

    /**
     * 顯示缺少藍牙定位權限彈出框
     */
    public static void showMissingLocationPermissionDialog(final Activity mActivity) {
        // Skip does not exit: it only shows a short toast, and the Activity keeps running without
        // the location permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.help));
        builder.setMessage(mActivity.getString(R.string.missing_location_permission));
        // 略過, 提示藍牙無法連線
        builder.setNegativeButton(mActivity.getString(R.string.skip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(mActivity, mActivity.getString(R.string.missing_location_permission_bluetooth_not_connect), Toast.LENGTH_SHORT).show();
            }
        });
        builder.setPositiveButton(mActivity.getString(R.string.android_setting), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shares startAppSettings with showMissingPermissionDialog, so the same
                // result-or-not rule for Global.IsTOP and Global.IsOTT applies.
                startAppSettings(mActivity);
            }
        });

        builder.show();
    }


    /**
     * 提示開啟定位設定
     */
    public static void showMissingLocationDialog(final Activity mActivity) {
        // Cancelable like the other permission prompts; cancel has an empty handler and only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.help));
        builder.setMessage(mActivity.getString(R.string.please_setting_open_positioning));
        builder.setNegativeButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); //直接跳轉到位置訊息開啟介面
                // The result returns with REQUEST_CODE_LOCATION_SETTINGS, so the Activity can
                // check the location setting again in onActivityResult.
                mActivity.startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
            }
        });

        builder.show();
    }


    /**
     * 只能登入之後訪問資料
     */
    public static void showNeedLoginAlert(final Activity mActivity) {
        // Login starts LoginActivity and then finishes this Activity; skip only clears myDialog
        // and leaves the user on the current screen.
        myDialog = new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(mActivity.getString(R.string.please_login))
                .setPositiveButton(mActivity.getString(R.string.yes), new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        myDialog = null;
                        mActivity.startActivity(new Intent(mActivity,
                                LoginActivity.class));
                        mActivity.finish();
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.skip), new Dialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myDialog = null;
                    }
                }).show();
    }

    /**
     * 有關閉視窗的提醒訊息
     */
    public static void showUnfinishedFeatures(final Activity mActivity) {
        // Single OK button that only clears myDialog; nothing is reported back to the caller.
        myDialog = new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setMessage(mActivity.getString(R.string.in_production))
                .setPositiveButton(mActivity.getString(R.string.ok), new Dialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        myDialog = null;

                    }
                }).show();

    }


    /**
     * 藍牙配對異常
     */
    public static void showPairBLEError(final Activity mActivity, final String errorMsg,final DialogInterface.OnClickListener listener) {
        // The caller's listener is the only button handler, so pressing it does not clear
        // myDialog; closeAlertDialog then finds the dialog no longer showing and does nothing.
        if(!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    myDialog = new AlertDialog.Builder(mActivity)
                            .setCancelable(false)
                            .setMessage(errorMsg)
                            .setPositiveButton(mActivity.getString(R.string.yes), listener).show();
                }
            });
        }
    }






    /**
     * Cancelable, unlike most dialogs here, so Back can close it without the listener being
     * called.
     */
    public static void showContractMessage(final Activity mActivity, final String msg, final  DialogInterface.OnClickListener listener) {
        if(!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    myDialog = new AlertDialog.Builder(mActivity)
                            .setMessage(msg)
                            .setPositiveButton(mActivity.getString(R.string.member_confirm), listener)
                            .show();
                    // On Global.IsTOP or Global.IsOTT builds, a show listener makes the positive
                    // button focusable, including in touch mode, and requests focus for it; it
                    // looks the button up through the static myDialog.
                    if(Global.IsTOP || Global.IsOTT) {
                        myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button message = myDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                message.setFocusable(true);
                                message.setFocusableInTouchMode(true);
                                message.requestFocus();
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * 藍牙連結訊息
     */
    public static  void setBindBleMessage(final Activity mActivity, final String title, final String msg, final View.OnClickListener listener) {
        // The caller's View.OnClickListener goes on the OK button of a custom layout; the dialog
        // is not cancelable and no code here dismisses it, so the listener or a later
        // closeAlertDialog has to close it.
        if(!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    View bindMessageView = LayoutInflater.from(mActivity).inflate(R.layout.bluetooth_bind_message, null);
                    Button bindMessage = bindMessageView.findViewById(R.id.ok_btn);
                    bindMessage.setOnClickListener(listener);
                    TextView bindTitle = (TextView) bindMessageView.findViewById(R.id.bindTitle);
                    bindTitle.setText(title);
                    TextView bindMsg = (TextView) bindMessageView.findViewById(R.id.bindMsg);
                    bindMsg.setText(msg);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.FullWidthDialogStyle);
                    builder.setView(bindMessageView).setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Recorded after show so closeAlertDialog can dismiss it from the caller's
                    // button handler or elsewhere.
                    myDialog = dialog;
                }
            });
        }
    }

    /**
     * 解除连结
     */
    public static  void showUnbindBleMessage(final Activity mActivity, final String msg, final View.OnClickListener listenerOk, final View.OnClickListener listenerNo) {
        // Two-button variant: each button runs only its caller listener, and as with
        // setBindBleMessage the dialog stays open until the caller closes it, for example through
        // closeAlertDialog.
        if(!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    View bindMessageView = LayoutInflater.from(mActivity).inflate(R.layout.bluetooth_unbind_message, null);
                    Button no_btn = (Button) bindMessageView.findViewById(R.id.no_btn);
                    no_btn.setOnClickListener(listenerNo);
                    Button ok_btn = (Button) bindMessageView.findViewById(R.id.ok_btn);
                    ok_btn.setOnClickListener(listenerOk);
                    TextView unbindMsg = (TextView) bindMessageView.findViewById(R.id.unbindMsg);
                    unbindMsg.setText(msg);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.FullWidthDialogStyle);
                    builder.setView(bindMessageView).setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Stored in the same myDialog slot as the other alerts, so showing another
                    // recorded dialog afterwards leaves this one out of closeAlertDialog's reach.
                    myDialog = dialog;
                }
            });
        }
    }




    /**
     * Result of the picker and hand-entered dialogs: isOk separates confirm from cancel, and txt
     * carries the chosen or typed text, which is empty on cancel.
     */
    public interface OnDialogHandPutClickListener {
        public abstract void onDialogClick(boolean isOk, String txt);
    }






    /**
     * Shows a single NumberPicker over strings, starting at index value. strings needs at least
     * one entry, because the picker's maximum is strings.length - 1, and each entry must parse as
     * an int for the enter button to work. The unit text passes through Html.fromHtml, so it may
     * contain markup.
     */
    public static void showOnePickerDialog(Activity activity, final Config config, String title, final String[] strings
                                    , int value, String unit, String cancelString, String enterString, final OnDialogHandPutClickListener listener) {
        if(!activity.isFinishing()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundSmallDialogStyle).create();
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_picker1_setting, null);

            TextView txtTitle = view.findViewById(R.id.txtTitle);
            TextView txtDate = view.findViewById(R.id.txtDate);
            final NumberPicker pickerDecade = (NumberPicker) view.findViewById(R.id.picker1);
            TextView txtUnit = (TextView) view.findViewById(R.id.unit_tv);
            final TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
            final TextView enter_tv = (TextView) view.findViewById(R.id.enter_tv);

            txtTitle.setText(title);
            // The date line comes from MyVariable.GatDate and is the same in both picker dialogs.
            txtDate.setText(MyVariable.GatDate());
            txtUnit.setText(Html.fromHtml(unit));
            cancel_tv.setText(cancelString);
            enter_tv.setText(enterString);

            // The range 0..length-1 is set before the labels, so picker index i shows strings[i];
            // for example strings {"100","200","300"} with value 1 opens on 200.
            pickerDecade.setMinValue(0);
            pickerDecade.setMaxValue(strings.length - 1);
            pickerDecade.setDisplayedValues(strings);
            pickerDecade.setValue(value);
            // No wrap-around: scrolling stops at the first and the last label.
            pickerDecade.setWrapSelectorWheel(false);
            // Blocks focus from reaching the picker's inner text field, so values change by
            // scrolling or keys rather than by typing.
            pickerDecade.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            pickerDecade.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                }
            });

            // On Global.IsTOP or Global.IsOTT builds, the picker and both text buttons show the
            // focused_on_image_view background while focused and a transparent one otherwise, and
            // the picker takes focus as soon as the dialog shows.
            if(Global.IsTOP || Global.IsOTT){
                pickerDecade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            pickerDecade.setBackgroundResource(R.drawable.focused_on_image_view);
                        } else {
                            pickerDecade.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }

                });

                cancel_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            cancel_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                        } else {
                            cancel_tv.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                });

                enter_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            enter_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                        } else {
                            enter_tv.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                });

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        pickerDecade.requestFocus();
                    }
                });
            }

            // The view is attached before show; the click handlers below are set right after show,
            // still on this thread and before any click can be delivered.
            alertDialog.setView(view);
            alertDialog.setCancelable(false);
            alertDialog.show();

            // Cancel closes without calling the listener, so callers hear back only when the user
            // confirms.
            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            enter_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label itself, not its index, is parsed and stored: with strings
                    // {"100","200","300"} and the picker on index 2, setParamWeekGoalCal receives
                    // 300 and the listener gets "300". A label that is not a decimal integer makes
                    // Integer.valueOf throw NumberFormatException before the dialog closes.
                    String weekGoalCal = strings[pickerDecade.getValue()];
                    config.setParamWeekGoalCal(Integer.valueOf(weekGoalCal));
                    // The dialog is closed before the callback, so the listener may open another
                    // dialog without stacking it on this one.
                    alertDialog.cancel();
                    listener.onDialogClick(true, weekGoalCal);
                }
            });
        }
    }


    /**
     * Three pickers whose selected labels are joined into one string; each array needs at least
     * one entry, and value1 to value3 are the starting indexes. Unlike showOnePickerDialog,
     * nothing is stored in Config and cancel also reports back.
     */
    public static void showTwoPickerDialog(Activity activity, String title, final String[] strings1, final String[] strings2, final String[] strings3, int value1, int value2, int value3, String cancelString, String enterString, final OnDialogHandPutClickListener listener) {
        if(!activity.isFinishing()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundSmallDialogStyle).create();
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_picker2_setting, null);

            TextView txtTitle = view.findViewById(R.id.txtTitle);
            TextView txtDate = view.findViewById(R.id.txtDate);
            final NumberPicker picker1 = view.findViewById(R.id.picker1);
            final NumberPicker picker2 = view.findViewById(R.id.picker2);
            final NumberPicker picker3 = view.findViewById(R.id.picker3);
            TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
            TextView enter_tv = (TextView) view.findViewById(R.id.enter_tv);

            txtTitle.setText(title);
            txtDate.setText(MyVariable.GatDate());
            cancel_tv.setText(cancelString);
            enter_tv.setText(enterString);

            // Each of the three pickers is set up the same way: range 0..length-1, then labels,
            // start index, no wrap, and inner text focus blocked.
            picker1.setMinValue(0);
            picker1.setMaxValue(strings1.length - 1);
            picker1.setDisplayedValues(strings1);
            picker1.setValue(value1);
            picker1.setWrapSelectorWheel(false);
            picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                }
            });
            picker2.setMinValue(0);
            picker2.setMaxValue(strings2.length - 1);
            picker2.setDisplayedValues(strings2);
            picker2.setValue(value2);
            picker2.setWrapSelectorWheel(false);
            picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                }
            });
            picker3.setMinValue(0);
            picker3.setMaxValue(strings3.length - 1);
            picker3.setDisplayedValues(strings3);
            picker3.setValue(value3);
            picker3.setWrapSelectorWheel(false);
            picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                }
            });


            // No focus handling here for Global.IsTOP or Global.IsOTT, unlike the one-picker
            // dialog; focus follows the layout's defaults.
            alertDialog.setView(view);
            alertDialog.setCancelable(false);
            alertDialog.show();

            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    // Reports false with an empty string, so callers can tell a cancel from a
                    // confirmed choice.
                    listener.onDialogClick(false, "");
                }
            });

            enter_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plain concatenation with no separator: labels "1", "2" and "5" give "125",
                    // so any separator has to be part of the labels themselves.
                    String weekGoalCal = strings1[picker1.getValue()] + strings2[picker2.getValue()] + strings3[picker3.getValue()];
                    alertDialog.cancel();
                    listener.onDialogClick(true, weekGoalCal);
                }
            });

            // Stored so closeAlertDialog can dismiss it; the one-picker dialog is not stored.
            myDialog = alertDialog;
        }
    }








    /**
     * Reports which billing button was pressed, together with the pressed view.
     */
    public interface OnDialogBillingClickListener {
        public abstract void onDialogClick(View view, QRCodeBilling billing);
    }

    /**
     * Shows the ranking dialog and schedules autoCloseDialog after 60000 ms, or 60 seconds, unless
     * a button closes it first. The new Handler binds to the calling thread's Looper, so this must
     * be called on a thread that has one, normally the main thread.
     */
    public static void showFinalistsMessage(Activity activity, String message, final OnDialogBillingClickListener listener) {
        if(!activity.isFinishing()) {
            myHandler = new Handler();
            final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_purchase_way, null);

            TextView title = (TextView) view.findViewById(R.id.title_tv);
            title.setText(R.string.Get_Ranking_Finalists);
            TextView txt_msg = (TextView) view.findViewById(R.id.dialog_message);
            txt_msg.setText(message);
            TextView cancel_tv = (TextView) view.findViewById(R.id.dialog_cancel);
            TextView handput_tv = (TextView) view.findViewById(R.id.dialog_hand_put);
            TextView scan_tv = (TextView) view.findViewById(R.id.dialog_scan_qr);
            // On Global.IsTOP or Global.IsOTT builds only the scan view stays visible, labelled
            // with Daily_Next_OK; it just closes the dialog without calling listener, and it
            // receives focus once the dialog shows.
            if (Global.IsTOP || Global.IsOTT) {
                cancel_tv.setVisibility(View.INVISIBLE);
                handput_tv.setVisibility(View.INVISIBLE);
                scan_tv.setText(R.string.Daily_Next_OK);
                scan_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the pending callback before closing keeps the timer from later
                        // cancelling a newer dialog that has taken over myRankDialog.
                        myHandler.removeCallbacks(autoCloseDialog);
                        myHandler =null;
                        alertDialog.cancel();
                    }
                });
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        scan_tv.requestFocus();
                    }
                });

            } else {
                // On other builds cancel and view-ranking are both shown and made non-focusable;
                // only view-ranking calls listener, and it reports QRCodeBilling.Cancel.
                handput_tv.setVisibility(View.INVISIBLE);
                cancel_tv.setText(R.string.cancel);
                scan_tv.setText(R.string.View_Ranking);
                scan_tv.setFocusable(false);
                cancel_tv.setFocusable(false);
                cancel_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myHandler.removeCallbacks(autoCloseDialog);
                        myHandler =null;
                        alertDialog.cancel();
                    }
                });
                scan_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myHandler.removeCallbacks(autoCloseDialog);
                        myHandler =null;
                        alertDialog.cancel();
                        if (listener != null) {
                            listener.onDialogClick(v, QRCodeBilling.Cancel);
                        }
                    }
                });
            }



            alertDialog.setView(view);
            alertDialog.setCancelable(false);
            alertDialog.show();

            // Stored before the timer is posted, so closeRankAlertDialog finds it when the
            // 60-second delay runs out.
            myRankDialog = alertDialog;
            // Calling this again replaces myHandler with a fresh Handler; the auto-close queued on
            // the earlier one stays there.
            myHandler.postDelayed(autoCloseDialog, 60000);
        }
    }

    /**
     * 選擇售價方案
     */
    public static void showBillingType(Activity activity, final OnDialogBillingClickListener listener) {
        // Purchase-choice dialog on the same layout as the ranking dialog with all three buttons
        // in use; each one closes the dialog before reporting its QRCodeBilling value, and a null
        // listener just closes it.
        if(!activity.isFinishing()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_purchase_way, null);

            TextView title = (TextView) view.findViewById(R.id.title_tv);
            title.setText(R.string.textBuy);
            TextView msg = (TextView) view.findViewById(R.id.dialog_message);
            msg.setText(R.string.text_qrcode_open_msg);

            TextView cancel_tv = (TextView) view.findViewById(R.id.dialog_cancel);
            cancel_tv.setText(R.string.text_qrcode_open_negative);
            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    if (listener != null) {
                        listener.onDialogClick(v, QRCodeBilling.Cancel);
                    }
                }
            });
            TextView handput_tv = (TextView) view.findViewById(R.id.dialog_hand_put);
            handput_tv.setText(R.string.text_qrcode_open_positive_QRCode);
            handput_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    if (listener != null) {
                        listener.onDialogClick(v, QRCodeBilling.HandPutQR);
                    }
                }
            });
            TextView scan_tv = (TextView) view.findViewById(R.id.dialog_scan_qr);
            scan_tv.setText(R.string.text_qrcode_open_neutral);
            scan_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    if (listener != null) {
                        listener.onDialogClick(v, QRCodeBilling.ScanQR);
                    }
                }
            });
            // This check reads only Global.IsTOP, not Global.IsOTT, so on other builds all three
            // buttons are made non-focusable.
            if (!Global.IsTOP) {
                cancel_tv.setFocusable(false);
                handput_tv.setFocusable(false);
                scan_tv.setFocusable(false);
            }
            alertDialog.setView(view);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }


    /**
     * 手動輸入QR-code號碼
     */
    public static void showHandPutQRCode(Activity activity, final OnDialogHandPutClickListener listener) {
        // Reuses the dialog_logout layout: its password field becomes a plain text field for the
        // QR-code number, and the eye toggle is hidden.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_logout, null);
        final EditText et_password = (EditText) view.findViewById(R.id.et_password);
        // TYPE_CLASS_TEXT with no password variation shows the typed characters instead of masking
        // them.
        et_password.setInputType(InputType.TYPE_CLASS_TEXT);
        et_password.setHint(R.string.text_qrcode_open_hint);
        ((ImageView) view.findViewById(R.id.iv_eye)).setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // AlertDialog buttons dismiss the dialog by themselves; confirm passes the raw text, which
        // may be empty, and the negative button reports false with an empty string.
        builder.setMessage(R.string.text_qrcode_open_positive_QRCode).setCancelable(false)
                .setView(view)
                .setPositiveButton(activity.getResources().getString(R.string.member_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogClick(true, et_password.getText().toString());
                        }
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.text_qrcode_open_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogClick(false, "");
                        }
                    }
                });
        // Not guarded by isFinishing and not stored in myDialog, so it must be called on the main
        // thread with a live Activity.
        builder.create().show();
    }


    /**
     * 錯誤訊息提示
     */
    public static void showErrorMessage(Activity activity, String title, String message) {
        // A single-button notice that only closes itself; nothing is reported back, and it is not
        // stored for closeAlertDialog.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_synchronize_finish, null);
        TextView txt_title = view.findViewById(R.id.title_tv);
        txt_title.setText(title);
        TextView txt_msg = view.findViewById(R.id.dialog_message);
        txt_msg.setText(message);
        TextView goNext_tv = view.findViewById(R.id.dialog_goNext);
        goNext_tv.setText(R.string.Daily_Next_OK);
        goNext_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Must be set before the account-sync or switch-user dialogs are answered; the static field
     * keeps the listener, and whatever it refers to, alive until it is replaced, and setting null
     * makes those dialogs close without a callback.
     */
    public static void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        MyAlert.onDialogClickListener = onDialogClickListener;
    }

    /**
     * 帳號同步完成訊息提示
     */
    public static void showAccountSynchronizeFinish(Activity activity, String title, String message) {
        // Same layout and single button as showErrorMessage, but the button also reports true to
        // the shared onDialogClickListener after closing.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_synchronize_finish, null);
        TextView txt_title = view.findViewById(R.id.title_tv);
        txt_title.setText(title);
        TextView txt_msg = view.findViewById(R.id.dialog_message);
        txt_msg.setText(message);
        TextView goNext_tv = view.findViewById(R.id.dialog_goNext);
        goNext_tv.setText(R.string.Daily_Next_OK);
        goNext_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(v, true);
                }
            }
        });
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Yes/no prompt on dialog_common: agree reports true and cancel reports false, both through
     * the shared onDialogClickListener and both after the dialog is closed.
     */
    public static void showAccountNeedSynchronize(Activity activity, String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);

        TextView title_tv = view.findViewById(R.id.title_tv);
        title_tv.setText(title);
        TextView message_tv = view.findViewById(R.id.dialog_message);
        message_tv.setText(message);
        TextView cancel_tv = view.findViewById(R.id.dialog_cancel);
        cancel_tv.setText(R.string.Daily_Next_No);
        TextView agree_tv = view.findViewById(R.id.dialog_agree);
        agree_tv.setText(R.string.Daily_Next_OK);
        agree_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(v, true);
                }
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(v, false);
                }
            }
        });
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Shared shape for the two-choice callbacks: isOk is true for the agree or confirm view and
     * false for cancel.
     */
    public interface OnDialogClickListener {
        public abstract void onDialogClick(View view, boolean isOk);
    }

    /**
     * Built on the main thread like the plain alerts; the answer goes to the static
     * onDialogClickListener, not to a parameter.
     */
    public static void showWhetherToSwitchUser(Activity mAct, String userName) {
       if(!mAct.isFinishing()) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    final AlertDialog alertDialog = new AlertDialog.Builder(mAct, R.style.FullNoBackgroundDialogStyle).create();
                    View view = LayoutInflater.from(mAct).inflate(R.layout.dialog_common, null);

                    TextView title_tv = view.findViewById(R.id.title_tv);
                    title_tv.setText(mAct.getString(R.string.textSwitchUserTitle));
                    TextView message_tv = view.findViewById(R.id.dialog_message);
                    // String.replace swaps each literal occurrence of $%d for userName without any
                    // format parsing, so only the placeholder text changes and the rest of the
                    // resource is kept.
                    message_tv.setText(mAct.getString(R.string.textSwitchUserMsg).replace("$%d", userName));
                    TextView cancel_tv = view.findViewById(R.id.dialog_cancel);
                    cancel_tv.setText(R.string.text_qrcode_open_negative);
                    TextView agree_tv = view.findViewById(R.id.dialog_agree);
                    agree_tv.setText(R.string.Daily_Next_OK);
                    agree_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                            if (onDialogClickListener != null) {
                                onDialogClickListener.onDialogClick(v, true);
                            }
                        }
                    });
                    cancel_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                            if (onDialogClickListener != null) {
                                onDialogClickListener.onDialogClick(v, false);
                            }
                        }
                    });
                    alertDialog.setView(view);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            });
       }

    }

    /**
     * One-button variant of dialog_common: the cancel view is INVISIBLE rather than GONE, so it
     * keeps its space in the layout, and msgGravity, for example a Gravity constant, positions the
     * message text.
     */
    public static void showCommonOneOptionsAlert(Activity mAct, String title, String msg, String enter_text, int msgGravity, OnDialogClickListener listener) {
        if(!mAct.isFinishing()) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    final AlertDialog alertDialog = new AlertDialog.Builder(mAct, R.style.FullNoBackgroundDialogStyle).create();
                    View view = LayoutInflater.from(mAct).inflate(R.layout.dialog_common, null);

                    TextView title_tv = view.findViewById(R.id.title_tv);
                    title_tv.setText(title);
                    TextView message_tv = view.findViewById(R.id.dialog_message);
                    message_tv.setText(msg);
                    message_tv.setGravity(msgGravity);
                    TextView agree_tv = view.findViewById(R.id.dialog_agree);
                    agree_tv.setText(enter_text);
                    TextView cancel_tv = view.findViewById(R.id.dialog_cancel);
                    cancel_tv.setVisibility(View.INVISIBLE);
                    agree_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                            if (listener != null) {
                                listener.onDialogClick(v, true);
                            }
                        }
                    });
                    alertDialog.setView(view);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            });
        }
    }


    /**
     * Two-button variant that reports true for enter_text and false for cancel_text to the passed
     * listener, not to the static one.
     */
    public static void showCommonTwoOptionsAlert(Activity mAct, String title, String msg, String enter_text, String cancel_text, int gravity, OnDialogClickListener listener) {
        if(!mAct.isFinishing()) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    final AlertDialog alertDialog = new AlertDialog.Builder(mAct, R.style.FullNoBackgroundDialogStyle).create();
                    View view = LayoutInflater.from(mAct).inflate(R.layout.dialog_common, null);


                    TextView title_tv = view.findViewById(R.id.title_tv);
                    title_tv.setText(title);
                    TextView message_tv = view.findViewById(R.id.dialog_message);
                    message_tv.setText(msg);
                    TextView cancel_tv = view.findViewById(R.id.dialog_cancel);
                    cancel_tv.setText(cancel_text);
                    final TextView txtAgree = view.findViewById(R.id.dialog_agree);
                    txtAgree.setText(enter_text);
                    txtAgree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                            if (listener != null) {
                                listener.onDialogClick(v, true);
                            }
                        }
                    });
                    cancel_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                            if (listener != null) {
                                listener.onDialogClick(v, false);
                            }
                        }
                    });
                    // Without Global.IsTOP or Global.IsOTT both buttons are made non-focusable;
                    // with either one, the agree view takes focus, even in touch mode, once the
                    // dialog shows.
                    if (!Global.IsTOP &&!Global.IsOTT) {
                        txtAgree.setFocusable(false);
                        cancel_tv.setFocusable(false);
                    } else {
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                txtAgree.setFocusable(true);
                                txtAgree.setFocusableInTouchMode(true);
                                txtAgree.requestFocus();
                            }
                        });
                    }

                    alertDialog.setView(view);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            });
        }
    }



    /**
     * 顯示 QR code 訊息
     */
    public static void showNMNS_QRCode_dialog(Activity activity, final OnDialogClickListener onDialogClickListener) {

        // Full-width QR-code notice whose message resource is parsed as HTML before display.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullWidthDialogStyle).create();
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_nmns_qrcode, null);
        TextView msg = (TextView) rootView.findViewById(R.id.nmns_msg);
        TextView click = (TextView) rootView.findViewById(R.id.nmns_btn);
        msg.setText(Html.fromHtml(activity.getString(R.string.nmns_grcode)));
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the close and the callback are inside the null check, and the dialog is not
                // cancelable, so the button closes it only when a listener was given.
                if (onDialogClickListener != null) {
                    alertDialog.cancel();
                    onDialogClickListener.onDialogClick(v, true);
                }
            }
        });
        alertDialog.setView(rootView);
        alertDialog.setCancelable(false);
        alertDialog.show();

    }


    /**
     * Cancels the dialog myDialog last recorded, if it is still showing; does nothing when a
     * button cleared it or it was never set, and dialogs not stored in myDialog are unaffected.
     */
    public static void closeAlertDialog() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.cancel();
        }
    }

    /**
     * Clears the auto-close timer and the handler, then cancels the ranking dialog if it is
     * showing; it runs both from autoCloseDialog and from direct calls, and a repeat call finds
     * nothing left to do.
     */
    public static void closeRankAlertDialog() {
        if (myHandler != null) {
            myHandler.removeCallbacks(autoCloseDialog);
        }
        myHandler = null;
        if (myRankDialog != null && myRankDialog.isShowing()) {
            myRankDialog.cancel();
        }
    }

}
