/*
 * Shows two kinds of dialogs: a full-screen activation prompt with a transparent window, whose
 * message and OK action the caller supplies, and a static, non-cancelable permissions alert whose
 * three buttons all report to one shared static listener. The activation prompt is built fresh on
 * every show() call and kept in an instance field so the cancel callback can dismiss it. setMsg
 * only takes effect if it is called before show().
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.belnezo.spoz.R;

public class ActivateDialog implements DialogInterface.OnCancelListener, OnClickListener{

	private Context mContext;
	private Dialog mDialog = null;
	private TextView okTv;
	private TextView activate_msg;
	private OnClickListener activateListener;
	/**
	 * Default message resource, used when setMsg is not called before show().
	 */
	private int stringId = R.string.activate_the_glove;

	public ActivateDialog(Context context, OnClickListener activateListener) {
		this.mContext = context;
		this.activateListener = activateListener;
	}

	/**
	 * Must be called before show(), which reads stringId once when it fills the message view; a
	 * later call changes nothing on screen.
	 */
	public void setMsg(int stringId){
		this.stringId = stringId;
	}

	/**
	 * Builds a new Dialog on each call and overwrites mDialog, so onCancel acts on the latest one;
	 * returns this for chaining.
	 */
	public ActivateDialog show() {
		mDialog = new Dialog(mContext, R.style.ActivateDialog);
		mDialog.setContentView(R.layout.dialog_activate);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		okTv = (TextView) mDialog.findViewById(R.id.ok_tv);
		okTv.setOnClickListener(activateListener);
		activate_msg = (TextView) mDialog.findViewById(R.id.activate_msg);
		activate_msg.setText(stringId);
		mDialog.setOnCancelListener(this);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.show();
		return ActivateDialog.this;
	}

	public interface OnDialogPermissionsClickListener {
		void onDialogClick(DialogInterface dialog, int which);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		mDialog.dismiss();
	}

	/**
	 * Shared by every caller of showAskPermissions; each button handler calls it without a null
	 * check, so it must be set before any button is pressed.
	 */
	private static ActivateDialog.OnDialogPermissionsClickListener onDialogPermissionsClickListener;

	public static void setOnDialogPermissionsClickListener(ActivateDialog.OnDialogPermissionsClickListener onDialogClickListener) {
		onDialogPermissionsClickListener = onDialogClickListener;
	}

	/**
	 * All three buttons forward the dialog and their button constant (BUTTON_NEGATIVE,
	 * BUTTON_NEUTRAL or BUTTON_POSITIVE) to the same listener, which tells them apart by the which
	 * argument.
	 */
	public static void showAskPermissions(Activity activity){
		AlertDialog myDialog = new AlertDialog.Builder(activity).create();

		LayoutInflater.from(activity);
		myDialog.setTitle(activity.getResources().getString(R.string.text_permissions_title));
		myDialog.setMessage(activity.getResources().getString(R.string.text_permissions_message));
		myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.text_permissions_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onDialogPermissionsClickListener.onDialogClick(dialog, which);
			}
		});
		myDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getResources().getString(R.string.text_permissions_skip), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onDialogPermissionsClickListener.onDialogClick(dialog, which);
			}
		});
		myDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.text_permissions_reauthorize), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onDialogPermissionsClickListener.onDialogClick(dialog, which);
			}
		});

		// Back press and outside taps cannot close it, so the user must pick one of the three
		// buttons.
		myDialog.setCancelable(false);
		myDialog.show();
	}
}
