/*
 * Shows a full-screen dialog with a transparent window that offers skip, activate and buy choices,
 * each wired to a listener given at construction. Every show() call builds a new Dialog stored in
 * mDialog, and a cancel by back press or outside tap dismisses that stored dialog.
 */
package com.belnezo.spoz.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.belnezo.spoz.R;

public class BuyGloveDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

	private Context mContext;
	private Dialog mDialog;
	private TextView skipTv;
	private TextView activateTv;
	private TextView buyTv;
	private OnClickListener activateListener;
	private OnClickListener buyListener;
	private OnClickListener cancelListener;

	public BuyGloveDialog(Context context, OnClickListener activateListener, OnClickListener buyListener, OnClickListener cancelListener) {
		this.mContext = context;
		this.activateListener = activateListener;
		this.buyListener = buyListener;
		this.cancelListener = cancelListener;
	}

	/**
	 * The skip view gets cancelListener, activate gets activateListener and buy gets buyListener;
	 * nothing in this method dismisses the dialog on those clicks, so only the given listeners or
	 * a cancel close it.
	 */
	public BuyGloveDialog show() {
		mDialog = new Dialog(mContext);
		mDialog.setContentView(R.layout.dialog_buy_glove);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		skipTv = (TextView) mDialog.findViewById(R.id.skip_tv);
		skipTv.setOnClickListener(cancelListener);
		activateTv = (TextView) mDialog.findViewById(R.id.activate_tv);
		activateTv.setOnClickListener(activateListener);
		buyTv = (TextView) mDialog.findViewById(R.id.buy_tv);
		buyTv.setOnClickListener(buyListener);
		mDialog.setOnCancelListener(this);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.show();
		return BuyGloveDialog.this;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		mDialog.dismiss();
	}
}
