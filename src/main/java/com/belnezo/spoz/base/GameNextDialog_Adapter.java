/*
 * Adapter for GameNextDialog's daily list: each row shows a title from
 * Parameter.getTotalSoundTitleName, the entry's video time and difficulty, and a finished or
 * unfinished icon.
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
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.library.Parameter;

import java.util.ArrayList;

public class GameNextDialog_Adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DailyData> list = new ArrayList<>();
    /**
     * Indexed by row position alongside list, so it must hold at least as many titles as list has
     * entries.
     */
    private ArrayList<String> sportName = new ArrayList<>();
    private String min = "";
    private String diff = "";

    public GameNextDialog_Adapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        min = context.getResources().getString(R.string.min);
        diff = context.getResources().getString(R.string.difficult);
    }

    /**
     * Replaces the rows with the caller's list, keeping that reference, and reloads the titles
     * before notifying the view.
     */
    public void setData (ArrayList<DailyData> list) {
        this.list = list;
        sportName = Parameter.getTotalSoundTitleName(context);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DailyData; getItemId is always 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            DailyData detailData = list.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.game_result_msg, null);
                holder.imgIsFinish = (ImageView) convertView.findViewById(R.id.isFinish);
                holder.textItem = (TextView) convertView.findViewById(R.id.text1);


                String time_diff = "";
                // Null data gets no time or difficulty text and shows the unfinished icon.
                if (detailData != null) {
                    // If the min and difficulty strings were "min" and "Lv", an entry titled
                    // "Squat" with time 5 and difficulty 2 would read "Squat, 5min, Lv2".
                    time_diff = ", "+detailData.getVideoTime() + min + ", " + diff + detailData.getDifficulty();
                }
                holder.textItem.setText(sportName.get(position) + time_diff);


                // Only isFinished() equal to 1 shows complete_icon_0; any other value shows
                // complete_icon_1.
                if (detailData != null && detailData.isFinished() == 1) {
                    holder.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
                } else {
                    holder.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
                }
                convertView.setTag(holder);
            } else {
                // Recycled rows are rebound in full, because they still show the text and icon of
                // the row they last held.
                holder = (ViewHolder) convertView.getTag();
                String time_diff = "";
                if (detailData != null) {
                    time_diff = ", "+detailData.getVideoTime() + min + ", " + diff + detailData.getDifficulty();
                }
                holder.textItem.setText(sportName.get(position) + time_diff);

                if (detailData != null && detailData.isFinished() == 1) {
                    holder.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
                } else {
                    holder.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
                }
            }
            return convertView;
    }
    class ViewHolder {

        ImageView imgIsFinish;
        TextView textItem;

    }
}
