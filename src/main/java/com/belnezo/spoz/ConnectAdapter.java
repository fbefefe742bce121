/*
 * Shows a list of glove MAC address strings and tracks a single chosen row by its index, marking
 * that row with a check image. The choice lives only in choosePosition, so every call that
 * replaces or empties the list resets it to -1, and getChooseDevicesMac bounds-checks it before
 * reading.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Glove list of MainActivity's connect dialog: one row per MAC address; tapping a row chooses it
 * (one at a time) and getChooseDevicesMac returns that address, or null when none is chosen.
 */
public class ConnectAdapter extends RecyclerView.Adapter<ConnectAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<String> devices = new ArrayList<>();
    /**
     * This is the index of the chosen row, or -1 for none; because it is an index rather than an
     * address, it must be reset whenever the list changes.
     */
    private int choosePosition = -1;

    public ConnectAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept by reference; the choice is cleared.
     */
    public void setDatas(ArrayList<String> datas) {
        devices = datas;
        choosePosition = -1;
        notifyDataSetChanged();
    }

    public void clearDevices() {
        // The list cleared here is the same object that was passed to setDatas, so the caller's
        // list is emptied as well.
        if (devices != null)
            devices.clear();
        choosePosition = -1;
        notifyDataSetChanged();
    }

    public String getChooseDevicesMac() {
        // The guards cover a null list, no choice made yet, and a choice left past the end of a
        // list that shrank.
        if (devices == null || choosePosition < 0 || choosePosition >= devices.size())
            return null;
        return devices.get(choosePosition);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_connect_device, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.macTv.setText(devices.get(position));
        holder.chooseIv.setVisibility(position == choosePosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at tap time rather than the position it
                // was bound with; every row is then rebound, so the previous check hides and only
                // the new one shows.
                choosePosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView macTv;
        ImageView chooseIv;

        MyViewHolder(View itemView) {
            super(itemView);
            macTv = itemView.findViewById(R.id.connect_device_mac_tv);
            chooseIv = itemView.findViewById(R.id.connect_device_choose_iv);
        }
    }
}
