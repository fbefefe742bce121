/*
 * Shows a horizontal list of BLE groups in a RecyclerView, one fixed-width tile per group. Each
 * tile shows a three-digit running number, the group name and a marker for whether the group is
 * current. The caller supplies the list with setDatas and receives taps through
 * OnGroupClickListener. Taps come with the row position and the group data bound to that row.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.data.BLEGroupNameData;

import java.util.ArrayList;
import java.util.Locale;

public class BluetoothActivityCommunityAdapter extends RecyclerView.Adapter<BluetoothActivityCommunityAdapter.MyViewHolder> {

    // 事件回呼介面
    interface OnGroupClickListener {
        void onGroupClick(int pos, BLEGroupNameData data);
    }
    /**
     * Optional; while it is null, taps on rows are ignored.
     */
    private OnGroupClickListener  onGroupClickListener;

    void setOnGroupClickListener(OnGroupClickListener onGroupClickListener )
    {
        this.onGroupClickListener=onGroupClickListener;
    }
    private ArrayList<BLEGroupNameData> groupNameData;
    private Context context;
    private LayoutInflater mInflater;

    BluetoothActivityCommunityAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws every row. Later changes to
     * that list show only after another notify call.
     */
    void setDatas(ArrayList<BLEGroupNameData> gData) {
        groupNameData = gData;
        notifyDataSetChanged();
    }

    public ArrayList<BLEGroupNameData> getDatas() {
        return groupNameData;
    }

    @Override
    public long getItemId(int pos) {
        return super.getItemId(pos);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final BLEGroupNameData data = groupNameData.get(position);
        // Numbers are 1-based and zero-padded to three digits. Position 0 shows "001", position 41
        // shows "042", and position 999 shows "1000".
        holder.textIndex.setText(String.format(Locale.getDefault(), "%03d", (position+1)));
        holder.textName.setText(data.getGroup_name());
         // Only the value 1 counts as current and gets the green shape. Any other value gets the
         // dotted outline.
         if(data.getIS_CURRENT()==1)
        {
            holder.item_state.setImageResource(R.drawable.shape_green_button);
        }
        else{
            holder.item_state.setImageResource(R.drawable.shape_dotted_line);
        }

        // A new listener is set on every bind. It captures the position and data from this bind,
        // so a recycled view always reports its latest row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGroupClickListener != null) {
                    onGroupClickListener.onGroupClick(position, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet counts as empty rather than throwing.
        return groupNameData==null?0:groupNameData.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_ble_community, parent, false);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_state)
        ImageView item_state1;
        @BindView(R.id.group_state)
        ImageView item_state;
        @BindView(R.id.item_Id_Name)
        TextView textIndex;
        @BindView(R.id.item_user_Name)
        TextView textName;

        @BindView(R.id.leftL)
        LinearLayout leftL;
        public View itemView;
        MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
            // Each tile is fixed at 200 px wide, and -1 (MATCH_PARENT) makes it as tall as the
            // list. The margins are also raw pixels, not dp.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(200,-1); //或者使用 ViewGroup.LayoutParams 也可以
            layoutParams.setMargins(5,10,5,10); //需留意單位是 px
            this.itemView.setLayoutParams(layoutParams);
            // The holder binds these two views but hides them on every row.
            item_state1.setVisibility(View.GONE);
            leftL.setVisibility(View.GONE);
        }
    }
}
