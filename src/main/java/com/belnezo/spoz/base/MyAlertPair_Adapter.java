/*
 * Binds each scanned device to a list row that shows its MAC and name, with an icon and a check
 * image that follow its click flag. It reads the same list object that MyAlertPair passes to
 * setData, so flags changed there show after the next setData call redraws the list.
 */
package com.belnezo.spoz.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.ScanBindBleData;

import java.util.ArrayList;

public class MyAlertPair_Adapter extends BaseAdapter {
    /**
     * Index 0 is the icon for unselected rows; index 1 is the icon for the selected row.
     */
    private int[] bleIconImg = {R.mipmap.ble05_icn_a_ble_0, R.mipmap.ble05_icn_a_ble_1};
    private int bleChoseImg = R.mipmap.ble05_icn_a_choose;

    private LayoutInflater inflater;
    private ArrayList<ScanBindBleData> listMAC = new ArrayList<>();

    public MyAlertPair_Adapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listMAC.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the row data; getItemId below returns 0 for every row.
        return i;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then asks the ListView to redraw.
     */
    public void setData(ArrayList<ScanBindBleData> list) {
        listMAC = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyAlertPair_Adapter.ViewHolder holder;
        // A row is inflated only when the ListView has none to recycle. A recycled row carries its
        // holder in its tag, so the id lookups run once per view.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_paired_list, null);

            holder.bleIcon = convertView.findViewById(R.id.bleIcon);
            holder.bleInfo = convertView.findViewById(R.id.bleInfo);
            holder.bleName = convertView.findViewById(R.id.bleName);
            holder.bleChoose = convertView.findViewById(R.id.bleChoose);

            holder.bleInfo.setText(listMAC.get(position).getMAC());
            holder.bleName.setText(listMAC.get(position).getBle_name());

            if (listMAC.get(position).getIsClick()) {
                holder.bleChoose.setImageResource(bleChoseImg);
                holder.bleIcon.setImageResource(bleIconImg[1]);
            } else {
                // Unselected rows get the white color resource in the check image, which blanks
                // any mark left on a recycled view.
                holder.bleChoose.setImageResource(R.color.white);
                holder.bleIcon.setImageResource(bleIconImg[0]);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.bleInfo.setText(listMAC.get(position).getMAC());
            holder.bleName.setText(listMAC.get(position).getBle_name());

            if (listMAC.get(position).getIsClick()) {
                holder.bleChoose.setImageResource(bleChoseImg);
                holder.bleIcon.setImageResource(bleIconImg[1]);
            } else {
                holder.bleChoose.setImageResource(R.color.white);
                holder.bleIcon.setImageResource(bleIconImg[0]);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView bleIcon, bleChoose;
        TextView bleInfo, bleName;
    }
}
