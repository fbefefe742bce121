/*
 * Lists glove groups from a BLEGroupNameData list, numbering each row from its position and
 * showing the group name and head count. Editing is not done here: the edit button hands the row's
 * current index to the listener, and the caller maps that index back to a group with getData.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.data.BLEGroupNameData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Glove groups of the community member page (MemberBLEGroupView): one row per group with its
 * three-digit number, name and size, and an edit button that reports the row position.
 */
public class MemberBLEGroupAdapter extends RecyclerView.Adapter<MemberBLEGroupAdapter.MyViewHolder> {

    /**
     * The index is read when the button is tapped, and the caller resolves it to a group through
     * getData.
     */
    public interface OnEditClickListener {
        void onEditClick(int index);
    }

    private OnEditClickListener onEditClickListener;
    private ArrayList<BLEGroupNameData> groupNameData;
    private LayoutInflater mInflater;

    public MemberBLEGroupAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setDatas(ArrayList<BLEGroupNameData> datas) {
        groupNameData = datas;
        notifyDataSetChanged();
    }

    /**
     * There is no bounds check, so the index must lie within the list last given to setDatas or
     * get throws.
     */
    public BLEGroupNameData getData(int index) {
        return groupNameData.get(index);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_member_ble_group_screen, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BLEGroupNameData data = groupNameData.get(position);
        // Position 0 shows "001" and position 11 shows "012"; from the 1000th row on, the number
        // simply prints with more digits.
        holder.indexTv.setText(String.format(Locale.getDefault(), "%03d", (position + 1)));
        holder.nameTv.setText(data.getGroup_name());
        holder.countTv.setText(String.valueOf(data.getNumber_people()));
        holder.editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so the index stays correct after rows
                // move; if no listener is set, the tap does nothing.
                if (onEditClickListener != null)
                    onEditClickListener.onEditClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list has zero rows until setDatas is called with a list.
        return groupNameData == null ? 0 : groupNameData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView indexTv;
        TextView nameTv;
        TextView countTv;
        TextView editTv;

        MyViewHolder(View itemView) {
            super(itemView);
            indexTv = itemView.findViewById(R.id.member_ble_group_index_tv);
            nameTv = itemView.findViewById(R.id.member_ble_group_name_tv);
            countTv = itemView.findViewById(R.id.member_ble_group_count_tv);
            editTv = itemView.findViewById(R.id.member_ble_group_edit_tv);
        }
    }
}
