/*
 * Lists group items in a RecyclerView. Each row shows an SP-prefixed number built from the item's
 * index, plus the member name looked up in the database by the item's encoded member code.
 * setDatas must be called before rows bind, because it supplies both the list and the database
 * that onBindViewHolder reads. It replaces the whole list and redraws every row.
 */
package com.belnezo.spoz.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;

import java.util.ArrayList;
import java.util.Locale;

public class BluetoothDynamicGroupAdapter extends RecyclerView.Adapter<BluetoothDynamicGroupAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private MemberDataDB db;
    /**
     * Starts empty so getItemCount returns zero before setDatas is called.
     */
    private ArrayList<BLEGroupItemData> ItemDataArrayList = new ArrayList<>();

    public void setDatas(ArrayList<BLEGroupItemData> dataArrayList, MemberDataDB memberDataDB) {
        Log.d("0824","ItemDataArrayList size" + dataArrayList.size());
        // The list is stored by reference, so later changes the caller makes to it reach the
        // adapter without any copy.
        this.ItemDataArrayList = dataArrayList;
        db = memberDataDB;
        notifyDataSetChanged();
    }

    public BluetoothDynamicGroupAdapter(Context context) {
        // 獲取layoutInflater
        Log.d("0824","建置");
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("0824","取得資料");
        View view = mInflater.inflate(R.layout.item_dynamic_ble_group, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Log.d("0824","取得資料位置：" + position);
        BLEGroupItemData itemData = ItemDataArrayList.get(position);
        holder.no_tv.setText(getBLEName(itemData.getIndex()));

        String strPersonText = getUserName(itemData.getMemberCode_Encode());
        holder.name_tv.setText(strPersonText);
    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);

    }

    @Override
    public int getItemCount() {
        if (ItemDataArrayList == null) {
            return 0;
        }
        return ItemDataArrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.dynamic_ll)
        LinearLayout dynamic_ll;
        @BindView(R.id.no_tv2)
        TextView no_tv;
        @BindView(R.id.name_tv2)
        TextView name_tv;

        public View itemView;

        MyViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the three annotated fields from the item layout here, through the
            // generated binding class.
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
        }
    }

    private String getBLEName(int index) {

        // Pads the index to at least two digits: index 3 gives "SP03", 12 gives "SP12" and 123
        // gives "SP123".
        String name = "SP" + String.format(Locale.getDefault(), "%02d", index);

        return name;

    }

    private String getUserName(String memberCode_Encode) {

        // Relies on the db set by setDatas. An unknown code yields an empty name rather than null,
        // so the text view is cleared.
        MemberData memberData = db.getMember(memberCode_Encode);

        String userName;
        if (memberData != null) {
            // 使用MemberData
            userName = memberData.getName_Decode();
        } else {
            // 沒找到對應的MemberData
            userName = "";
        }


        return userName;
    }

}
