/*
 * A View subclass used only as a holder: Init inflates a dialog layout that has a list container
 * and two buttons, and addTextView appends one inflated row per MAC string to that container. Init
 * must run before addTextView or getLinearLayout, because both use the inflater and the container
 * it sets.
 */
package com.belnezo.spoz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.R;

public class CustomBleLink extends View {

    private LayoutInflater mInflater;

    private LinearLayout bleList;

    /**
     * Compared with the text of a clicked row.
     */
    private String MacAddress = "";

    public CustomBleLink(Context context) {
        super(context);
    }

    public CustomBleLink(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBleLink(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates with a null parent, so the caller must attach the returned view itself, for example
     * as dialog content.
     */
    public View Init(LayoutInflater getContext) {
        this.mInflater = getContext;
        View view = mInflater.inflate(R.layout.dialog_set_ble_name, null);

        bleList = (LinearLayout) view.findViewById(R.id.bleList);

        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnEnter = view.findViewById(R.id.btnEnter);

        btnCancel.setOnClickListener(btnClick);
        btnEnter.setOnClickListener(btnClick);

        return view;
    }

    /**
     * Returns null until Init has run.
     */
    public LinearLayout getLinearLayout() {
        return bleList;
    }

    private OnClickListener btnClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnCancel:

                    break;
                case R.id.btnEnter:

                    break;
            }
        }
    };

    /**
     * Each call inflates a new row, so adding the same MAC twice gives two rows.
     */
    public void addTextView(String mac) {
        View view = mInflater.inflate(R.layout.dialog_set_ble_ui, null);
        TextView mac_tv = view.findViewById(R.id.mac_tv);
        ImageView state_im = view.findViewById(R.id.state_im);

        mac_tv.setText(mac);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the row's root view and reads its text as the row's MAC.
                TextView text = (TextView) view;
                String thisMac = text.getText().toString();
                if(MacAddress.equals(thisMac)) {

                } else {

                }
            }
        });
        bleList.addView(view);
    }

}
