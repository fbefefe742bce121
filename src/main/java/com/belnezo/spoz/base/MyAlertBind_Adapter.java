/*
 * Adapter for MyAlertBind's member list: each row shows the member's decoded name, and its icons
 * switch between the chosen and unchosen images according to the member's isChoose flag.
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
import com.belnezo.spoz.data.MemberData;

import java.util.ArrayList;

public class MyAlertBind_Adapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Index 0 is the unchosen icon and index 1 the chosen one.
     */
    private int[] bleIconImg = {R.mipmap.ble05_icn_a_ble_0, R.mipmap.ble05_icn_a_ble_1};
    private int bleChoseImg = R.mipmap.ble05_icn_a_choose;
    private ArrayList<MemberData> listUser = new ArrayList<>();
    public MyAlertBind_Adapter(Context context) {
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return this.listUser.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the MemberData; getItemId is always 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Keeps the caller's list by reference, so flags set on its entries show on the next redraw.
     */
    public void setData(ArrayList<MemberData> listUser) {
        this.listUser = listUser;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        MemberData info = this.listUser.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_paired_list, null);
            holder.bleIcon = (ImageView) convertView.findViewById(R.id.bleIcon);
            holder.bleInfo = (TextView) convertView.findViewById(R.id.bleInfo);
            // The info line is hidden only when a row is inflated; no later code shows it, so
            // recycled rows stay hidden too.
            holder.bleInfo.setVisibility(View.GONE);
            holder.bleName = (TextView) convertView.findViewById(R.id.bleName);
            holder.bleChoose = (ImageView) convertView.findViewById(R.id.bleChoose);
            holder.bleName.setText(info.getName_Decode());
            if (info.getIsChoose()) {
                holder.bleChoose.setImageResource(bleChoseImg);
                holder.bleIcon.setImageResource(bleIconImg[1]);
            } else {
                // An unchosen row uses the white colour as its marker image, leaving no visible
                // check.
                holder.bleChoose.setImageResource(R.color.white);
                holder.bleIcon.setImageResource(bleIconImg[0]);
            }
            convertView.setTag(holder);
        } else {
            // Recycled rows rebind the name and both icons, because the flag may have changed
            // since the row was last drawn.
            holder = (ViewHolder) convertView.getTag();
            holder.bleName.setText(info.getName_Decode());
            if (info.getIsChoose()) {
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
