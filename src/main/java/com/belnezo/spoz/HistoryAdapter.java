/*
 * Shows past training records in a RecyclerView, one row per HistoryData. setDatas must run before
 * any row is bound, because it stores the list and creates the video database that each bind
 * queries by video code. A row whose video is found gets its picture and a visible replay button;
 * otherwise it gets a fallback image and no replay button. On TV builds (Global.IsTOP or IsOTT),
 * the row or its replay button becomes focusable, reports focus through OnFocusPositionListener,
 * and may link focus with the back button given to setHistoryBackButtonId. Clicks reach
 * OnItemClickListener and OnReplayClickListener by adapter position.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.adapter.OnItemClickListener;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.protocol.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.TimeUtils;

class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private OnItemClickListener listener;

    private OnReplayClickListener replayListener;

    private ArrayList<HistoryData> histories;
    private VideoDataDB videoDataDB;

    private Context mContext;
    private String path;

    /**
     * Reset to true by setDatas and cleared by the first view holder created on a TV build.
     */
    private boolean firstFocus=true;
    private int maxSize=0;

    private ImageView ivHistoryActivityBackButton;

    private OnFocusPositionListener mOnFocusPositionListener;
    public void setOnFocusPositionListener(OnFocusPositionListener onFocusListener) {
        this.mOnFocusPositionListener = onFocusListener;
    }

    HistoryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        // Directory against which picture names that are not built-in resources are resolved in
        // onBindViewHolder.
        path = mContext.getFilesDir().getAbsolutePath();
        path = String.valueOf(path);

    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void setOnReplayListener(OnReplayClickListener listener) {
        this.replayListener = listener;
    }


    /**
     * A null list throws here because size() is called on it. The VideoDataDB is created here, not
     * in the constructor, so binding before this call has no database to query.
     */
    void setDatas(ArrayList<HistoryData> histories) {
        this.histories = histories;
        firstFocus=true;
        maxSize=histories.size();
        videoDataDB = new VideoDataDB(mContext);
        notifyDataSetChanged();
    }

    /**
     * Positions at or past the end give null. For example, with three records getData(3) returns
     * null and getData(2) returns the last one.
     */
    HistoryData getData(int position) {
        if (position >= histories.size())
            return null;
        else
            return histories.get(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_history, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        HistoryData history = histories.get(position);
        int videoCode = history.getVideoCode();

        // A null result means no video is stored for this code, which selects the fallback branch
        // below.
        VideoData videoData = videoDataDB.getData(videoCode);
        if (videoData == null) {

            int resId = mContext.getResources().getIdentifier("main_img_a_arm", "mipmap", mContext.getPackageName());
            holder.imageIv.setImageResource(resId);
            holder.replayTv.setVisibility(View.GONE);
            // The row's id is set to its position so it can serve as a focus target id for the
            // back button.
            holder.itemView.setId(position);
            // With no video, the whole row is the focus target on TV builds, highlighted while
            // focused.
            if (Global.IsTOP || Global.IsOTT) {
                holder.itemView.setFocusableInTouchMode(true);
                holder.itemView.setFocusable(true);
                holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            holder.itemView.setBackgroundResource(R.drawable.focused_on_image_view);
                            if (mOnFocusPositionListener != null) {
                                mOnFocusPositionListener.onFocusToPosition(v, position);
                            }
                        } else {
                            holder.itemView.setBackgroundResource(R.color.transparent);
                        }
                    }
                });
                // The first row of fresh data takes focus and is linked both ways with the back
                // button, so that view must already be set.
                if (position == 0 && firstFocus){
                    holder.itemView.requestFocus();
                    holder.itemView.setNextFocusUpId(ivHistoryActivityBackButton.getId());
                    ivHistoryActivityBackButton.setNextFocusDownId(holder.itemView.getId());
                }
            }
        } else {
            // With a video, the replay button becomes the focus target and uses the position as
            // its id for the same focus links.
            holder.replayTv.setId(position);
            // render
            holder.replayTv.setVisibility(View.VISIBLE);

            // built-in pictures are loaded from mipmap resources, others from the files dir
            List<String> filesInAssets = Arrays.asList(new String[]{"picture_100", "picture_101", "picture_204", "picture_302", "picture_400"});

            // Names in the built-in list resolve as mipmap resources; any other name is read as a
            // file under the files directory. BitmapFactory returns null for an unreadable file,
            // which leaves the image empty.
            if(filesInAssets.contains(videoData.getPicturePath())){
                int resId = mContext.getResources().getIdentifier(videoData.getPicturePath(), "mipmap", mContext.getPackageName());
                holder.imageIv.setImageResource(resId);
            }
            else {
                Bitmap bitmap = BitmapFactory.decodeFile(path + "/" + videoData.getPicturePath());
                holder.imageIv.setImageBitmap(bitmap);
            }

            // getAdapterPosition is read at click time, so the index reflects moves since binding;
            // it is -1 if the row has been removed.
            holder.replayTv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (replayListener != null) {
                        replayListener.onReplayClick(holder.getAdapterPosition());
                    }
                }
            });

            if (Global.IsTOP || Global.IsOTT) {
                // The highlight and the position report both happen only while a focus listener is
                // set.
                holder.replayTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (mOnFocusPositionListener != null) {
                            if (hasFocus) {
                                holder.itemView.setBackgroundResource(R.drawable.focused_on_image_view);
                                mOnFocusPositionListener.onFocusToPosition(v, position);
                            } else {
                                holder.itemView.setBackgroundResource(R.color.transparent);
                            }
                        }
                    }
                });
                // Pointing left focus at itself keeps D-pad left from leaving the replay button.
                holder.replayTv.setNextFocusLeftId(holder.replayTv.getId());
                if(position==0 && firstFocus){

                    holder.replayTv.requestFocus();
                    holder.replayTv.setNextFocusUpId(ivHistoryActivityBackButton.getId());
                    ivHistoryActivityBackButton.setNextFocusDownId(holder.replayTv.getId());

                }
                // The row itself is made non-focusable so D-pad navigation lands on the replay
                // button.
                holder.itemView.setFocusableInTouchMode(false);
                holder.itemView.setFocusable(false);
            } else {
                holder.replayTv.setFocusable(false);
            }
        }

        // time
        String trainingCode = getDate(history.getTrainingCode());
        if (!TextUtils.isEmpty(trainingCode)) {
            // Replacing the space puts the date and the time of day on separate lines.
            trainingCode = trainingCode.replace(" ", "\n");
            holder.timeTv.setText(trainingCode);
        } else
            holder.timeTv.setText("");
        //render
        holder.scoresTv.setText(mContext.getString(R.string.member_score1)+String.valueOf(history.getScore()));
        holder.calTv.setText(mContext.getString(R.string.member_calories1)+history.getCalories());
        holder.correctRateTv.setText(mContext.getString(R.string.member_correct1)+history.getCorrect());

        holder.durationTv.setText(TimeUtils.duration2String(history.getDuration()));



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Receives the adapter position of the row whose replay button was clicked.
     */
    interface OnReplayClickListener {
        void onReplayClick(int position);
    }

    /**
     * Receives the focused view and the position captured when its row was bound.
     */
    public interface OnFocusPositionListener {
        void onFocusToPosition(View v, int position);
    }

    /**
     * Stores the back button view itself; its id is read only when the first row links focus.
     */
    public void setHistoryBackButtonId(ImageView ivHistoryActivityBackButton) {
        this.ivHistoryActivityBackButton = ivHistoryActivityBackButton;
    }

    /**
     * An inner class, so the constructor reads and clears the adapter's firstFocus.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.type_iv)
        ImageView typeIv;
        @BindView(R.id.image_iv)
        ImageView imageIv;
        @BindView(R.id.scores_tv)
        TextView scoresTv;
        @BindView(R.id.cal_tv)
        TextView calTv;
        @BindView(R.id.duration_tv)
        TextView durationTv;
        @BindView(R.id.correct_rate_tv)
        TextView correctRateTv;
        @BindView(R.id.replay_tv)
        TextView replayTv;
        @BindView(R.id.history_bg_iv)
        RelativeLayout history_bg_iv;
        MyViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields through the generated binding before the code below uses
            // replayTv.
            ButterKnife.bind(this, itemView);
            if (Global.IsTOP || Global.IsOTT) {
                // On TV builds, the first holder created after setDatas requests focus on its
                // replay button and starts highlighted. Holders created after that start with a
                // non-focusable row until binding decides focus.
                if (firstFocus) {
                    replayTv.requestFocus();
                    itemView.setBackgroundResource(R.drawable.focused_on_image_view);
                    firstFocus=false;
                }else{
                    itemView.setFocusable(false);
                    itemView.setFocusableInTouchMode(false);
                }
            }else{
                itemView.setFocusable(false);
                itemView.setFocusableInTouchMode(false);
            }
        }
    }

    /**
     * The argument is in seconds and is multiplied by 1000 because format expects milliseconds.
     * For example, 60 formats as one minute after the epoch in the device's default time zone.
     */
    private String getDate(long milliSeconds) {
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return String.format("%s", formatter.format(milliSeconds * 1000L));
    }

    @Override
    public int getItemCount() {
        // Zero before setDatas, so an adapter without data shows nothing instead of failing.
        return histories == null ? 0 : histories.size();
    }
}
