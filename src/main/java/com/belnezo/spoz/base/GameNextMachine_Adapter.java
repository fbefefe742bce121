/*
 * Adapter for GameNextDialog's course-project list: row names come from projectItem, and each
 * row's finished icon comes from the IsFinish entry at the same index.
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
import com.belnezo.spoz.data.CourseProjectObject;

import java.util.ArrayList;

public class GameNextMachine_Adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> machineName = new ArrayList<>();
    private ArrayList<Boolean> machineState = new ArrayList<>();
    /**
     * The row count is fixed at setData from projectItem's size, so later changes to that list
     * show only after setData runs again.
     */
    private int max = 0;
    private CourseProjectObject projectObject;

    private int grayLine = 0;

    public GameNextMachine_Adapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        grayLine = context.getResources().getColor(R.color.gray);
    }

    /**
     * projectObject must be non-null because its lists are read here by reference; IsFinish needs
     * an entry for every projectItem index.
     */
    public void setData (CourseProjectObject projectObject) {
        this.projectObject = projectObject;
        machineName = projectObject.projectItem;
        machineState = projectObject.IsFinish;
        max = machineName.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return max;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.game_result_msg, null);
                holder.imgIsFinish = (ImageView) convertView.findViewById(R.id.isFinish);
                holder.textItem = (TextView) convertView.findViewById(R.id.text1);
                holder.viewLine = convertView.findViewById(R.id.viewLine);
                // The divider colour is set once, on inflation, and recycled rows keep it.
                holder.viewLine.setBackgroundColor(grayLine);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text and icon are bound after the branch, so new and recycled rows both show this
            // position's data.
            holder.textItem.setText(machineName.get(position));
            if (machineState.get(position)) {
                holder.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
            } else {
                holder.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
            }

            return convertView;
    }
    class ViewHolder {

        ImageView imgIsFinish;
        TextView textItem;
        View viewLine;
    }
}
