/*
 * Pairs two parallel lists by index, community devices and group items: row i shows device i's
 * "SP" number and address, plus the name of the member bound in item i. For each row with a bound
 * user, the member name is looked up by opening MemberDataDB, reading the member by its encoded
 * code and closing the database again. The bind button passes the row's position and both of its
 * objects to the listener, which does the actual binding.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Devices of a glove group being added or edited (MemberBLEGroupAddView): one row per community
 * device ("SPnn" and its address) with the member bound in the group item at the same position;
 * the bind button reports the row, its device and its group item.
 */
public class MemberBLEGroupAddAdapter extends RecyclerView.Adapter<MemberBLEGroupAddAdapter.MyViewHolder> {

    /**
     * The listener receives the row's position together with that row's device and group item.
     */
    public interface OnBindClickListener {
        void onBindClick(int position, BLECommunityDeviceData bleCommunityDeviceData, BLEGroupItemData bleGroupItemData);
    }

    private OnBindClickListener onBindClickListener;
    private ArrayList<BLEGroupItemData> itemDatas;
    private ArrayList<BLECommunityDeviceData> deviceDatas;
    private Context context;
    private LayoutInflater mInflater;

    public MemberBLEGroupAddAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnBindClickListener(OnBindClickListener onBindClickListener) {
        this.onBindClickListener = onBindClickListener;
    }

    /**
     * Both lists are kept by reference; item i belongs to device i.
     */
    public void setDatas(ArrayList<BLEGroupItemData> itemDatas, ArrayList<BLECommunityDeviceData> deviceDatas) {
        this.itemDatas = itemDatas;
        this.deviceDatas = deviceDatas;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_member_ble_group_add_screen, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final BLECommunityDeviceData device = deviceDatas.get(position);
        final BLEGroupItemData item = itemDatas.get(position);
        // A device index of 3 becomes "SP03"; an index of 100 or more shows all its digits, as in
        // "SP100".
        holder.indexTv.setText("SP" + String.format(Locale.getDefault(), "%02d", device.getIndex()));
        holder.bleTv.setText(device.getBind_ble());

        // The name starts out empty, so an item with no bound user, or a member code not found in
        // MemberDataDB, leaves a blank name instead of a recycled row's old text.
        String name = "";
        if (item.haveUserBind()) {
            MemberDataDB memberDataDB = new MemberDataDB(context);
            MemberData memberData = memberDataDB.getMember(item.getMemberCode_Encode());
            memberDataDB.close();
            if (memberData != null)
                name = memberData.getName_Decode();
        }
        holder.nameTv.setText(name);

        holder.bindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position and objects passed are the ones captured when the row was bound; if
                // no listener is set, the tap does nothing.
                if (onBindClickListener != null)
                    onBindClickListener.onBindClick(position, device, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (deviceDatas == null || itemDatas == null)
            return 0;
        // Taking the smaller size keeps onBindViewHolder from reading past the end of the shorter
        // list when the two lists differ in length.
        return Math.min(deviceDatas.size(), itemDatas.size());
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView indexTv;
        TextView bleTv;
        TextView nameTv;
        TextView bindTv;

        MyViewHolder(View itemView) {
            super(itemView);
            indexTv = itemView.findViewById(R.id.member_ble_add_index_tv);
            bleTv = itemView.findViewById(R.id.member_ble_add_ble_tv);
            nameTv = itemView.findViewById(R.id.member_ble_add_name_tv);
            bindTv = itemView.findViewById(R.id.member_ble_add_bind_tv);
        }
    }
}
